/*
 * Maps an index to contentType applied to items[index].
 */
package com.cyderel.ui.screens

class ChatPaneItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
