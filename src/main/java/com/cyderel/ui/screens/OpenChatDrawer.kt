/*
 * Opens the drawer, suspending until it settles; call from a coroutine.
 */
package com.cyderel.ui.screens

import androidx.compose.material3.DrawerState

suspend fun openChatDrawer(drawerState: DrawerState) = drawerState.open()
