package compose.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Draws one suggested [item] of the [AutoSuggestTextField] dropdown, marking it with
 * [selectedItemBackground] when [isSelected], and calls [onClick] when it is clicked.
 */
interface AutoSuggestMenuItemProvider {
    @Composable
    fun <T> MenuItem(
        item: T,
        isSelected: Boolean,
        selectedItemBackground: Color,
        onClick: () -> Unit,
        content: @Composable RowScope.() -> Unit
    )
}
