package compose.utils

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import kotlinx.coroutines.launch

/**
 * Fills [shape] with [color] at [alpha] over the content while the pointer hovers over it.
 *
 * Unlike [NoIndication], this is a node factory: Compose 1.12 on desktop hands an Indication's
 * `rememberUpdatedInstance` nothing but the default, feedback-free instance.
 */
data class HighlightIndication(
    private val shape: Shape,
    private val color: Color,
    private val alpha: Float,
) : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode = HighlightNode(interactionSource)

    private inner class HighlightNode(private val interactionSource: InteractionSource) : Modifier.Node(), DrawModifierNode {
        // Hover enters not yet followed by their exit.
        private val hovers = mutableListOf<HoverInteraction.Enter>()

        override fun onAttach() {
            coroutineScope.launch {
                interactionSource.interactions.collect { interaction ->
                    when (interaction) {
                        is HoverInteraction.Enter -> hovers += interaction
                        is HoverInteraction.Exit -> hovers -= interaction.enter
                    }
                    invalidateDraw()
                }
            }
        }

        override fun ContentDrawScope.draw() {
            drawContent()
            if (hovers.isNotEmpty()) {
                drawOutline(shape.createOutline(size, layoutDirection, this), color, alpha)
            }
        }
    }
}
