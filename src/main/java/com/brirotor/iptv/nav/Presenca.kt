package com.brirotor.iptv.nav

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import com.brirotor.iptv.Store
import com.brirotor.iptv.dados.ContaSync
import com.brirotor.iptv.dados.ListaPresenca
import com.brirotor.iptv.dados.RespostaPresenca
import com.brirotor.iptv.dados.TipoAparelho
import com.brirotor.iptv.painel.PresencaHttp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Cliente da presença remota: olha a conta do aparelho (via [Sincronia.conta]) e chama o painel
 * pra registrar, renovar ou liberar o perfil em uso pelo aparelho.
 *
 * Fail-open: sem conta vinculada não bloqueia ninguém; erros de rede voltam como falha (ou null
 * na [lista]) pro chamador decidir.
 *
 * Os "disparar e esquecer" ficam num escopo próprio pra não depender da vida da composição.
 */
object Presenca {

    private const val URL_PAINEL = "https://painel.example"

    /**
     * MainScope is never cancelled, so a "sair" request launched here keeps running after the
     * screen that asked for it is gone.
     */
    private val escopo = MainScope()

    /** Contador de pedidos de conferir a presença agora; sobe a cada [conferirLogo]. */
    val pedidos = mutableIntStateOf(0)

    // Cache do cliente HTTP do painel. Construído uma vez e reaproveitado.
    private var http: com.brirotor.iptv.painel.PresencaHttp? = null
    /**
     * The client is created lazily on first use and reused afterwards, always with the same
     * URL_PAINEL.
     */
    private fun http(): com.brirotor.iptv.painel.PresencaHttp =
        http ?: com.brirotor.iptv.painel.PresencaHttp(URL_PAINEL).also { http = it }

    // O id do aparelho e o tipo são resolvidos uma vez e ficam fixos pro processo.
    private var aparelho: String? = null
    private var tipo: TipoAparelho? = null

    /** Perfil cuja entrada já foi registrada no painel. Consumido na primeira leitura. */
    private var entradaFeita: String? = null

    /** Pede uma nova conferência da presença. */
    fun conferirLogo() { pedidos.intValue = pedidos.intValue + 1 }

    /** Marca que a entrada de [perfil] foi registrada no painel. */
    fun marcarEntrada(perfil: String) { entradaFeita = perfil }

    /** True se a entrada desse perfil já foi registrada — e consome o sinal. */
    fun consumirEntrada(perfil: String): Boolean = (entradaFeita == perfil).also { entradaFeita = null }

    /**
     * The id is uppercased once and cached, so every request in the process sends the same value
     * even if the stored id changes later.
     */
    private fun aparelho(ctx: Context): String =
        aparelho ?: Store.deviceMac(ctx).uppercase().also { aparelho = it }
    private fun tipo(ctx: Context): TipoAparelho =
        tipo ?: TipoAparelho.de(Aparelho.ehTv(ctx)).also { tipo = it }

    /**
     * Tenta entrar no perfil [perfil]. Devolve a resposta do painel, ou sucesso com null se o
     * aparelho não tem conta vinculada.
     *
     * @param conta por padrão lida via [Sincronia.conta].
     */
    suspend fun entrar(
        ctx: Context,
        perfil: String,
        forcar: Boolean = false,
        conta: ContaSync? = Sincronia.conta(ctx),
    ): Result<RespostaPresenca?> = chamar(ctx, conta, perfil, "entrar", forcar)

    /** Renova a presença do perfil (heartbeat). A cadência é responsabilidade do chamador. */
    suspend fun manter(
        ctx: Context,
        conta: ContaSync?,
        perfil: String,
    ): Result<RespostaPresenca?> = chamar(ctx, conta, perfil, "renovar", false)

    /** Libera a vaga do perfil (disparar e esquecer). */
    fun sair(ctx: Context, conta: ContaSync?, perfil: String) {
        if (conta == null) return
        // The application context is taken before launching so that the coroutine in escopo never
        // holds an Activity context that may outlive its screen.
        val app = ctx.applicationContext
        // The device id and type are resolved here on the caller's thread, so the launched block
        // only does the HTTP call.
        val ap = aparelho(app)
        val tp = tipo(app)
        escopo.launch {
            // falhas são ignoradas
            runCatching { http().presenca(conta.slug, conta.codigo, perfil, ap, tp, "sair") }
        }
    }

    private suspend fun chamar(
        ctx: Context,
        conta: ContaSync?,
        perfil: String,
        acao: String,
        forcar: Boolean,
    ): Result<RespostaPresenca?> {
        // With no linked account the result is a success with null, so callers must treat null as
        // "free" and not as an error.
        if (conta == null) return Result.success(null) // sem conta vinculada => livre (fail-open)
        // a cancelação não pode ser engolida: é relançada pro chamador
        return try {
            Result.success(http().presenca(conta.slug, conta.codigo, perfil, aparelho(ctx), tipo(ctx), acao, forcar))
        } catch (c: CancellationException) {
            // CancellationException is rethrown before the generic catch so that a cancelled
            // coroutine stops instead of being reported to the caller as an ordinary failure.
            throw c
        } catch (e: Exception) {
            Result.failure(e) // quem decide o que fazer com a falha é o chamador
        }
    }

    /** Lê a lista de presença da conta no painel. Sem conta ou com erro devolve null. */
    suspend fun lista(ctx: Context): ListaPresenca? {
        val conta = Sincronia.conta(ctx) ?: return null
        // Any failure, including a missing account, yields null, so callers cannot tell "no
        // account" apart from a network error.
        return try { http().lista(conta.slug, conta.codigo, aparelho(ctx)) }
            catch (c: CancellationException) { throw c } catch (e: Exception) { null }
    }
}
