/*
 * Shows a fixed-width, elevated popup of suggestions for a text field and writes a clicked
 * suggestion back into that field. AutoSuggestDropdown passes the current list to a
 * caller-supplied decorator, which frames the rows. The rows are built through LazyColumnExt,
 * whose scope paints a background behind the row matching the selection model's selectedIndex. A
 * row click runs selectSuggestedValue, which reads the shared suggestion state again, lets the
 * optional veto refuse the item, and then updates the field text, hides the dropdown and notifies
 * both listeners in that order.
 */
package compose.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp

/**
 * When non-null, the veto receives the chosen item, and a false result ends the selection before
 * any state changes.
 */
private typealias OnBeforeSuggestionChosen<T> = ((T) -> Boolean)?

// Dropdown with the text suggestions
private class AutoSuggestDropdown<T>(
    private val dropDownWidthDp: Dp,
    private val dropdownMenuDecorator: @Composable (values: List<T>?, dropdownContent: @Composable (Modifier) -> Unit) -> Unit,
    private val suggestedValues: State<List<T>?>,
    private val suggestionsListState: LazyListState,
    private val suggestionsSelectionModel: RangeSingleItemSelectionModel,
    private val selectedItemBackground: Color,
    private val menuItemProvider: AutoSuggestMenuItemProvider,
    private val itemToString: (T) -> String,
    private val onBeforeSuggestionChosen: OnBeforeSuggestionChosen<T>,
    private val onValueChange: (String) -> Unit,
    private val onSuggestionChosen: (T?, String?) -> Unit,
    private val textFieldValue: MutableState<TextFieldValue>,
    private val showSuggestions: MutableState<Boolean>,
    private val suggestedItemContent: @Composable RowScope.(item: T, itemText: String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Surface(
            Modifier.width(dropDownWidthDp),
            elevation = AutoSuggestDropdownElevation,
        ) {
            // The decorator receives the values even when they are null or empty, and in that case
            // the content lambda draws nothing.
            dropdownMenuDecorator(suggestedValues.value) { dropdownModifier ->
                val suggestedValues = suggestedValues.value
                // A null or empty list creates no LazyColumn at all, so the list state and
                // selection model go unused.
                if (!suggestedValues.isNullOrEmpty()) {
                    LazyColumnExt(
                        dropdownModifier,
                        state = suggestionsListState,
                        selectionModel = suggestionsSelectionModel,
                        selectedItemBackground = selectedItemBackground,
                    ) {

                        // The click lambda is remembered with the State object as a key, not its
                        // current list, so the lambda survives list updates and reads the latest
                        // values only when clicked.
                        items(suggestedValues.size) { itemIndex ->
                            val onClick = remember(
                                itemIndex,
                                this@AutoSuggestDropdown.suggestedValues,
                                itemToString,
                                onBeforeSuggestionChosen,
                                onValueChange,
                                onSuggestionChosen,
                            ) {
                                {
                                    selectSuggestedValue(
                                        itemToString,
                                        onBeforeSuggestionChosen,
                                        onValueChange, onSuggestionChosen,
                                        this@AutoSuggestDropdown.suggestedValues,
                                        textFieldValue, showSuggestions, itemIndex,
                                        SuggestionChosenAction.Click,
                                    )
                                }
                            }

                            menuItemProvider.MenuItem(
                                suggestedValues[itemIndex], false, selectedItemBackground, onClick,
                            ) {
                                // The row content reads the item by index from the list captured
                                // in this composition, which is the same list passed to MenuItem
                                // above.
                                val item = suggestedValues.get(itemIndex)
                                val itemText = itemToString(item)
                                suggestedItemContent(item, itemText)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Applies the suggestion at index to the text field. For example, choosing "apple" sets the text
 * to "apple", puts the caret at offset 5, closes the dropdown and reports "apple" to both
 * listeners.
 */
private fun <T> selectSuggestedValue(
    itemToString: (T) -> String,
    onBeforeSuggestionChosen: OnBeforeSuggestionChosen<T>,
    onValueChange: (String) -> Unit,
    onSuggestionChosen: (T?, String?) -> Unit,
    suggestedValues: State<List<T>?>,
    textFieldValue: MutableState<TextFieldValue>,
    showSuggestions: MutableState<Boolean>,
    index: Int,
    @Suppress("UNUSED_PARAMETER") action: SuggestionChosenAction,
) {
    // If the list shrank after the click was set up, the index misses and nothing happens. For
    // example, index 3 in a two-item list returns here.
    val item = suggestedValues.value?.getOrNull(index) ?: return
    if (onBeforeSuggestionChosen != null && !onBeforeSuggestionChosen(item)) return
    val message = itemToString(item)
    // A collapsed selection at the text's length places the caret after the last character.
    textFieldValue.value = textFieldValue.value.copy(text = message, selection = TextRange(message.length))
    // The dropdown is hidden before either listener runs, so both see it already closed.
    showSuggestions.value = false
    onValueChange(message)
    onSuggestionChosen(item, message)
}

// Hands the items of a LazyColumn on, drawing selectedItemBackground behind the selected one.
private class LazyColumnExtScope(
    private val listScope: LazyListScope,
    private val selectionModel: RangeSingleItemSelectionModel,
    private val selectedItemBackground: Color,
) {
    /**
     * Every row is wrapped in a Box, and only the row whose index equals selectedIndex gets the
     * background. For example, selectedIndex 2 highlights the third row.
     */
    fun items(count: Int, itemContent: @Composable (index: Int) -> Unit) = listScope.items(count) { index ->
        val isSelected = index == selectionModel.selectedIndex
        Box(if (isSelected) Modifier.background(selectedItemBackground) else Modifier) { itemContent(index) }
    }
}

@Composable
private fun LazyColumnExt(
    modifier: Modifier,
    state: LazyListState,
    selectionModel: RangeSingleItemSelectionModel,
    selectedItemBackground: Color,
    content: LazyColumnExtScope.() -> Unit,
) {
    // A new wrapper scope is built over LazyColumn's list scope each time the list content block
    // runs, and it shares the same selection model and colour.
    LazyColumn(modifier, state) { LazyColumnExtScope(this, selectionModel, selectedItemBackground).content() }
}
