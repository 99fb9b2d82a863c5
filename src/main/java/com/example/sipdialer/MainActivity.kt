/*
 * The launcher screen: starts the SIP engine and the VPN watch, asks for the microphone and
 * notifications, and shows the four tabs with a bottom bar over one NavHost.
 */
package com.example.sipdialer

import android.Manifest
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both managers are set up before registerSavedAccount, which calls into each of them.
        SipManager.init(this)
        VpnManager.init(this)
        // A saved instance state exists only when the activity is recreated. The stored account is
        // therefore registered on a fresh start and not again after, for example, a rotation.
        if (savedInstanceState == null) registerSavedAccount(this)
        // Both permissions are requested together, with request code 0, on every creation of the
        // activity.
        requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS), 0)

        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                val navController = rememberNavController()
                // Read as state so the bar recomposes and moves its highlight after every
                // navigation, including navigation started from inside a screen.
                val entry by navController.currentBackStackEntryAsState()
                Scaffold(
                    bottomBar = {
                        NavigationBar {
                            // The tabs appear in this order. The Dialer route is also the NavHost
                            // start destination below, so Dialer is the tab highlighted at launch.
                            for (screen in listOf(Screen.Dialer, Screen.Contacts, Screen.History, Screen.Settings)) {
                                // A tab is highlighted when the current destination's route equals
                                // its own route.
                                NavigationBarItem(
                                    selected = entry?.destination?.route == screen.route,
                                    onClick = NavigateToScreen(navController, screen),
                                    icon = { Icon(screen.icon, null) },
                                    label = { Text(screen.title) },
                                )
                            }
                        }
                    }
                ) { padding ->
                    NavHost(
                        navController,
                        Screen.Dialer.route,
                        Modifier.padding(padding),
                        builder = NavGraphSetup(navController),
                    )
                }
            }
        }
    }
}
