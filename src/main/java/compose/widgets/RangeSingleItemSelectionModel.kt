package compose.widgets

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/**
 * One selected index within [range]; `null` when nothing is selected. The index is snapshot state,
 * so whatever reads it in composition follows its changes.
 */
class RangeSingleItemSelectionModel(selectedIndex: Int?, private val range: IntRange) {
    var selectedIndex by mutableStateOf(selectedIndex)
        private set

    /**
     * Moves the selection by [delta], stopping at the ends of the range; does nothing when nothing
     * is selected.
     */
    fun moveBy(delta: Int) {
        selectedIndex = selectedIndex?.let { (it + delta).coerceIn(range) }
    }

    companion object {
        val empty = RangeSingleItemSelectionModel(null, IntRange.EMPTY)
    }
}

/**
 * Down and Up (with [enableUpDownNavigation]) move the selection by one, Page Down and Page Up by
 * [itemsPerPage], read when the key comes. The keys are seen before the focused element gets them.
 */
fun Modifier.moveSelectionWithKeys(
    selectionModel: RangeSingleItemSelectionModel,
    itemsPerPage: () -> Int,
    enableUpDownNavigation: Boolean = true,
): Modifier = onPreviewKeyEvent { keyEvent ->
    if (keyEvent.type != KeyEventType.KeyDown || selectionModel.selectedIndex == null) return@onPreviewKeyEvent false
    val delta = when (keyEvent.key) {
        Key.DirectionDown -> if (enableUpDownNavigation) 1 else null
        Key.DirectionUp -> if (enableUpDownNavigation) -1 else null
        Key.PageDown -> itemsPerPage()
        Key.PageUp -> -itemsPerPage()
        else -> null
    } ?: return@onPreviewKeyEvent false
    selectionModel.moveBy(delta)
    true
}

/**
 * How many items the list shows at once, at least one.
 */
fun LazyListState.itemsInPage(): Int = layoutInfo.visibleItemsInfo.size.coerceAtLeast(1)

