/*
 * Drives AutoSuggestTextField through a Material TextField tagged "field" and records
 * onValueChange and onSuggestionChosen calls, in order, in events. The tests cover the popup's
 * position and width, choosing by click, a vetoed click, and choosing with the arrow, page and
 * Enter keys. They also check Enter when there are no suggestions.
 */
package compose.widgets

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import compose.input.KeyShortcut
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class AutoSuggestTextFieldTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Each entry is either "value <text>" or "chosen <item> <action>", so the assertions check
     * both the calls and their order.
     */
    private val events = mutableListOf<String>()

    /**
     * A getter, so each use finds the node in the current semantics tree.
     */
    private val field get() = rule.onNodeWithTag("field")

    /**
     * A horizontal anchor padding of 8dp should widen the popup by 8dp on each side. A non-null
     * onBeforeSuggestionChosen can refuse a choice.
     */
    private fun setField(onBeforeSuggestionChosen: ((String) -> Boolean)? = null) = rule.setContent {
        MaterialTheme {
            AutoSuggestTextField(
                autoSuggest = { input -> listOf("apple", "apricot", "avocado", "banana").filter { it.startsWith(input) } },
                itemToString = { it },
                onValueChange = { events += "value $it" },
                onBeforeSuggestionChosen = onBeforeSuggestionChosen,
                onSuggestionChosen = { item, action -> events += "chosen $item $action" },
                modifier = Modifier.padding(20.dp).width(200.dp),
                anchorPadding = PaddingValues(horizontal = 8.dp),
                textFieldProvider = object : AutoSuggestTextFieldProvider {
                    @Composable
                    override fun provideTextField(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, modifier: Modifier) {
                        TextField(value, onValueChange, modifier.testTag("field"))
                    }
                },
            )
        }
    }

    /**
     * Clears the events caused by typing, so each test sees only what follows.
     */
    private fun type(text: String) {
        field.performTextInput(text)
        rule.waitForIdle()
        events.clear()
    }

    private fun SemanticsNodeInteraction.bounds(): Rect = fetchSemanticsNode().boundsInWindow

    @Test
    fun typingShowsTheMatchingItemsUnderTheFieldAsWideAsItPlusThePadding() {
        setField()
        type("ap")
        rule.onNodeWithText("apricot").assertExists()
        rule.onNodeWithText("avocado").assertDoesNotExist()
        val fieldBounds = field.bounds()
        val itemBounds = rule.onNodeWithText("apple").bounds()
        with(rule.density) {
            assertEquals(fieldBounds.left - 8.dp.toPx(), itemBounds.left, 1f)
            assertEquals(fieldBounds.width + 16.dp.toPx(), itemBounds.width, 1f)
        }
        assertEquals(fieldBounds.bottom, itemBounds.top, 1f)
    }

    @Test
    fun aClickChoosesTheItemAndClosesThePopup() {
        setField()
        type("ap")
        rule.onNodeWithText("apricot").performClick()
        field.assertTextEquals("apricot")
        field.assert(SemanticsMatcher.expectValue(SemanticsProperties.TextSelectionRange, TextRange(7)))
        assertEquals(listOf("value apricot", "chosen apricot Click"), events)
        rule.onNodeWithText("apple").assertDoesNotExist()
    }

    @Test
    fun aVetoedClickChangesNothing() {
        setField(onBeforeSuggestionChosen = { false })
        type("ap")
        rule.onNodeWithText("apricot").performClick()
        field.assertTextEquals("ap")
        rule.onNodeWithText("apple").assertExists()
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun keysMoveTheSelectionWithinTheListAndEnterChoosesIt() {
        val enter = SuggestionChosenAction.KeyPressed(KeyShortcut(Key.Enter))
        setField()
        type("a")
        field.performKeyInput { pressKey(Key.DirectionUp); pressKey(Key.DirectionDown); pressKey(Key.Enter) }
        assertEquals(listOf("value apricot", "chosen apricot $enter"), events)
        // Once the list is hidden, Enter reaches the multi-line field and appends a newline.
        field.performKeyInput { pressKey(Key.Enter) } // the list is hidden: Enter goes to the field
        assertEquals(listOf("value apricot", "chosen apricot $enter", "value apricot\n"), events)

        field.performTextReplacement("a")
        rule.waitForIdle()
        events.clear()
        // Page Down moves by the number of visible items and clamps at the last index, 2, so two
        // presses both end on avocado.
        field.performKeyInput { pressKey(Key.PageDown); pressKey(Key.PageDown); pressKey(Key.Enter) }
        assertEquals(listOf("value avocado", "chosen avocado $enter"), events)
    }

    @Test
    fun enterWithNoSuggestionsDoesNothing() {
        setField()
        type("xyz")
        field.performKeyInput { pressKey(Key.Enter) }
        field.assertTextEquals("xyz")
        assertEquals(emptyList<String>(), events)
    }
}
