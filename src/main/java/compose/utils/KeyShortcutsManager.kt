/*
 * Routes key events to actions registered from composables that read the manager through
 * LocalKeyShortcutsManager under ProvideKeyShortcutsManager. A registration lasts while its caller
 * stays composed, and a host passes each KeyEvent to onKeyEvent.
 */
package compose.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import compose.input.KeyShortcut

class KeyShortcutsManager {

    /**
     * Important note: functions need to be wrapped into [rememberUpdatedState] – otherwise, they will
     * use the remembered values from the composition.
     */
    private val actionsByShortcut = mutableMapOf<KeyShortcut, MutableList<State<() -> Unit>>>()

    @Composable
    fun register(shortcut: KeyShortcut, action: () -> Unit) {
        val currentAction = rememberUpdatedState(action)

        // rememberUpdatedState keeps the same holder, so a new lambda updates its value without
        // re-registering, while a new shortcut moves the registration.
        DisposableEffect(shortcut, currentAction) {
            val actions = actionsByShortcut.getOrPut(shortcut) { mutableListOf() }
            actions += currentAction
            onDispose {
                actions.remove(currentAction)
                // Removing empty lists stops onKeyEvent from consuming events for shortcuts
                // without actions.
                if (actions.isEmpty()) {
                    actionsByShortcut.remove(shortcut)
                }
            }
        }
    }

    fun onKeyEvent(keyEvent: KeyEvent): Boolean {
        // Only the first matching entry, in insertion order, runs.
        val actions = actionsByShortcut.entries.firstOrNull { (shortcut, _) ->
            shortcut.matches(keyEvent)
        }?.value ?: return false
        // Matching events of any type are consumed, but actions fire only on KeyDown, never again
        // on release.
        if (keyEvent.type == KeyEventType.KeyDown) {
            actions.forEach { it.value() }
        }
        return true
    }
}

val LocalKeyShortcutsManager = compositionLocalOf<KeyShortcutsManager> {
    error("No KeyShortcutsManager provided here")
}

@Composable
fun ProvideKeyShortcutsManager(
    keyShortcutsManager: KeyShortcutsManager = remember { KeyShortcutsManager() },
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalKeyShortcutsManager provides keyShortcutsManager, content = content)
}
