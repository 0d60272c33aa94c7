/*
 * Checks TemaV2 in two ways. At text scale P150, 20.sp measures 1.5 times what it measures outside
 * the theme, while semEscala undoes the scaling. Passing largura = 1280 gives content a maximum
 * width of 1280 dp and sets LocalTv.
 */
package com.brirotor.iptv.tema

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.telas.pecas.semEscala
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TemaV2Test {
    @get:Rule val regra = createComposeRule()

    @Test
    fun aEscalaDoUsuarioAumentaOTextoESemEscalaDesfaz() {
        var fora = 0f; var dentro = 0f; var fixo = 0f
        regra.setContent {
            // Measured outside TemaV2 with the test's own density, as the baseline for both
            // comparisons.
            fora = with(LocalDensity.current) { 20.sp.toPx() }
            TemaV2(EscalaTexto.P150) {
                with(LocalDensity.current) { dentro = 20.sp.toPx(); fixo = 20.sp.semEscala().toPx() }
            }
        }
        regra.waitForIdle()
        assertEquals(fora * 1.5f, dentro, 0.01f)
        // semEscala brings the size back to the unscaled baseline.
        assertEquals(fora, fixo, 0.01f)
    }

    @Test
    fun naTvOLayoutTemLarguraFixaDe1280() {
        var largura = 0f; var tv = false
        regra.setContent {
            TemaV2(EscalaTexto.P100, largura = 1280) {
                // maxWidth.value is in dp. The assertion's 0.5 tolerance allows for rounding.
                BoxWithConstraints { largura = maxWidth.value; tv = LocalTv.current }
            }
        }
        regra.waitForIdle()
        assertEquals(1280f, largura, 0.5f)
        assertTrue(tv)
    }
}
