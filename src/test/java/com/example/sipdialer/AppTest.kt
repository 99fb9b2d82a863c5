package com.example.sipdialer

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.linphone.core.Core

/**
 * MainActivity as Android launches it, on a new engine: SipManager keeps its Core for the whole
 * process, so each test drops it before the activity starts.
 */
abstract class AppTest {
    @get:Rule(order = 0)
    val freshEngine = object : ExternalResource() {
        override fun before() {
            SipManager.core = null
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    val core: Core get() = SipManager.core!!

    fun click(text: String) {
        val node = rule.onNode(hasText(text) and hasClickAction())
        if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) node.performScrollTo()
        node.performClick()
        rule.waitForIdle()
    }
}
