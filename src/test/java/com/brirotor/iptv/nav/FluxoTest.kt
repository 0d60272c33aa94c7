/*
 * Checks the routing decisions of Fluxo, which are pure functions of a Situacao snapshot (TV or
 * not, screen format, profile count, whether there is an account, whether the data came from the
 * account). The tests cover each decision point in turn: first opening, after connecting, after
 * the format choice, after an error, and going back. No UI or server is involved, so each
 * assertion is a direct input-to-route pair.
 */
package com.brirotor.iptv.nav

import com.brirotor.iptv.conta.Formato
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FluxoTest {
    /**
     * Defaults describe a phone in portrait with one profile and an account, so each case
     * overrides only the field it checks.
     */
    private fun s(ehTv: Boolean = false, formato: Formato? = Formato.EM_PE, perfis: Int = 1, conta: Boolean = true, daConta: Boolean = false) =
        Situacao(ehTv, formato, perfis, conta, daConta)

    @Test
    fun primeiraAberturaVaiParaEntrarEComContaParaConectando() {
        assertEquals(Rota.Entrar, Fluxo.inicial(s(conta = false)))
        assertEquals(Rota.Conectando, Fluxo.inicial(s(conta = true)))
    }

    @Test
    fun depoisDeConectarOCelularSemFormatoPedeOFormatoEATvNao() {
        assertEquals(Rota.Formato, Fluxo.aposConectar(s(formato = null)))
        assertEquals(Rota.Inicio, Fluxo.aposConectar(s(ehTv = true, formato = null)))
    }

    @Test
    fun depoisDoFormatoOsPerfisDecidemODestino() {
        // Zero profiles go to ComoComecar. One profile goes to Perfis only when daConta is set and
        // to Inicio otherwise. Two profiles go to Perfis.
        assertEquals(Rota.ComoComecar, Fluxo.aposFormato(s(perfis = 0, daConta = true)))
        assertEquals(Rota.Perfis, Fluxo.aposFormato(s(perfis = 1, daConta = true)))
        assertEquals(Rota.Inicio, Fluxo.aposFormato(s(perfis = 1)))
        assertEquals(Rota.Perfis, Fluxo.aposFormato(s(perfis = 2)))
    }

    @Test
    fun umErroFicaOuVoltaParaEntrar() {
        // Coming from the trial, the route stays on Conectando and the server's message is
        // replaced by the retry text.
        val teste = Fluxo.aposErro("Usuário ou senha incorretos.", temConta = false, veioDoTeste = true)
        assertEquals(Rota.Conectando, teste.rota)
        assertEquals("Não deu para liberar o teste agora. Toque em Tentar de novo.", teste.mensagem)
        assertEquals(DestinoErro(Rota.Conectando, "x"), Fluxo.aposErro("x", temConta = true, veioDoTeste = false))
        assertEquals(DestinoErro(Rota.Entrar, "x"), Fluxo.aposErro("x", temConta = false, veioDoTeste = false))
    }

    @Test
    fun voltarSegueARotaDeOrigem() {
        assertEquals(Rota.Perfis, Fluxo.voltar(Rota.NovoPerfil(Rota.Perfis)))
        assertEquals(Rota.Perfis, Fluxo.voltar(Rota.EditarPerfil("a")))
        assertEquals(Rota.ComoComecar, Fluxo.voltar(Rota.CriePerfil))
        assertNull(Fluxo.voltar(Rota.Inicio))
    }
}
