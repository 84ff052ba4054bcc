package compose.widgets

import compose.input.KeyShortcut

/**
 * How a suggestion of [AutoSuggestTextField] was chosen.
 */
sealed interface SuggestionChosenAction {
    data object Click : SuggestionChosenAction

    data class KeyPressed(val shortcut: KeyShortcut) : SuggestionChosenAction
}
