/*
 * Builds the chat screen in Jetpack Compose: a contacts drawer, a header, a message list and an
 * input bar, wired to the shared RelayManager object. ChatScreen keeps the per-peer message map
 * and the draft text in remembered state. It registers RelayManager callbacks that append incoming
 * and system lines to that map, and passes both down to ChatPane. ChatPane shows the list keyed by
 * RelayManager.activePeer, and its send path calls RelayManager.sendMessage and then appends a
 * local "You:" line to the same map. The drawer's ContactsPanel and AddUserInput change
 * activePeer, add peers and remove them, which decides which history is shown.
 */
package com.cyderel.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyderel.RelayManager
import com.cyderel.ui.components.TronBackground

import kotlinx.coroutines.launch

/**
 * Shows the history for the active peer. The history is held in the map owned by ChatScreen, so
 * sent and received lines land in one list per peer.
 */
@Composable
fun ChatPane(
    modifier: Modifier = Modifier,
    messagesByPeer: MutableMap<String, SnapshotStateList<String>>,
    messageDraft: MutableState<String>,
    onDisconnect: () -> Unit,
    onOpenContacts: () -> Unit
) {
    // Reads activePeer during composition. With no peer, or a peer that has no list yet, messages
    // is an empty list and nothing is drawn.
    val peer = RelayManager.activePeer
    val messages = peer
        ?.let { messagesByPeer[it] }
        ?: emptyList()

    val listState = rememberLazyListState()

    // Keyed on the list size, so it runs again each time a line is added. It scrolls only if the
    // user was already near the end, within two items of the new last index. With 10 messages
    // (lastIndex 9), a last visible index of 7 or more scrolls to 9, while a user scrolled up to
    // index 4 stays put. A null index means nothing is laid out yet, and that counts as near the
    // bottom.
    LaunchedEffect(messages.size) {
        if (messages.isEmpty()) return@LaunchedEffect

        val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
        val nearBottom = lastVisible == null || lastVisible >= messages.lastIndex - 2

        if (nearBottom) {
            listState.animateScrollToItem(messages.lastIndex)
        }
    }

    // The container is transparent so the TronBackground drawn in the content Box shows through.
    // Content insets cover only the status bars because the bottom bar pads itself.
    Scaffold(
        modifier = modifier,
        topBar = {
            ChatHeader(
                onDisconnect = onDisconnect,
                onOpenContacts = onOpenContacts
            )
        },
        bottomBar = {
            Column(
                Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(
                        WindowInsets.ime.union(WindowInsets.navigationBars)
                    )
            ) {
                // The typing line and the input share one Column padded by the union of the IME
                // and navigation-bar insets, so both rise above the keyboard together.
                TypingIndicator()

                // onSend reads activePeer again at click time and does nothing when there is none,
                // which also leaves the draft intact. The draft is sent, then echoed locally
                // (creating the peer's list on a first message), and only then cleared; clearing
                // earlier would send and echo an empty string.
                ChatInput(
                    message = messageDraft.value,
                    onMessageChange = { messageDraft.value = it },
                    onSend = {
                        val p = RelayManager.activePeer ?: return@ChatInput
                        RelayManager.sendMessage(p, messageDraft.value)

                        val list = messagesByPeer.getOrPut(p) { mutableStateListOf() }
                        list.add("You: ${messageDraft.value}")

                        messageDraft.value = ""
                    }
                )
            }
        },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets.statusBars
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize()) {
            // matchParentSize keeps the background from affecting the Box's size, and the list is
            // drawn on top of it.
            TronBackground(modifier = Modifier.matchParentSize())

            // Scaffold padding is applied first so the list clears the top bar and bottom bar,
            // then an extra 8dp inner margin is added.
            LazyColumn(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .padding(8.dp),
                state = listState
            ) {
                // Entries are preformatted strings with their sender prefix already included.
                items(messages) { message ->
                    Text(
                        text = message,
                        color = Color.White
                    )
                }
            }
        }
    }
}

/**
 * Owns the message history and the draft, and installs RelayManager callbacks that feed incoming
 * traffic into the same map ChatPane renders.
 */
