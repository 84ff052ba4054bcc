/*
 * Renders small boxes and reads back every pixel to check which colors a node shows. One test
 * checks that NoIndication draws no press feedback. The other checks that highlightOnHover covers
 * the box only while the pointer is over it.
 */
package compose.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class IndicationsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Collects each pixel's color into a set, so a set with one element means the node is a single
     * uniform color.
     */
    private fun SemanticsNodeInteraction.colors(): Set<Color> {
        val pixels = captureToImage().toPixelMap()
        return (0 until pixels.width).flatMap { x -> (0 until pixels.height).map { y -> pixels[x, y] } }.toSet()
    }

    @Test
    fun noIndicationDrawsTheContentAndNoFeedbackWhilePressed() {
        // The pointer is still held down when the image is captured, so any press feedback would
        // add a second color to the set.
        rule.setContent {
            Box(
                Modifier.testTag("box").size(20.dp)
                    .clickable(remember { MutableInteractionSource() }, NoIndication) {}
                    .background(Color.Red)
            )
        }
        val box = rule.onNodeWithTag("box")
        box.performMouseInput { moveTo(center); press() }
        assertEquals(setOf(Color.Red), box.colors())
        // Releasing ends the press gesture that was started above.
        box.performMouseInput { release() }
    }

    @Test
    fun highlightOnHoverShowsOnlyWhileThePointerIsOver() {
        rule.setContent {
            // A black highlight at alpha 1 over a white background turns every pixel black while
            // the pointer hovers, which makes the color sets exact.
            Box(Modifier.testTag("box").size(20.dp).background(Color.White).highlightOnHover(color = Color.Black, alpha = 1f))
        }
        val box = rule.onNodeWithTag("box")
        assertEquals(setOf(Color.White), box.colors())
        box.performMouseInput { moveTo(center) }
        assertEquals(setOf(Color.Black), box.colors())
        // After exit() the white background alone must remain.
        box.performMouseInput { exit() }
        assertEquals(setOf(Color.White), box.colors())
    }
}
