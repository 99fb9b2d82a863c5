/*
 * Draws the keypad icon, tinted by the same Boolean state that ToggleInCallKeypadAction flips.
 */
package com.example.sipdialer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class InCallKeypadIcon(
    private val showInCallKeypad: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Icon(
            Icons.Default.Dialpad,
            "Keypad",
            tint = if (showInCallKeypad.value) Color.White else MaterialTheme.colorScheme.onSurface
        )
    }
}
