/*
 * Unit tests of the pure update rules: checking a downloaded file, deciding whether to download,
 * when to show the popup or install unasked, and how MaisTarde postpones.
 */
package com.brirotor.iptv.atualizacao

import com.brirotor.iptv.painel.VersaoApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RegrasAtualizacaoTest {
    /**
     * Every expected value matches its downloaded one: size 10, hash "ab" against "AB" so case is
     * ignored, the package, code 14 against 14L, and two signature sets that share c1.
     */
    private val ok = Conferencia(10, 10, "ab", "AB", "com.brirotor.iptv", "com.brirotor.iptv", 14, 14L, setOf("c1"), setOf("c0", "c1"))
    private val v = VersaoNova(14, "2.0.12", 10, emptyList())

    @Test
    fun conferenciaRecusaQualquerDivergencia() {
        // conferir gives null when all matches and a non-null value otherwise; each copy below
        // changes a single field.
        assertNull(RegrasAtualizacao.conferir(ok))
        listOf(
            ok.copy(tamanhoBaixado = 11), ok.copy(shaBaixado = "ac"), ok.copy(pacoteDoArquivo = null),
            ok.copy(codigoDoArquivo = 15L), ok.copy(assinaturasDoArquivo = setOf("c2")), ok.copy(assinaturasInstaladas = emptySet()),
        ).forEach { assertTrue(it.toString(), RegrasAtualizacao.conferir(it) != null) }
    }

    @Test
    fun baixaSoVersaoMaiorENaoRecusada() {
        val publicada = VersaoApp(14, "2.0.12", 10, "ab", "http://x/a.apk", emptyList())
        // Arguments are the published version, the installed code and the last rejected pair of
        // code and hash: 14 over 13 downloads, 14 over 14 does not.
        assertTrue(RegrasAtualizacao.deveBaixar(publicada, 13, null))
        assertFalse(RegrasAtualizacao.deveBaixar(publicada, 14, null))
        // A rejection of 14 with hash ab blocks it only while the published hash is still ab; a
        // new hash cd downloads again.
        assertFalse(RegrasAtualizacao.deveBaixar(publicada, 13, 14 to "ab"))
        assertTrue(RegrasAtualizacao.deveBaixar(publicada, 13, 14 to "cd"))
    }

    @Test
    fun popupEInstalacaoSozinha() {
        // The popup needs a Pronta state, the start screen and no postponement; a Baixando state
        // never shows it.
        assertTrue(RegrasAtualizacao.deveMostrarPopup(EstadoAtualizacao.Pronta(v), naInicio = true, adiado = false))
        assertFalse(RegrasAtualizacao.deveMostrarPopup(EstadoAtualizacao.Pronta(v), naInicio = true, adiado = true))
        assertFalse(RegrasAtualizacao.deveMostrarPopup(EstadoAtualizacao.Pronta(v), naInicio = false, adiado = false))
        assertFalse(RegrasAtualizacao.deveMostrarPopup(EstadoAtualizacao.Baixando(v, 0.5f), naInicio = true, adiado = false))
        // Installing unasked needs instalarJa and is held back while the player is open.
        assertTrue(RegrasAtualizacao.instalarSozinho(EstadoAtualizacao.Pronta(v, instalarJa = true), noPlayer = false))
        assertFalse(RegrasAtualizacao.instalarSozinho(EstadoAtualizacao.Pronta(v, instalarJa = true), noPlayer = true))
        assertTrue(RegrasAtualizacao.instalarAoVoltar(RegrasAtualizacao.marcaInstalar(v), v, podeInstalar = true))
        // instalarAoVoltar fires only when the mark left by marcaInstalar is for the same version
        // code, so a mark for 13 does not install 14.
        assertFalse(RegrasAtualizacao.instalarAoVoltar(RegrasAtualizacao.marcaInstalar(v.copy(codigo = 13)), v, podeInstalar = true))
    }

    @Test
    fun maisTardeValeAteOAppVoltarDoSegundoPlano() {
        val m = MaisTarde()
        m.adiar()
        // The first return to the foreground keeps the postponement; only a later one clears
        // adiado and returns true.
        assertFalse(m.voltouParaFrente(primeira = true))
        assertTrue(m.adiado.value)
        assertTrue(m.voltouParaFrente(primeira = false))
        assertFalse(m.adiado.value)
    }
}
