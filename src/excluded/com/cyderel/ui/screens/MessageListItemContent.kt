/*
 * Renders one message of a lazy list: invoke looks up the string at the given index in items and
 * displays it as green 14 sp text with 4 dp vertical padding.
 */
package com.cyderel.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Message list items
class MessageListItemContent(private val items: List<String>) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items makes List.get throw IndexOutOfBoundsException.
        val msg = items[index]
        Text(
            text = msg,
            color = Color(0xFF00FF66),
            fontSize = 14.sp,
            modifier = Modifier.padding(vertical = 4.dp)
        )
    }
}
