/*
 * Supplies an Indication that adds no visual effect: each interaction source gets the same shared
 * instance, which only draws the content.
 */
@file:Suppress("DEPRECATION_ERROR")

package compose.utils

import androidx.compose.foundation.Indication
import androidx.compose.foundation.IndicationInstance
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

object NoIndication : Indication {
    @Composable
    override fun rememberUpdatedInstance(interactionSource: InteractionSource): IndicationInstance =
        NoIndicationInstance

    /**
     * Holds no state, so one object serves every caller.
     */
    private object NoIndicationInstance : IndicationInstance {
        override fun ContentDrawScope.drawIndication() {
            drawContent()
        }
    }
}
