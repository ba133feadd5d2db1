/*
 * Builds one contact row of a lazy list: invoke reads the peer at the index, flags it selected if
 * it equals activePeer, and passes ContactItem callbacks bound to that peer.
 */
package com.cyderel.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ContactsPanelItemContent(
    private val items: List<String>,
    private val activePeer: String?,
    private val onPeerSelected: (String) -> Unit,
    private val onPeerDeleted: (String) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val peer = items[index]
        // A null activePeer selects no row.
        val isSelected = peer == activePeer
        // Keyed remember keeps the same lambda until the callback or peer changes.
        val onSelect = remember(onPeerSelected, peer) { { onPeerSelected(peer) } }
        val onDelete = remember(onPeerDeleted, peer) { { onPeerDeleted(peer) } }
        ContactItem(
            peer,
            isSelected,
            onSelect,
            onDelete
        )
    }
}
