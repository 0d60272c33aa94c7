package com.brirotor.iptv.nav

import android.app.Application
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.MainActivity
import com.brirotor.iptv.conexao.Mensagens
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.Formato
import com.brirotor.iptv.conta.Perfis
import com.brirotor.iptv.conta.PrefsApp
import com.brirotor.iptv.conta.PrefsArmazem
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import revenda.PainelRevenda
import xtream.ServidorXtream

/** O app aberto pela MainActivity contra os substitutos do Xtream e do painel. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val host = "http://127.0.0.1:${xtream.iniciar()}"
    /**
     * The panel stub is given the Xtream host.
     */
    private val painel = PainelRevenda(File("stubs/revenda/painel.json"), host)
    /**
     * Set in init, before any activity launches, so the app talks to the local panel.
     */
    init { System.setProperty("brirotor.painel", "http://127.0.0.1:${painel.iniciar()}") }
    private val armazem = PrefsArmazem(ApplicationProvider.getApplicationContext<Application>())

    @get:Rule val regra = createEmptyComposeRule()

    @After fun parar() { xtream.parar(); painel.parar() }

    // O Robolectric esvazia a fila do looper principal entre os testes. Um despacho do
    // AndroidUiDispatcher que estivesse nela (um estado escrito no fim do teste anterior) se perde,
    // e o despachante fica dado como agendado para sempre: os estados escritos fora da composição
    // deixam de ser aplicados e o Compose não fica mais ocioso. Roda o que ficou parado.
    @Before fun soltarDespachante() {
        val despachante = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        // A private Compose field read by reflection. If it is renamed, getDeclaredField throws
        // NoSuchFieldException and every test fails here.
        val chamada = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback")
        chamada.isAccessible = true
        (chamada.get(despachante) as Runnable).run()
    }

    // A MainActivity compõe com o seu próprio Recomposer, que anda nos quadros do Choreographer:
    // o relógio do looper principal avança um quadro a cada volta.
    private fun esperar(alvo: SemanticsMatcher, semMesclar: Boolean = false) = regra.waitUntil(20_000) {
        // Without this step, frame callbacks never run and the tree never updates within the 20 s
        // limit.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        regra.onAllNodes(alvo, semMesclar).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Unmerged tree, so text inside a merged button or row is matched on its own node.
     */
    private fun esperarTexto(texto: String) = esperar(hasText(texto), semMesclar = true)

    /**
     * Matched by substring because the arrow is only part of the pill's label. The first clickable
     * match is used.
     */
    private fun tocarPilula(seta: String) =
        regra.onAllNodes(hasText(seta, substring = true) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)

    // O que se toca: um botão com o texto, ou um ícone com essa descrição.
    private fun tocar(texto: String) {
        val alvo = (hasText(texto) or hasContentDescription(texto)) and hasClickAction()
        esperar(alvo)
        // Pela ação de clique: a tela pequena do Robolectric deixa botões abaixo da dobra.
        regra.onAllNodes(alvo).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun entrar(senha: String) {
        esperarTexto("USUÁRIO")
        // Fields are taken by position: server, user, password. A new field ahead of them would
        // shift these.
        val campos = regra.onAllNodes(hasSetTextAction())
        campos[0].performTextReplacement(host)
        campos[1].performTextReplacement("demo")
        campos[2].performTextReplacement(senha)
        tocar("Entrar")
    }

    @Test
    fun primeiraEntradaAteOInicioEAsAbas() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Senha errada: fica no Entrar com a mensagem do código.
            entrar("errada")
            esperarTexto(Mensagens.LOGIN_RECUSADO)
            // A refused login saves no account.
            assertNull(PrefsApp(armazem).conta)
            entrar("demo123")
            // The format choice is shown on first entry and saved below as EM_PE.
            tocar("Em pé (vertical)")
            tocar("Continuar")
            tocar("Usar o perfil principal")
            esperarTexto("Novos filmes")
            assertEquals(Formato.EM_PE, PrefsApp(armazem).formato)
            // "Usar o perfil principal" leaves exactly one profile.
            assertEquals(1, Perfis(armazem).listar().size)
            tocar("Ao vivo")
            esperarTexto("Globo News")
            tocar("Voltar")
            tocar("Filmes")
            esperarTexto("A Fuga")
            tocar("Séries")
            esperarTexto("A Cidade")
            tocar("Ajustes")
            esperarTexto("Sair desta lista")
        }
    }

    @Test
    fun trocarDePerfilESairDaConta() {
        // With an account and format already saved, the app opens on the profile list.
        PrefsApp(armazem).apply { conta = Conta(host, "demo", "demo123", host); formato = Formato.EM_PE }
        Perfis(armazem).apply { criar("Ana", 0); criar("Beto", 1) }
        ActivityScenario.launch(MainActivity::class.java).use {
            tocar("Ana")
            esperarTexto("Novos filmes")
            assertEquals("Ana", Perfis(armazem).ativo()?.nome)
            tocar("Trocar perfil")
            tocar("Beto")
            esperarTexto("Novos filmes")
            assertEquals("Beto", Perfis(armazem).ativo()?.nome)
            tocar("Ajustes")
            tocar("Sair desta lista")
            tocar("Sair da lista")
            esperarTexto("USUÁRIO")
            assertNull(PrefsApp(armazem).conta)
        }
    }

    @Test
    fun aoVivoDaContaXtream() {
        PrefsApp(armazem).apply { conta = Conta(host, "demo", "demo123", host); formato = Formato.EM_PE }
        Perfis(armazem).criar("Ana", 0)
        // Starts locked so the adult category asks for the code.
        AdultGate.unlocked = false
        ActivityScenario.launch(MainActivity::class.java).use { cena ->
            tocar("Ao vivo")
            // O canal com o número e o programa de agora, vindo do guia do servidor.
            esperar(hasText("2") and hasText("CNN Brasil") and hasText("CNN Agora"))
            tocar("CNN Brasil")
            esperarTexto("A seguir")
            // Sem decodificador aqui, o player ao vivo cai no aviso de erro.
            tocar("Tela cheia")
            esperarTexto("Canal fora do ar")
            // Back from full screen to the channel list.
            cena.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            tocar("Trocar categoria")
            esperar(hasText("Todos") and hasText("5 canais"))
            esperar(hasText("Notícias") and hasText("2 canais"))
            tocar("Buscar")
            // The search field is the first text field on screen.
            regra.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("sport")
            esperarTexto("SporTV")
            tocar("Trocar categoria")
            // The adult category sits below the fold and has to be scrolled into view.
            regra.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("🔒 Adultos +18"))
            tocar("🔒 Adultos +18")
            esperarTexto("Conteúdo adulto")
            // Typed into the first text field, the code prompt.
            regra.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("0000")
            tocar("Liberar")
            esperarTexto("Canal Adulto")
            tocar("Guia do dia")
            esperarTexto("Guia de programação")
            // A janela seguinte do guia já não tem o programa no ar; a anterior volta a ele.
            esperarTexto("No ar")
            tocarPilula(" ›")
            // Polled like esperar, waiting for "No ar" to leave the unmerged tree.
            regra.waitUntil(20_000) {
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
                regra.onAllNodes(hasText("No ar"), true).fetchSemanticsNodes().isEmpty()
            }
            tocarPilula("‹ ")
            esperarTexto("No ar")
        }
        // Num instantâneo próprio: uma escrita solta no global deixaria o próximo teste sem ficar ocioso.
        Snapshot.withMutableSnapshot { AdultGate.unlocked = false }
    }

    @Test
    fun buscaEBuscasRecentes() {
        PrefsApp(armazem).apply { conta = Conta(host, "demo", "demo123", host); formato = Formato.EM_PE }
        Perfis(armazem).criar("Ana", 0)
        ActivityScenario.launch(MainActivity::class.java).use { cena ->
            tocar("Buscar")
            regra.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("fuga")
            esperarTexto("A Fuga")
            // Com o campo vazio, a busca feita fica nas recentes do perfil; um toque busca de novo.
            regra.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("")
            esperarTexto("BUSCAS RECENTES")
            tocar("fuga")
            esperarTexto("A Fuga")
            // Sai da busca: o campo com foco que ficasse na tela deixaria o próximo teste sem ficar ocioso.
            cena.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            esperarTexto("Novos filmes")
        }
    }

    @Test
    fun contaVencidaMostraARenovacao() {
        PrefsApp(armazem).apply { conta = Conta(host, "vencido", "vencido123", host); formato = Formato.EM_PE }
        Perfis(armazem).criar("Ana", 0)
        ActivityScenario.launch(MainActivity::class.java).use {
            // A conta salva já venceu: a conferência leva ao aviso de lista vencida.
            esperarTexto("Já renovei")
        }
    }
}
