/*
 * Adds a hover highlight through modifiers. highlightOnHover creates one interaction source per
 * element and passes it both to hoverable, which records hover events, and to indication, together
 * with the Indication from rememberHighlight.
 */
package compose.utils

import androidx.compose.foundation.hoverable
import androidx.compose.foundation.indication
import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape

/**
 * composed lets remember run per modified element, so each element gets its own interaction
 * source.
 */
fun Modifier.highlightOnHover(
    shape: Shape = RectangleShape,
    color: Color = Color.Gray,
    alpha: Float = 0.1f,
) = composed {
    // The same source drives both hover tracking and the highlight drawing
    val interactionSource = remember { MutableInteractionSource() }
    indication(
        interactionSource = interactionSource,
        indication = rememberHighlight(shape, color, alpha)
    ).hoverable(interactionSource)
}

/**
 * Keyed on shape, color and alpha, so recompositions reuse one Indication until an argument
 * changes; for example, alpha going from 0.1 to 0.2 builds a new HighlightIndication.
 */
@Composable
fun rememberHighlight(
    shape: Shape = RectangleShape,
    color: Color = Color.Gray,
    alpha: Float = 0.1f,
): Indication = remember(shape, color, alpha) {
    HighlightIndication(
        shape = shape,
        color = color,
        alpha = alpha,
    )
}
