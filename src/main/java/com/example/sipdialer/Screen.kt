/*
 * The four tabs of the bottom bar: each one's NavHost route, label and icon.
 */
package com.example.sipdialer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each tab's route is the key shared by the NavHost and the bottom bar, and its title and icon
 * fill the bar item. Routes must stay distinct because tab selection compares them.
 */
sealed class Screen(val route: String, val title: String, val icon: ImageVector) {
    object Dialer : Screen("dialer", "Dialer", Icons.Default.Dialpad)
    object Contacts : Screen("contacts", "Contacts", Icons.Default.Contacts)
    object History : Screen("history", "History", Icons.Default.History)
    object Settings : Screen("settings", "Settings", Icons.Default.Settings)
}
