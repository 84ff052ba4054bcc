package compose.input

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/**
 * The receiver of an [onKeyShortcut] action.
 */
class KeyShortcutScope(val matchedShortcut: KeyShortcut)

/**
 * Runs [action] on key down of an event that one of [shortcuts] matches, and consumes that event.
 * With [onPreviewKeyEvent] the event is seen before the focused element gets it, otherwise after.
 * `null` means no shortcuts.
 */
fun Modifier.onKeyShortcut(
    shortcuts: Collection<KeyShortcut>?,
    onPreviewKeyEvent: Boolean = true,
    action: KeyShortcutScope.() -> Unit,
): Modifier {
    if (shortcuts == null) return this
    val handler = { keyEvent: KeyEvent ->
        val matched = shortcuts.firstOrNull { it.matches(keyEvent) }
        if (matched != null && keyEvent.type == KeyEventType.KeyDown) {
            KeyShortcutScope(matched).action()
            true
        } else {
            false
        }
    }
    return if (onPreviewKeyEvent) onPreviewKeyEvent(handler) else onKeyEvent(handler)
}
