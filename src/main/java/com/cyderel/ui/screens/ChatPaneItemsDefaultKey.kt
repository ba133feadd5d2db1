package com.cyderel.ui.screens

// Default item function; always yields null
object ChatPaneItemsDefaultKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so the key carries no item identity.
     */
    override fun invoke(item: Any?): Any? = null
}
