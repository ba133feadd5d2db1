/*
 * Ignores the item passed in and returns null every time.
 */
package com.cyderel.ui.screens

object MessageListItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
