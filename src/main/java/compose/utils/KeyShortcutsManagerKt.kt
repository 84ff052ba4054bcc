@file:JvmName("KeyShortcutsManagerKt")

package compose.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember

/**
 * Reading this without a surrounding provider throws.
 */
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
