/*
 * Builds the content lambda for a lazy list of strings and draws the entry at each index as small
 * green monospace text. Each call reads items at that index, so the list's item count must match
 * items.
 */
package com.example.sipdialer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

fun ItemsContent(
    items: List<String>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    Text(
        text = item,
        color = Color.Green,
        fontSize = 12.sp,
        fontFamily = FontFamily.Monospace
    )
}
