package compose.widgets

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Supplies the text field that [AutoSuggestTextField] decorates with suggestions. The field must
 * show [value], report edits through [onValueChange] and apply [modifier].
 */
interface AutoSuggestTextFieldProvider {
    @Composable
    fun provideTextField(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, modifier: Modifier)
}
