package com.brirotor.iptv.conexao

import com.brirotor.iptv.painel.PainelFonte
import com.brirotor.iptv.painel.RespostaConfig
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Orquestrador da tela de conexão.
 *
 * Sequência de uso:
 *  1. Consulta o painel uma única vez pelo código do provedor.
 *  2. Disputa os hosts DNS do provedor; o primeiro que o servidor aceita vence.
 *  Sem conexão com o painel, tenta apenas o host salvo.
 */
class Conector(
    private val painel: PainelFonte,
    private val xtream: XtreamFonte,
    /** Espera máxima por host na disputa. */
    private val tempoPorDnsMs: Long = 8_000,
) {
    suspend fun conectar(
        provedor: String,
        usuario: String,
        senha: String,
        /** Servidor guardado, usado quando o painel está sem conexão. */
        hostSalvo: String? = null,
    ): Resultado {
        val provedorLimpo = provedor.trim()
        val usuarioLimpo = usuario.trim()
        if (usuarioLimpo.isEmpty() || senha.isEmpty()) {
            return Resultado.Erro("Digite o usuário e a senha.")
        }
        if (provedorLimpo.isEmpty()) return Resultado.Erro("Digite o código do provedor.")

        // Teste direto: a entrada já é um endereço http(s) — roteia só ele, sem
        // painel nem config.
        if (provedorLimpo.startsWith("http://", ignoreCase = true) ||
            provedorLimpo.startsWith("https://", ignoreCase = true)
        ) {
            val host = provedorLimpo.trimEnd('/')
            val disputa = disputar(listOf(host), usuarioLimpo, senha) { it }
            return disputa.vencedor?.let { Resultado.Ok(it, null, null, null) } ?: disputa.erro()
        }

        val codigo = provedorLimpo.lowercase()
        if (!SLUG.matches(codigo)) {
            return Resultado.Erro("Provedor não encontrado. Confira o código com o seu revendedor.")
        }

        val cfg = when (val r = painel.consultar(codigo)) {
            is RespostaConfig.Ok -> r.cfg
            RespostaConfig.NaoEncontrado ->
                return Resultado.Erro("Provedor não encontrado. Confira o código com o seu revendedor.")
            RespostaConfig.SemConexao -> return semPainel(codigo, usuarioLimpo, senha, hostSalvo)
        }

        // Camada 0: cliente desativado no painel encerra antes da rede.
        if (!cfg.ativo) {
            return Resultado.Erro(
                cfg.mensagem?.takeUnless { it.isBlank() }
                    ?: "Este provedor está desativado. Fale com o seu revendedor.",
            )
        }
        // Sem hosts cadastrados não há o que disputar.
        val hosts = cfg.dns
        if (hosts.isEmpty()) {
            return Resultado.Erro("Este provedor ainda não tem servidor cadastrado. Fale com o seu revendedor.")
        }

        // Camada 2: disputa única pelo servidor.
        val disputa = disputar(hosts, usuarioLimpo, senha) { it.url.trimEnd('/') }

        // Camada 3: erro por modo — um host que responda já é suficiente para
        // distinguir credencial errada de problema de rede.
        val vencedor = disputa.vencedor ?: return disputa.erro()
        return Resultado.Ok(vencedor.url.trimEnd('/'), codigo, vencedor.id, cfg)
    }

    /**
     * Caminho SEM painel: tenta só o [hostSalvo]; sem ele, sobra o erro de conexão.
     */
    private suspend fun semPainel(
        codigo: String,
        usuario: String,
        senha: String,
        hostSalvo: String?,
    ): Resultado {
        val host = hostSalvo?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }
            ?: return Resultado.Erro("Sem conexão. Confira a internet e tente de novo.")
        val disputa = disputar(listOf(host), usuario, senha) { it }
        return disputa.vencedor
            ?.let { Resultado.Ok(it, codigo, null, null, painelFora = true) }
            ?: disputa.erroComPainelFora()
    }

    /** Resultado da disputa: o vencedor e se algum host foi alcançado. */
    private class Disputa<T>(
        val vencedor: T?,
        private val algumRespondeu: Boolean,
    ) {
        fun erro() = Resultado.Erro(
            if (algumRespondeu) "Usuário ou senha incorretos."
            else "Sem conexão. Confira a internet e tente de novo.",
        )

        fun erroComPainelFora() = Resultado.Erro(
            if (algumRespondeu) "Não deu para entrar com os dados guardados agora. Toque em Tentar de novo ou entre com outra conta."
            else "Sem conexão. Confira a internet e tente de novo.",
        )
    }

    /**
     * Camada 2 do fluxo: devolve o primeiro de [itens] cujo host o servidor Xtream
     * aceita, com [tempoPorDnsMs] de espera por item. Qualquer resposta além de
     * SEM_RESPOSTA marca que algum host respondeu. Vencedor null = nada passou;
     * erro() então classifica credencial errada ou sem conexão.
     */
    private suspend fun <T> disputar(
        itens: List<T>,
        usuario: String,
        senha: String,
        host: (T) -> String,
    ): Disputa<T> {
        val respondeu = AtomicBoolean(false)
        val vencedor = primeiraQueAceita(itens, tempoPorDnsMs) { item ->
            val status = xtream.responde(host(item), usuario, senha)
            if (status != Resposta.SEM_RESPOSTA) respondeu.set(true)
            status == Resposta.ACEITO
        }
        return Disputa(vencedor, respondeu.get())
    }

    private companion object {
        private val SLUG = Regex("")
    }
}

/**
 * Dispara uma tentativa de conexão para cada item na MESMA hora e devolve o primeiro
 * item cuja tentativa confirmar, ou null se nenhuma confirmou.
 *
 * Cada tentativa tem seu próprio prazo ([tempoMs]). Tentativas que recusam, estouram
 * o prazo ou dão erro contam como "não confirmou" — não travam a corrida.
 * Quando uma confirma, as que ainda tentavam são canceladas.
 */
suspend fun <T> primeiraQueAceita(
    itens: List<T>,
    tempoMs: Long,
    tenta: suspend (T) -> Boolean
): T? = coroutineScope {
    // An empty list returns null right away and starts no attempts.
    if (itens.isEmpty()) return@coroutineScope null

    val aceito = CompletableDeferred<T?>()

    val trabalhos = itens.map { item ->
        launch {
            val confirmou = withTimeoutOrNull(tempoMs) {
                try {
                    tenta(item)
                } catch (e: TimeoutCancellationException) {
                    // TimeoutCancellationException is a subclass of CancellationException, so it
                    // has to be caught first. Otherwise a plain timeout would fail the Deferred.
                    throw e // deixa o prazo do withTimeoutOrNull agir
                } catch (e: CancellationException) {
                    // Repassa a cancelação ao Deferred antes de relançar.
                    aceito.completeExceptionally(e)
                    throw e
                } catch (e: Exception) {
                    false // erro numa tentativa não derruba a corrida
                }
            } ?: false
            // complete only takes effect the first time, so later confirmations are ignored and
            // the earliest one wins.
            if (confirmou) aceito.complete(item)
        }
    }

    // Quando todas terminarem sem ninguém confirmar, aceito completa com null
    launch {
        trabalhos.joinAll()
        // If someone already confirmed, this complete does nothing.
        aceito.complete(null)
    }

    val vencedor = aceito.await()
    // coroutineScope still waits for the cancelled attempts to finish before it returns.
    trabalhos.forEach { it.cancel() } // quem ainda tentava não precisa mais
    vencedor
}
