/*
 * Renders the episode panel with eight episodes on a TV-sized screen and checks that focus lands
 * on the sixth, the current one, instead of the first.
 */
package com.brirotor.iptv.player

import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.brirotor.iptv.Episode
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Os painéis do player na TV. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class PaineisPlayerTest {
    @get:Rule val regra = createComposeRule()

    @Test
    fun episodiosFocaOEpisodioAtualMesmoLongeDoPrimeiro() {
        val eps = (1..8).map { Episode("$it", "Episódio $it", "http://tv.example/$it.mp4", num = "$it") }
        regra.setContent { PainelEpisodios("1", eps, "6", true, emptyMap(), {}, {}) }
        // Advancing the virtual clock lets the pending focus request run before the assertion.
        regra.mainClock.advanceTimeBy(200)
        regra.onNodeWithText("E6  Episódio 6").assertIsFocused()
    }
}
