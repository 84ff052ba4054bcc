/*
 * Checks that a KeyShortcutsManager runs the actions registered for a matching shortcut, in
 * registration order, and consumes that event. It also checks that removing a registering
 * composable from composition drops its action. A parent onKeyEvent records the S events that get
 * past the manager, which shows whether each event was consumed.
 */
package compose.utils

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.withKeyDown
import androidx.compose.ui.unit.dp
import compose.input.KeyShortcut
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class KeyShortcutsManagerTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun runsTheActionsOfAMatchingShortcutWhileTheirComposablesStay() {
        val manager = KeyShortcutsManager()
        val runs = mutableListOf<String>()
        // The S events that the manager leaves unconsumed reach the parent.
        val unconsumed = mutableListOf<String>()
        // These flags are snapshot state, so setting them recomposes the content and adds or
        // removes the two registrations.
        var showFirst by mutableStateOf(true)
        var showSecond by mutableStateOf(true)
        val focus = FocusRequester()
        rule.setContent {
            ProvideKeyShortcutsManager(manager) {
                val ctrlS = KeyShortcut(Key.S, ctrl = true)
                // Two registrations share one shortcut, and the test expects both actions to run,
                // first before second.
                if (showFirst) LocalKeyShortcutsManager.current.register(ctrlS) { runs += "first" }
                if (showSecond) LocalKeyShortcutsManager.current.register(ctrlS) { runs += "second" }
                LocalKeyShortcutsManager.current.register(KeyShortcut(Key.O, ctrl = true)) { runs += "open" }
                // Returns false, so recording the event never consumes it.
                Box(Modifier.onKeyEvent { if (it.key == Key.S) unconsumed += "${it.type}"; false }) {
                    // The requester and focusable make the target take key input, which its
                    // onKeyEvent hands to the manager first.
                    Box(Modifier.testTag("target").size(10.dp).onKeyEvent(manager::onKeyEvent).focusRequester(focus).focusable())
                }
            }
        }
        rule.runOnIdle { focus.requestFocus() }
        val target = rule.onNodeWithTag("target")
        fun ctrlS() = target.performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.S) } }

        // Both actions run and neither the KeyDown nor the KeyUp of S reaches the parent.
        ctrlS()
        assertEquals(listOf("first", "second"), runs)
        assertEquals(emptyList<String>(), unconsumed)

        // S without Ctrl does not match Ctrl+S, so no action runs and both events reach the
        // parent.
        target.performKeyInput { pressKey(Key.S) }
        assertEquals(listOf("first", "second"), runs)
        assertEquals(listOf("KeyDown", "KeyUp"), unconsumed)
        unconsumed.clear()

        // With the first registration gone from composition, only "second" runs.
        showFirst = false
        rule.waitForIdle()
        ctrlS()
        assertEquals(listOf("first", "second", "second"), runs)
        assertEquals(emptyList<String>(), unconsumed)

        // With no Ctrl+S registration left, the event passes through even though Ctrl+O is still
        // registered.
        showSecond = false
        rule.waitForIdle()
        ctrlS()
        assertEquals(listOf("first", "second", "second"), runs)
        assertEquals(listOf("KeyDown", "KeyUp"), unconsumed)
    }
}
