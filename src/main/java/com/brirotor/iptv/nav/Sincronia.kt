package com.brirotor.iptv.nav

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.provider.Settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.PrefsApp
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.dados.ArmazemSync
import com.brirotor.iptv.dados.CodigoConta
import com.brirotor.iptv.dados.ContaSync
import com.brirotor.iptv.dados.DiarioSync
import com.brirotor.iptv.dados.LojasDoAparelho
import com.brirotor.iptv.dados.RelogioSync
import com.brirotor.iptv.dados.Sincronizador
import com.brirotor.iptv.painel.SyncHttp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Sincronização dos perfis do aparelho com o painel.
 *
 * Tudo roda em segundo plano, no [escopo]; o [Sincronizador] faz o trabalho
 * de cada ciclo.
 */
object Sincronia {

    /**
     * Ten minutes: 10 × 60 × 1000 = 600 000 ms.
     */
    const val INTERVALO_MS = 10 * 60 * 1000L
    const val ESPERA_ENTRADA_MS = 6_000L

    /** Sobe a cada ciclo em que os perfis mudaram. */
    val mudancas: MutableIntState = mutableIntStateOf(0)

    /** Nome fixo de teste; vazio → desligado. */
    private fun slugFixo(): String? = "".ifBlank { null }

    /** O que os ciclos de sincronia devolveram, juntado, chave → conteúdo.
     *  Vive enquanto o processo vive; zera ao entrar e ao sair. */
    val juntados = HashMap<String, String>()

    private var sincronizador: Sincronizador? = null
    @SuppressLint("StaticFieldLeak")
    private var armazem: ArmazemSync? = null
    @SuppressLint("StaticFieldLeak")
    private var lojasDoAparelho: LojasDoAparelho? = null
    private var contaAtual: ContaSync? = null

    /** As lojas do aparelho, criadas uma vez só. */
    fun lojas(ctx: Context): LojasDoAparelho =
        lojasDoAparelho ?: LojasDoAparelho(ctx).also { lojasDoAparelho = it }

    private fun armazem(ctx: Context): ArmazemSync =
        armazem ?: ArmazemSync(ctx.applicationContext).also { armazem = it }

    /**
     * Built once and cached; later calls ignore ctx, so the armazém and lojas it holds are the
     * ones from the first call.
     */
    fun de(ctx: Context): Sincronizador {
        sincronizador?.let { return it }
        val app = ctx.applicationContext
        val arm = armazem(app)
        val relogio = RelogioSync(
            arm,
            parede = { System.currentTimeMillis() },
            monotonico = { SystemClock.elapsedRealtime() },
            boot = {
                Settings.Global.getInt(
                    app.contentResolver, Settings.Global.BOOT_COUNT, 0,
                ).toLong()
            },
        )
        val s = Sincronizador(
            fonte = SyncHttp("https://painel.example"),
            lojas = lojas(app),
            diario = DiarioSync(arm),
            relogio = relogio,
        )
        sincronizador = s
        return s
    }

    /** A conta atual, se ela sincroniza e ainda há conta salva nas prefs. */
    fun conta(ctx: Context): ContaSync? {
        // Returns null after sair, before entrar, or when the saved account in prefs is gone, so
        // pedir does nothing in those cases.
        val atual = contaAtual ?: return null
        if (!atual.sincroniza) return null
        return if (PrefsApp(PrefsArmazem(ctx)).conta != null) atual else null
    }

    /**
     * Entra na conta e, se o aparelho ainda não tem perfis, espera o 1º ciclo
     * (até [ESPERA_ENTRADA_MS]). Devolve true se há perfis depois da espera.
     * Sem código: false e segue local.
     */
    suspend fun entrar(ctx: Context, conta: Conta): Boolean {
        // A pending request from an earlier session would otherwise run against the new account
        // and merge its results into the freshly cleared juntados.
        pedido?.cancel()
        juntados.clear()
        val arm = armazem(ctx)
        val c = withContext(Dispatchers.IO) {
            // carrega o armazém ANTES do `de()`
            arm.carregar()
            CodigoConta.de(conta, slugFixo())
        } ?: return false
        contaAtual = c
        val s = de(ctx)
        s.entrar(c) // mesmo sem sync
        if (!c.sincroniza) return false // não entra no loop de puxe
        val lojas = lojas(ctx)
        // Já há perfis no aparelho: pede um ciclo já, sem esperar.
        if (lojas.perfis().isNotEmpty()) {
            // Zero delay because the user is not waiting on this cycle; it runs in the background
            // while entry returns at once.
            pedir(ctx, null, 0L)
            return false
        }
        // Waits at most ESPERA_ENTRADA_MS for the first cycle; on timeout the cycle is cancelled
        // and the result depends only on whether profiles arrived meanwhile.
        withTimeoutOrNull(ESPERA_ENTRADA_MS) { s.sincronizar(c, aberto = null) }
        return lojas.perfis().isNotEmpty()
    }

    /**
     * Um puxe/empurre em segundo plano, [esperaMs] depois de ser pedido.
     * Cada pedido cancela o anterior, JUNTA o que volta no [juntados] e pede
     * redesenho quando os perfis mudaram. [perfilNaTela] vai pro sincronizador
     * como o perfil aberto. No fim, confere o logo.
     */
    fun pedir(ctx: Context, perfilNaTela: String?, esperaMs: Long = 2_000L) {
        val c = conta(ctx) ?: return
        val s = de(ctx)
        pedido?.cancel()
        // MainScope runs on the main thread, so juntados and mudancas are only touched there after
        // sincronizar returns, with no locking.
        pedido = escopo.launch {
            delay(esperaMs)
            val r = s.sincronizar(c, aberto = perfilNaTela)
            juntados.putAll(r.juntados)
            // Bumping this state makes Compose readers recompose; the value itself carries no
            // meaning beyond changing.
            if (r.perfisMudaram) mudancas.intValue++
            Presenca.conferirLogo()
        }
    }

    /** Logout: cancela o pedido, esquece a conta e sai do sincronizador. */
    fun sair(ctx: Context) {
        pedido?.cancel()
        juntados.clear()
        contaAtual = null
        // Calling de here creates the sincronizador if it never existed, so logout always has one
        // to leave.
        de(ctx).sair()
    }

    private var pedido: Job? = null

    /** Escopo dos pedidos em segundo plano. */
    private val escopo = MainScope()
}
