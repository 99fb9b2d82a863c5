/*
 * Callback with no arguments that moves the controller to one screen's route and keeps a single
 * copy of each destination.
 */
package com.example.sipdialer

import androidx.navigation.NavHostController

class NavigateToScreen(
    private val navController: NavHostController,
    private val screen: Screen
) : () -> Unit {
    override fun invoke() {
        navController.navigate(screen.route) {
            // Popping to the start destination, with state saved and restored, stops tab switches
            // from stacking entries.
            popUpTo(navController.graph.startDestinationId) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
}
