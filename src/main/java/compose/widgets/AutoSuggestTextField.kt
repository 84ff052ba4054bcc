package compose.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup

import compose.input.KeyShortcut
import compose.input.onKeyShortcut
import compose.utils.rememberDropdownMenuPositionProvider

private val DefaultAutoSuggestMenuItemProvider: AutoSuggestMenuItemProvider = object : AutoSuggestMenuItemProvider {
    @Composable
    override fun <T> MenuItem(
        item: T,
        isSelected: Boolean,
        selectedItemBackground: Color,
        onClick: () -> Unit,
        content: @Composable RowScope.() -> Unit
    ) {
        // The selected item is marked only by its background colour.
        DropdownMenuItem(
            onClick = onClick,
            modifier = if (isSelected) Modifier.background(selectedItemBackground) else Modifier,
            content = content
        )
    }
}

/**
 * `AutoSuggestTextField` manages `[TextField]` that displays list of items matching current input.
 * Items can be provided as `[String]` or as arbitrary objects.
 *
 * So, if you want to provide auto-suggestions for an object called `Person` you're able to specify
 * appropriate type for the list of items.
 * Then you may create a function that converts `[String]` input into `List<Person>` that contains
 * auto-suggestions that should be displayed for the given input `[String]`.
 * The last step is to specify a function that converts any of the suggested `Person` instances into
 * a `String` that should be displayed as a text in the text field (it can be a user name for example).
 *
 * [autoSuggest] an async function that, given current search term, returns list of items that match it.
 * [itemToString] a function that transforms item into a `String` that should be displayed as text in the text field.
 * [modifier] optional modifier.
 * [anchorPadding] padding of the anchor that is required to position list of suggestions.
 * [dropdownMenuDecorator] a function that decorates list of suggested items.
 * [selectedItemBackground] background color to highlight selected item.
 * [suggestedItemContent] a composable function to supply dynamic content for the suggested item.
 * [menuItemProvider] a provider of a `MenuItem` composable that will display the suggested item itself.
 */