@Composable
fun ChatScreen(
    onDisconnect: () -> Unit
) {
    val messageDraft = remember { mutableStateOf("") }
    // A snapshot map of snapshot lists, so both adding a new peer key and appending to an existing
    // list trigger recomposition.
    val messagesByPeer = remember { mutableStateMapOf<String, SnapshotStateList<String>>() }

    val drawerState = rememberDrawerState(
        initialValue = DrawerValue.Closed
    )

    // Drawer open and close are suspend functions, so click handlers launch them in this
    // composition-bound scope.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the callbacks are installed once when ChatScreen enters composition,
    // replacing whatever handlers RelayManager held before. Incoming text is filed under the
    // sender's name with a "name: " prefix.
    LaunchedEffect(Unit) {
        RelayManager.onMessageReceived = { from, msg ->
            val list = messagesByPeer.getOrPut(from) { mutableStateListOf() }
            list.add("$from: $msg")
        }

        // System messages with a null peer are dropped because there is no per-peer list to hold
        // them.
        RelayManager.onSystemMessage = { peer, content ->
            peer?.let {
                val list = messagesByPeer.getOrPut(it) { mutableStateListOf() }
                list.add("[system] $content")
            }
        }
    }

    // The peer list is read from RelayManager.getPeers() on each composition of the drawer.
    // Deleting a peer removes it from RelayManager and also discards its local history from the
    // map.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            TronBackground(modifier = Modifier.fillMaxSize())

            ContactsPanel(
                modifier = Modifier.fillMaxHeight(),
                peers = RelayManager.getPeers(),
                onPeerSelected = { peer ->
                    RelayManager.activePeer = peer
                    scope.launch {
                        // Selecting a peer makes it active first, then closes the drawer so
                        // ChatPane shows that peer's history.
                        drawerState.close()
                    }
                },
                onPeerDeleted = { peer ->
                    RelayManager.removePeer(peer)
                    messagesByPeer.remove(peer)
                }
            )
        }
    ) {
        // A second background sits behind ChatPane, whose transparent Scaffold would otherwise
        // show nothing beneath it.
        TronBackground(modifier = Modifier.fillMaxSize())

        ChatPane(
            modifier = Modifier.fillMaxSize(),
            messagesByPeer = messagesByPeer,
            messageDraft = messageDraft,
            onDisconnect = onDisconnect,
            onOpenContacts = {
                scope.launch {
                    // The header's Contacts button opens the drawer through the same scope used to
                    // close it.
                    drawerState.open()
                }
            }
        )
    }
}

/**
 * A full-width text button whose label is drawn at full intensity for the active peer and at 60%
 * alpha otherwise.
 */
@Composable
fun ContactRow(
    peer: String,
    active: Boolean,
    onClick: () -> Unit
) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(
            peer,
            color = if (active) Color(0xFF00FF66) else Color(0xFF00FF66).copy(alpha = 0.6f)
        )
    }
}

/**
 * Input and error are local remembered state. Submitting validates the name and, on success, hands
 * it to RelayManager rather than to ContactsPanel's list.
 */
@Composable
fun AddUserInput() {
    var input by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    OutlinedTextField(
        value = input,
        onValueChange = {
            if (it.length <= 32) {
                // Edits that would exceed 32 characters are rejected whole, so pasting a
                // 40-character name leaves the field unchanged. Any accepted edit clears the
                // error.
                input = it
                error = null
            }
        },
        modifier = Modifier
            .fillMaxWidth(),
        placeholder = { Text("Username") },
        isError = error != null,
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color(0xFF00FF66),
            unfocusedTextColor = Color(0xFF00FF66)
        )
    )

    // The error line is shown only while error is non-null.
    error?.let {
        Text(
            it,
            color = Color.Red,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 4.dp)
        )
    }

    Button(
        onClick = {
            val peer = input.trim()
            when {
                // Validation uses the trimmed text, so input made only of spaces counts as empty.
                peer.isEmpty() -> {
                    error = "Username cannot be empty"
                }

                // The comparison ignores case, so typing "ALICE" while logged in as "alice" is
                // refused.
                peer.equals(RelayManager.myUsername, ignoreCase = true) -> {
                    error = "You can't add yourself as a contact"
                }

                else -> {
                    // The peer is made active before the key exchange starts, and the field is
                    // cleared only on this success path.
                    RelayManager.activePeer = peer
                    RelayManager.initiateKeyExchange(peer)
                    input = ""
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp, bottom = 8.dp)
    ) {
        Text("Add")
    }
}

/**
 * Lays out two groups pushed to opposite edges by SpaceBetween. The left group holds the drawer
 * button and the active peer's name; the right group holds the security label and the reset and
 * disconnect actions.
 */
@Composable
fun ChatHeader(
    onDisconnect: () -> Unit,
    onOpenContacts: () -> Unit
) {

    // Insets padding comes before height, so the row is the status-bar inset plus 48dp tall, with
    // the 48dp content below the bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            // push content down under the status bar
            .windowInsetsPadding(WindowInsets.statusBars)
            .height(48.dp)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onOpenContacts) {
                Text("Contacts", color = Color(0xFF00FF66), fontSize = 10.sp)
            }

            Text(
                text = RelayManager.activePeer ?: "No peer",
                fontSize = 16.sp,
                color = Color(0xFF00FF66)
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            val activePeer = RelayManager.activePeer
            // The label depends only on what isPeerVerified returns, which may be called with a
            // null peer when none is active.
            val verified = RelayManager.isPeerVerified(activePeer)

            Text(
                text = if (verified) "SECURE" else "UNVERIFIED",
                fontSize = 12.sp,
                color = if (verified) Color(0xFF00FF66) else Color.Red,
                modifier = Modifier.padding(end = 8.dp)
            )

            // Reset does nothing when there is no active peer.
            IconButton(
                onClick = {
                    RelayManager.activePeer?.let {
                        RelayManager.resetSecureSession(it)
                    }
                }
            ) {
                Text("Reset", color = Color(0xFF00FF66), fontSize = 10.sp)
            }

            TextButton(onClick = onDisconnect) {
                Text("Disconnect", color = Color(0xFF00FF66))
            }
        }
    }
}

