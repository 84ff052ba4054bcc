/*
 * Runs a desktop window that demonstrates the auto-suggest text field, a hover highlight, a click
 * with no press feedback and a Ctrl+R shortcut. One KeyShortcutsManager receives every key event
 * of the window and is provided to the content, where ExampleContent registers a shortcut with it.
 * ExampleContent keeps two pieces of state: the text of the last chosen suggestion and a click
 * count. The suggestion callback and the click handler update this state, and the shortcut resets
 * both.
 */
package example

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import compose.input.KeyShortcut
import compose.utils.KeyShortcutsManager
import compose.utils.LocalKeyShortcutsManager
import compose.utils.NoIndication
import compose.utils.ProvideKeyShortcutsManager
import compose.utils.highlightOnHover
import compose.widgets.AutoSuggestDropdownElevation
import compose.widgets.AutoSuggestTextField
import compose.widgets.AutoSuggestTextFieldProvider
import compose.widgets.SuggestionChosenAction

/**
 * The fruits are matched by prefix, so typing "ap" suggests apple and apricot.
 */
private val fruits = listOf(
    "apple", "apricot", "avocado", "banana", "blackberry", "blueberry", "cherry", "grape",
    "lemon", "lime", "mango", "melon", "orange", "peach", "pear", "plum",
)

/**
 * Applies the modifier it receives, so the sizing that AutoSuggestTextField passes in reaches the
 * Material field.
 */
private val materialTextField = object : AutoSuggestTextFieldProvider {
    @Composable
    override fun provideTextField(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, modifier: Modifier) {
        TextField(value, onValueChange, modifier, singleLine = true)
    }
}

fun main() = application {
    // Remembered, so recomposing the application keeps the same manager and the shortcuts
    // registered with it.
    val keyShortcutsManager = remember { KeyShortcutsManager() }
    // The window's key events go to the manager, so a registered shortcut fires wherever focus is
    // inside the window.
    Window(onCloseRequest = ::exitApplication, title = "Compose widgets example", onKeyEvent = keyShortcutsManager::onKeyEvent) {
        ProvideKeyShortcutsManager(keyShortcutsManager) {
            MaterialTheme { ExampleContent() }
        }
    }
}

@Composable
private fun ExampleContent() {
    var chosen by remember { mutableStateOf("nothing yet") }
    var clicks by remember { mutableIntStateOf(0) }
    // Registration runs on each composition of ExampleContent. KeyShortcutsManagerTest shows that
    // such a registration stays in force only while its composable remains in composition.
    LocalKeyShortcutsManager.current.register(KeyShortcut(Key.R, ctrl = true)) {
        chosen = "nothing yet"
        clicks = 0
    }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text("Type a fruit, then click a suggestion, or move with the arrow and page keys and press Enter.")
        // The input is trimmed and compared ignoring case, so " AP" also suggests apple and
        // apricot. The decorator wraps the menu content in an elevated Surface.
        AutoSuggestTextField(
            autoSuggest = { input -> fruits.filter { it.startsWith(input.trim(), ignoreCase = true) } },
            itemToString = { it },
            onSuggestionChosen = { item, action ->
                chosen = when (action) {
                    // The when needs no else branch because SuggestionChosenAction is sealed.
                    // Choosing with Enter gives the text "apple, with Enter".
                    SuggestionChosenAction.Click -> "$item, by a click"
                    is SuggestionChosenAction.KeyPressed -> "$item, with ${action.shortcut.key}"
                }
            },
            modifier = Modifier.width(300.dp),
            dropdownMenuDecorator = { _, menuContent ->
                Surface(elevation = AutoSuggestDropdownElevation) { menuContent(Modifier) }
            },
            textFieldProvider = materialTextField,
        )
        Text("Chosen: $chosen")
        // At alpha 0.3 the blue tint lets the text show through while the pointer is over it.
        Text("Hover over me", Modifier.highlightOnHover(color = Color.Blue, alpha = 0.3f).padding(8.dp))
        // The remembered interaction source survives recomposition, and NoIndication leaves the
        // background unchanged while the text is pressed.
        Text(
            "Clicked $clicks times, with no press feedback",
            Modifier.clickable(remember { MutableInteractionSource() }, NoIndication) { clicks++ }
                .background(Color.LightGray).padding(8.dp),
        )
        Text("Ctrl+R clears both lines above.")
    }
}
