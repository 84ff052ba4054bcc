package compose.input

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key

/**
 * A key together with the modifier keys that must be held with it. Equal shortcuts share one entry
 * wherever shortcuts are looked up by value.
 */
data class KeyShortcut(
    val key: Key,
    val ctrl: Boolean = false,
    val meta: Boolean = false,
    val alt: Boolean = false,
    val shift: Boolean = false,
) {
    /**
     * Exactly these modifier keys must be held: Ctrl+S does not match Ctrl+Shift+S.
     */
    fun matches(keyEvent: KeyEvent): Boolean =
        keyEvent.key == key &&
                keyEvent.isCtrlPressed == ctrl &&
                keyEvent.isMetaPressed == meta &&
                keyEvent.isAltPressed == alt &&
                keyEvent.isShiftPressed == shift

    companion object {
        /**
         * Enter and the keypad's Enter.
         */
        fun anyEnter(): List<KeyShortcut> = listOf(KeyShortcut(Key.Enter), KeyShortcut(Key.NumPadEnter))
    }
}