@Composable
fun <T> AutoSuggestTextField(
    autoSuggest: suspend (input: String) -> List<T>,
    itemToString: (T) -> String,
    onValueChange: ((String) -> Unit)? = null,
    inputTextTransform: ((String) -> String)? = null,
    onBeforeSuggestionChosen: ((T) -> Boolean)? = null,
    onSuggestionChosen: ((T, action: SuggestionChosenAction) -> Unit)? = null,
    chooseSuggestedValueKeyShortcuts: Collection<KeyShortcut>? = KeyShortcut.anyEnter(),
    modifier: Modifier = Modifier,
    anchorPadding: PaddingValues = PaddingValues(0.dp, 0.dp),
    dropdownMenuDecorator: @Composable (List<T>, @Composable (Modifier) -> Unit) -> Unit =
        { _, menuContent -> menuContent(Modifier) },
    selectedItemBackground: Color = MaterialTheme.colors.secondary,
    suggestedItemContent: @Composable RowScope.(item: T, itemText: String) -> Unit =
        { _, itemText -> defaultTextItemContent(itemText) },
    menuItemProvider: AutoSuggestMenuItemProvider = LocalAutoSuggestMenuItemProvider.current,
    textFieldProvider: AutoSuggestTextFieldProvider,
) {
    var textFieldValue by remember { mutableStateOf(TextFieldValue()) }
    // This is zero until the field's first layout, so the dropdown can briefly have only the
    // padding width.
    var textFieldWidthPx by remember { mutableIntStateOf(0) } // fits dropdown box to the same width as the input text field
    var showSuggestions by remember { mutableStateOf(true) } // choosing a value should close suggestions
    var hasFocus by remember { mutableStateOf(false) } // check if TextInput has focus and do not show suggestion otherwise
    val expanded by remember { derivedStateOf { showSuggestions && hasFocus } } // focus and show suggestions => drop down should be visible

    val inputText = textFieldValue.text
    val autoSuggestInput = inputTextTransform?.invoke(inputText) ?: inputText

    // The producer restarts whenever autoSuggest or the transformed input changes, and the running
    // lookup is cancelled. The previous list stays visible until the new result is assigned. The
    // value is null only before the first lookup completes.
    val suggestedValues by produceState<List<T>?>(initialValue = null, autoSuggest, autoSuggestInput) {
        value = autoSuggest(autoSuggestInput)
    }

    val suggestionsListState = rememberLazyListState()
    // The selection model is rebuilt for each new list, so the selection resets to the first item.
    // A null or empty list gets the empty model, so the choose shortcut then has nothing to pick.
    val suggestionsSelectionModel = remember(suggestedValues) {
        suggestedValues?.let {
            if (it.isEmpty()) RangeSingleItemSelectionModel.empty else RangeSingleItemSelectionModel(0, it.indices)
        } ?: RangeSingleItemSelectionModel.empty
    }
    // The lambda is evaluated at key time, so it reads the current expanded state. While the
    // dropdown is hidden, paging keys move the selection by one item.
    val itemsPerPage = remember<() -> Int>(suggestionsListState) { { if (expanded) suggestionsListState.itemsInPage() else 1 } }

    fun selectSuggestedValue(index: Int, action: SuggestionChosenAction) {
        val newValues = suggestedValues
        if (newValues != null && index in newValues.indices) {
            val item = newValues[index]
            val message = itemToString(item)
            // A veto returns before the text, the popup or any callback is touched.
            if (onBeforeSuggestionChosen != null && !onBeforeSuggestionChosen(item)) {
                return
            }
            // The caret goes to the end of the chosen text, e.g. "Alice" puts it at offset 5.
            textFieldValue = textFieldValue.copy(
                text = message,
                selection = TextRange(message.length)
            )
            // This stays false until the text differs from the chosen value. A field echoing the
            // same text back therefore does not reopen the list.
            showSuggestions = false

            // onValueChange always runs before onSuggestionChosen.
            onValueChange?.invoke(message)
            onSuggestionChosen?.invoke(item, action)
        }
    }

    val keyModifier = modifier
        .moveSelectionWithKeys(suggestionsSelectionModel, itemsPerPage, enableUpDownNavigation = true)
        // While the list is hidden the shortcut is off, so the key reaches the field.
        .onKeyShortcut(chooseSuggestedValueKeyShortcuts.takeIf { expanded }, onPreviewKeyEvent = true) {
            // With no selected index, the shortcut does nothing.
            suggestionsSelectionModel.selectedIndex?.let { selectedValueIndex ->
                selectSuggestedValue(
                    selectedValueIndex,
                    SuggestionChosenAction.KeyPressed(matchedShortcut)
                )
            }
        }
    // textFieldValue is read through its state, so this remembered lambda compares against the
    // current value rather than a captured copy.
    val onTextChanged: (TextFieldValue) -> Unit = remember(onValueChange) {
        { it: TextFieldValue ->
            val inputHasChanged = textFieldValue.text != it.text
            // Caret or selection moves alone do not reopen suggestions; only a text change does.
            if (inputHasChanged) { showSuggestions = true }
            textFieldValue = it
            onValueChange?.invoke(it.text)
        }
    }
    // Compute dropdown box's width based on TextField's width
    val textfieldSizeModifier = remember { { it: LayoutCoordinates -> textFieldWidthPx = it.size.width } }
    // hasFocus is also true when a child of the field holds focus, so the list stays open for
    // composite fields.
    val focusChangedModifier = remember { { it: FocusState -> hasFocus = it.hasFocus } }

    // decorate text field to include auto-suggestions
    Box(modifier = keyModifier) {
        textFieldProvider.provideTextField(
            textFieldValue,
            onTextChanged,
            Modifier
                .fillMaxWidth()
                .onGloballyPositioned(textfieldSizeModifier)
                .onFocusChanged(focusChangedModifier)
        )

        val popupPositionProvider = rememberDropdownMenuPositionProvider(anchorPadding)

        if (expanded) {
            // The width is the field width plus both horizontal anchor paddings. For example, 300
            // px at density 2 plus 8 dp on each side gives 166 dp. The sum is the same in either
            // layout direction.
            val dropDownWidth = with(LocalDensity.current) {
                textFieldWidthPx.toDp() +
                        anchorPadding.calculateLeftPadding(LayoutDirection.Ltr) +
                        anchorPadding.calculateRightPadding(LayoutDirection.Ltr)
            }
            // Dismissing only hides the list; the next text change shows it again.
            val onDismissRequest = remember { { showSuggestions = false } }

            Popup(
                popupPositionProvider = popupPositionProvider,
                onDismissRequest = onDismissRequest,
            ) {
                // Until the first lookup returns, an empty list is rendered.
                dropdownMenuDecorator(suggestedValues.orEmpty()) { decoratorModifier ->
                    LazyColumn(
                        modifier = decoratorModifier.width(dropDownWidth),
                        state = suggestionsListState
                    ) {
                        itemsIndexed(suggestedValues.orEmpty()) { index, item ->
                            menuItemProvider.MenuItem(
                                item,
                                index == suggestionsSelectionModel.selectedIndex,
                                selectedItemBackground,
                                { selectSuggestedValue(index, SuggestionChosenAction.Click) }
                            ) {
                                suggestedItemContent(item, itemToString(item))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun defaultTextItemContent(text: String) {
    Text(text)
}

val AutoSuggestDropdownElevation = 6.dp

/**
 * CompositionLocal that holds [AutoSuggestMenuItemProvider]
 */
val LocalAutoSuggestMenuItemProvider = staticCompositionLocalOf { DefaultAutoSuggestMenuItemProvider }
