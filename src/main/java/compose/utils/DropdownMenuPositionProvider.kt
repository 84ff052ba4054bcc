package compose.utils

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Places a popup under its anchor, widened to the left by the anchor's left padding and moved down
 * by its bottom padding; above the anchor when there is no room under it.
 */
@Composable
fun rememberDropdownMenuPositionProvider(anchorPadding: PaddingValues): PopupPositionProvider {
    val density = LocalDensity.current
    return remember(anchorPadding, density) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize,
            ): IntOffset = with(density) {
                val x = anchorBounds.left - anchorPadding.calculateLeftPadding(layoutDirection).roundToPx()
                val below = anchorBounds.bottom + anchorPadding.calculateBottomPadding().roundToPx()
                val above = anchorBounds.top - anchorPadding.calculateTopPadding().roundToPx() - popupContentSize.height
                IntOffset(x, if (below + popupContentSize.height <= windowSize.height || above < 0) below else above)
            }
        }
    }
}
