package com.example.sipdialer

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

// Routes of the main NavHost
fun NavGraphSetup(
    navController: NavHostController
): NavGraphBuilder.() -> Unit = {
    composable(Screen.Dialer.route) { DialerScreen() }
    composable(Screen.Contacts.route) { ContactsScreen(navController) }
    composable(Screen.History.route) { HistoryScreen(navController) }
    composable(Screen.Settings.route) { SettingsScreen() }
}