/**
 * Picks one of three marker strings from two RelayManager checks: not secure, secure but
 * unverified, or secure and verified. The marker is appended to the peer's name.
 */
@Composable
fun ContactItem(
    peer: String,
    selected: Boolean,
    onSelect: () -> Unit,
    onDelete: () -> Unit
) {
    val isSecure = RelayManager.isPeerSecure(peer)
    val isVerified = RelayManager.isPeerVerified(peer)

    val icon = when {
        !isSecure -> " \uD83D\uDD13"
        isSecure && !isVerified -> " \u26A0\uFE0F\uD83D\uDD12"
        else -> " \uD83D\uDD12"
    }

    // The selected row gets a faint 12% tint, and other rows stay transparent.
    Surface(
        color = if (selected) Color(0xFF00FF66).copy(alpha = 0.12f) else Color.Transparent,
        shape = MaterialTheme.shapes.small
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The select button takes all remaining width via weight, so the name and the delete
            // button keep their natural sizes.
            TextButton(
                onClick = onSelect,
                modifier = Modifier.weight(1f)
            ) {
                Text("Select", color = Color(0xFF00FF66))
            }

            Text(peer + icon, color = Color(0xFF00FF66))

            IconButton(onClick = onDelete) {
                Text("Delete", color = Color(0xFF00FF66), fontSize = 10.sp)
            }
        }
    }
}

/**
 * A fixed 280dp column whose list takes the leftover height through weight(1f), keeping
 * AddUserInput pinned at the bottom.
 */
@Composable
fun ContactsPanel(
    modifier: Modifier = Modifier,
    peers: List<String>,
    onPeerSelected: (String) -> Unit,
    onPeerDeleted: (String) -> Unit
) {
    // The active peer is read once per composition and compared with each peer to mark the
    // selected row.
    val active = RelayManager.activePeer

    Column(
        modifier = modifier
            .width(280.dp)
            .padding(12.dp)
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = "CONTACTS",
            color = Color(0xFF00FF66),
            fontSize = 14.sp
        )

        Divider(
            modifier = Modifier.padding(vertical = 8.dp),
            color = Color(0xFF00FF66).copy(alpha = 0.2f)
        )

        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            items(peers) { peer ->
                ContactItem(
                    peer = peer,
                    selected = peer == active,
                    onSelect = { onPeerSelected(peer) },
                    onDelete = { onPeerDeleted(peer) }
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        AddUserInput()
    }
}

/**
 * Unlike ChatPane, this scrolls to the last item on every size change, whatever the user's scroll
 * position.
 */
@Composable
fun MessageList(
    messages: List<String>,
    modifier: Modifier = Modifier
) {
    val listState = rememberLazyListState()

    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) {
            listState.animateScrollToItem(messages.size - 1)
        }
    }

    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .padding(8.dp),
        state = listState
    ) {
        items(messages) { message ->
            Text(
                text = message
            )
        }
    }
}

/**
 * Renders only when a peer is active and RelayManager's typing set contains that peer, reading the
 * set through its value.
 */
@Composable
fun TypingIndicator() {
    val typing = RelayManager.typingPeers.value
    val active = RelayManager.activePeer

    if (active != null && typing.contains(active)) {
        Text(
            "$active is typing\u2026",
            color = Color.Gray,
            fontSize = 12.sp,
            modifier = Modifier
                .padding(start = 12.dp, bottom = 4.dp)
        )
    }
}

/**
 * Throttles typing signals with lastTyping so that at most one is sent per 2000 ms. It starts at
 * 0, so the first non-blank keystroke always signals. After a signal at 10000 ms, a keystroke at
 * 11500 is skipped (1500 ms) and one at 12100 sends (2100 ms). Blank edits never signal.
 */
@Composable
fun ChatInput(
    message: String,
    onMessageChange: (String) -> Unit,
    onSend: () -> Unit
) {

    var lastTyping by remember { mutableStateOf(0L) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        TextField(
            value = message,
            onValueChange = {

                onMessageChange(it)

                val now = System.currentTimeMillis()

                if (it.isNotBlank() && now - lastTyping > 2000) {

                    RelayManager.sendTypingSignal()

                    lastTyping = now
                }
            },
            modifier = Modifier.weight(1f),
            placeholder = { Text("Message") },

            colors = TextFieldDefaults.colors(
                focusedTextColor = Color(0xFF00FF66),
                unfocusedTextColor = Color(0xFF00FF66),
                focusedContainerColor = Color.Black,
                unfocusedContainerColor = Color.Black,
                cursorColor = Color(0xFF00FF66)
            )
        )

        Spacer(Modifier.width(8.dp))

        // The button stays enabled so it never takes the disabled style. Blank text only dims it
        // to 50% and the click is ignored in onClick.
        val enabled = message.isNotBlank()

        Button(
            onClick = { if (enabled) onSend() },
            modifier = Modifier.alpha(if (enabled) 1f else 0.5f),
            enabled = true
        ) {
            Text("Send")
        }
    }
}
