package com.brirotor.iptv.dados

import android.util.Log
import com.brirotor.iptv.painel.FonteSync
import com.brirotor.iptv.painel.ItemRemoto
import com.brirotor.iptv.painel.LoteSync
import com.brirotor.iptv.painel.PerfilRemoto
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * O motor do sync: puxa do painel, pelo FonteSync, o que mudou em outro
 * aparelho e envia o que mudou aqui, guardando nas lojas e no diário.
 *
 * entrar() troca o dono dos dados e devolve a decisão; sincronizar() roda um
 * ciclo e diz se os perfis mudaram. As duas mexem no mesmo diário e se
 * encontram no mesmo mutex, então uma troca de conta não morre no meio de um ciclo.
 */
class Sincronizador(
    private val fonte: FonteSync,
    private val lojas: LojasSync,
    internal val diario: DiarioSync,
    private val relogio: RelogioSync,
) {
    internal var geracao: Int = 0

    private val trava = Mutex()

    var disponivel: Boolean = true
        private set

    /** Troca a conta e diz se os dados locais continuam valendo. */
    suspend fun entrar(conta: ContaSync): Decisao = trava.withLock {
        // Uma entrada fecha o parênteses: qualquer ciclo que estivesse de fora
        // por estar fora do ar fica elegível de novo.
        disponivel = true
        val anterior = diario.dono
        // Primeira vez neste aparelho, com conta que não sincroniza: os locais
        // ficam como estão.
        if (anterior == null && !conta.sincroniza) return@withLock Decisao.Semear
        // Quem entra deixa de ser a conta anterior a renovar.
        if (diario.anterior == conta.codigo) diario.anterior = null
        // recente() is computed before dono is replaced, so it uses the ultimaSync of the account
        // that was there.
        val decisao = CodigoConta.decidir(anterior, conta, recente())
        when (decisao) {
            is Decisao.Troca -> {
                // A conta antiga, se sincroniza, ganha uma última tentativa antes da limpeza
                if (decisao.antiga.sincroniza) tentar(EnviarContaAntiga(this, decisao))
                // Limpa as lojas e o diario
                val ids = lojas.perfis().map { it.id }
                // The list is emptied first and each profile is deleted afterwards; the ids were
                // captured before, because perfis() is already empty after this line.
                lojas.gravarPerfis(emptyList(), emptyMap())
                ids.forEach { lojas.apagarPerfil(it) }
                diario.esquecerLocal()
                diario.anterior = null
                diario.ultimaSync = 0L
            }

            is Decisao.Renovacao ->
                // Guarda o código anterior, se ainda não houver um
                if (diario.anterior == null) diario.anterior = decisao.anterior

            Decisao.Semear, Decisao.Mesma -> Unit
        }
        // The new owner is written in every branch, including Troca after the cleanup, so the next
        // sincronizar() sees the code that matches.
        diario.dono = conta
        decisao
    }

    suspend fun sincronizar(conta: ContaSync, aberto: String?): Ciclo = trava.withLock {
        // A cycle only runs for the current owner of the journal; a call for another account
        // returns (false, false) without going to the server.
        if (!disponivel || !conta.sincroniza || diario.dono?.codigo != conta.codigo)
            return@withLock Ciclo(false, false)
        // Copy of the generation at the start; puxarTudo and enviar compare it with the current
        // value after each await.
        val geracao = this.geracao
        val perfisAntes = lojas.perfis()
        val juntados = mutableMapOf<String, String>()
        val ok = tentar(RodadaSincronizacao(this, aberto, conta, juntados, geracao))
        // ultimaSync only moves forward if the cycle finished, the server stayed reachable and no
        // logout happened in between; otherwise recente() keeps judging by the old time.
        if (ok && disponivel && geracao == this.geracao)
            diario.ultimaSync = relogio.agora()
        // Changed profiles are detected by comparing the store list before and after, even when
        // the cycle failed partway.
        Ciclo(ok && disponivel, lojas.perfis() != perfisAntes, juntados)
    }

    fun notarItens(perfilId: String, base: Boolean = false) {
        val conta = diario.dono
        if (conta == null || !conta.sincroniza) return
        // Only profiles known to the journal and not deleted are noted; an unknown id is ignored.
        if (diario.perfis().none { it.id == perfilId && !it.apagado }) return
        // O primeiro toque reconhece o que já está salvo como base.
        val primeira = !diario.anotado(perfilId)
        val antes = diario.itens(perfilId)
        val depois = MesclaSync.notarItens(
            antes,
            lojas.itens(perfilId),
            relogio.agora(),
            MAX_FIM,
            { k, v -> lojas.visto(perfilId, k, v) },
            base || primeira,
        )
        // The first touch is saved even with no change, so anotado() becomes true and the next
        // call no longer treats it as the base.
        if (depois != antes || primeira) diario.gravarItens(perfilId, depois)
    }

    /** Desconecta: só esquece o local. */
    fun sair() {
        geracao++
        diario.esquecerLocal()
    }

    private fun recente(): Boolean {
        val ultimaSync = diario.ultimaSync
        // 0 means no sync ever happened and counts as recent. Example: 59 days since the last one,
        // which is at most RENOVACAO_MS, is recent; 61 days is not.
        return ultimaSync == 0L || relogio.agora() - ultimaSync <= RENOVACAO_MS
    }

    /**
     * Atualiza os perfis do diário a partir das lojas e apaga os itens dos
     * perfis que deixaram de existir.
     */
    internal fun notarPerfis() {
        val antes = diario.perfis()
        val depois = MesclaSync.notarPerfis(antes, lojas.perfis(), relogio.agora())
        if (depois == antes) return
        val vivos = depois.filter { !it.apagado }.mapTo(HashSet()) { it.id }
        // Items are deleted only for profiles that were alive before and are dead or gone now;
        // profiles already deleted were cleaned up before.
        antes.filter { !it.apagado && it.id !in vivos }.forEach { diario.apagarItens(it.id) }
        diario.gravarPerfis(depois)
    }

    internal suspend fun puxarTudo(
        conta: ContaSync,
        juntados: MutableMap<String, String>,
        geracao: Int,
    ) {
        var paginas = 0
        // Resposta completa na primeira página: o diário pode conferir, no fim,
        // o que ainda existe lá.
        var completo = false
        // The cursor from before the pull is kept so that a failed complete pull can go back to
        // it; reconciliar only holds if every page of that answer was applied.
        val inicioCursor = diario.cursor
        val itensVistos = HashMap<String, MutableSet<String>>()
        try {
            var resposta = fonte.puxar(conta.slug, conta.codigo, diario.cursor)
            while (true) {
                // Checked once per page, not just at the start: sair() can bump geracao between
                // two awaits, and a page that arrives after that must not touch the journal of the
                // new owner.
                if (geracao != this.geracao) throw Saiu() // a conta mudou no meio: a resposta é de outra
                resposta ?: run {
                    disponivel = false
                    return
                }
                // Only the first page says whether the answer is complete; later pages do not
                // change the flag.
                if (paginas == 0) completo = resposta.completo
                relogio.acertar(resposta.agora)
                aplicarPerfis(resposta.perfis, emptyMap(), resposta.existe, juntados)
                if (completo) {
                    resposta.itens.forEach { itensVistos.getOrPut(it.perfil) { HashSet() }.add(it.chave) }
                }
                aplicarItens(resposta.itens)
                diario.cursor = resposta.cursor
                if (!resposta.mais) break
                // Hitting the page limit returns without reconciliar, so a complete pull that is
                // cut short never deletes what it did not get to see.
                if (++paginas >= MAX_PAGINAS) return
                resposta = fonte.puxar(conta.slug, conta.codigo, diario.cursor)
            }
            // Runs only after the last page (mais false); the sets collected across all pages are
            // the full picture of what exists on the server.
            if (completo) reconciliar(itensVistos)
        } catch (e: Exception) {
            // Falha no meio de uma puxada completa devolve o cursor ao início.
            if (completo && geracao == this.geracao) diario.cursor = inicioCursor
            throw e
        }
    }

    /** Uma puxada completa serve de atestado: o que o diário lembra, e o
     *  servidor não mandou, não existe mais lá e sai também das lojas. */
    private fun reconciliar(vistos: Map<String, Set<String>>) {
        diario.perfis().filter { !it.apagado && it.conhecido }.forEach { perfil ->
            val antes = diario.itens(perfil.id)
            val pendentes = vistos[perfil.id] ?: emptySet()
            val plano = MesclaSync.reconciliar(antes, pendentes)
            // Same size means reconciliation removed nothing, so neither the stores nor the
            // journal are written.
            if (plano.diario.size == antes.size) return@forEach
            val tirar = plano.tirar
            if (tirar.isNotEmpty()) lojas.aplicar(perfil.id, emptyMap(), tirar, emptyMap())
            diario.gravarItens(perfil.id, plano.diario)
        }
    }

    internal suspend fun enviar(
        conta: ContaSync,
        juntados: MutableMap<String, String>,
        geracao: Int,
    ) {
        repeat(MAX_ENVIOS) {
            val perfis = diario.perfis()
                .filter { it.pendente }
                .sortedWith(OrdemApagadosPrimeiro<RegistroPerfil>()) // ordem decrescente, um lote por envio
                .take(LOTE_PERFIS)
            val itens = diario.perfis()
                .filter { !it.apagado }
                .asSequence()
                .flatMap { p -> diario.itens(p.id).values.asSequence().filter { it.pendente }.map { it.remoto(p.id) } }
                .take(LOTE_ITENS)
                .toList()
            val anterior = diario.anterior
            // With no pending profile, no pending item and no previous code to hand over, the loop
            // ends before using up MAX_ENVIOS.
            if (perfis.isEmpty() && itens.isEmpty() && anterior == null) return
            val lote = LoteSync(conta.codigo, anterior, perfis.map { it.remoto() }, itens)
            val pre = fonte.enviar(conta.slug, lote)
            // Checked before the null from the server is looked at: an answer that arrives after
            // sair() is thrown away even if it is empty.
            if (geracao != this.geracao) throw Saiu()
            pre ?: run {
                disponivel = false
                return
            }
            relogio.acertar(pre.agora)

            if (anterior != null) {
                // O código anterior foi entregue: sai do diário e o cursor
                // volta ao início.
                diario.anterior = null
                // An empty cursor makes the next pull start from scratch under the current code.
                diario.cursor = ""
            }

            // Recusa de perfil por limite ou por mesmo nome traz o destino em `para`.
            val renomear = pre.recusados
                .filter { it.chave == null && (it.motivo == "limite_perfis" || it.motivo == "mesmo_nome") }
                .associate { it.perfil to it.para }
            // As demais recusas de perfil deixam de ficar pendentes.
            val desistir = pre.recusados
                .filter { it.chave == null }
                .map { it.perfil }
                .toSet() - renomear.keys
            if (desistir.isNotEmpty()) {
                diario.gravarPerfis(
                    diario.perfis().map { if (it.id in desistir) it.copy(pendente = false) else it },
                )
            }

            aplicarPerfis(pre.perfis, renomear, pre.existe, juntados)
            aplicarItens(pre.itens)
            // Recusas de item: desiste das chaves recusadas nos perfis vivos,
            // menos das "sem_perfil" de perfis que ainda estão pendentes.
            val vivos = diario.perfis().filter { !it.apagado }
            // A profile still pending can be refused as "sem_perfil" only because it has not
            // reached the server yet; those items stay pending.
            val vistosSemFila = vivos.filter { it.pendente }.mapTo(HashSet()) { it.id }
            val pornos = pre.recusados.filter { it.chave != null }.groupBy { it.perfil }
            pornos.forEach { (perfil, recusas) ->
                if (vivos.none { it.id == perfil }) return@forEach
                val chaves = recusas
                    .filterNot { it.motivo == "sem_perfil" && perfil in vistosSemFila }
                    .mapNotNullTo(HashSet()) { it.chave }
                if (chaves.isEmpty()) return@forEach
                diario.gravarItens(perfil, MesclaSync.desistir(diario.itens(perfil), chaves))
            }
        }
    }

    private fun aplicarPerfis(
        perfis: List<PerfilRemoto>,
        renomear: Map<String, String?>,
        existe: Boolean,
        juntados: MutableMap<String, String>,
    ) {
        // para not null means a rename by same name; a null destination falls into desistir.
        val mesmoNome = renomear.mapNotNull { (id, para) -> para?.let { id to it } }.toMap()
        val plano = MesclaSync.aplicarPerfis(
            lojas.perfis(), diario.perfis(), perfis,
            desistir = renomear.keys - mesmoNome.keys,
            agora = relogio.agora(),
            ignorar = mesmoNome,
            apagados = existe,
        )
        // Cada perfil juntado leva os itens do diário para o destino antes de sumir.
        plano.juntar.forEach { (de, para ) ->
            diario.gravarItens(para, MesclaSync.levarItens(diario.itens(para), diario.itens(de)))
            // The items are moved in the journal before the stores merge and before the source is
            // deleted, so nothing is lost if the source disappears.
            lojas.juntarPerfil(de, para)
            diario.apagarItens(de)
            juntados[de] = para
        }
        // The stores are only rewritten when the resulting list differs from the current one.
        if (plano.lista != lojas.perfis()) lojas.gravarPerfis(plano.lista, plano.juntar.toMap())
        plano.apagar.forEach {
            lojas.apagarPerfil(it)
            diario.apagarItens(it)
        }
        plano.reenviar.forEach { diario.gravarItens(it, MesclaSync.reenviar(diario.itens(it))) }
        diario.gravarPerfis(plano.diario)
        // Os destinos das junções são reconhecidos de novo, como base.
        plano.juntar.map { it.second }.distinct().forEach { notarItens(it, base = true) }
    }

    private fun aplicarItens(itens: List<ItemRemoto>) {
        val vivos = diario.perfis().filter { !it.apagado }.mapTo(HashSet()) { it.id }
        itens.groupBy { it.perfil }.forEach { (perfilId, recebidos) ->
            if (perfilId !in vivos) return@forEach // perfil apagado ou desconhecido
            val plano = MesclaSync.aplicarItens(diario.itens(perfilId), recebidos)
            var depois = plano.diario
            if (plano.por.isNotEmpty() || plano.tirar.isNotEmpty()) {
                // O diário fica só com o que as lojas de fato guardaram.
                val tamanhos = plano.diario.mapValues { it.value.em }
                lojas.aplicar(perfilId, plano.por, plano.tirar, tamanhos)
                // What the stores rejected comes out of the journal, keeping the two in step.
                depois = MesclaSync.soOQueFicou(plano.diario, plano.por, lojas.itens(perfilId).keys)
            }
            diario.gravarItens(perfilId, depois)
        }
    }

    // Roda o bloco e diz se terminou; cancelamento sobe, as outras falhas viram false.

    private suspend fun tentar(bloco: suspend () -> Unit): Boolean = try {
        bloco()
        true
    } catch (e: CancellationException) {
        // Cancellation is thrown again so the coroutine really stops; in the other cases the cycle
        // reports false.
        throw e
    } catch (e: Saiu) {
        false
    } catch (e: IOException) {
        false
    } catch (e: Exception) {
        // No log vai só o tipo, sem a mensagem: pode carregar o link e a conta do painel.
        Log.w("Sync", "ciclo parou por ${e.javaClass.simpleName}")
        false
    }

    // A geração mudou enquanto o ciclo rodava: o resultado é descartado.
    private class Saiu : Exception()

    companion object {
        // Janela, em ms, em que a última sincronização ainda conta como recente (60 dias).
        const val RENOVACAO_MS = 60L * 24 * 3600 * 1000

        // Tamanhos de lote e limite de envios por ciclo.
        const val LOTE_PERFIS = 8
        const val LOTE_ITENS = 200
        /**
         * At most 50 × 8 profiles and 50 × 200 items per cycle; whatever is left goes in the next
         * one.
         */
        const val MAX_ENVIOS = 50

        // Limite de páginas por puxada: um cursor que não anda não prende o ciclo.
        const val MAX_PAGINAS = 100

        // Limite passado ao MesclaSync.notarItens.
        const val MAX_FIM = 300

    }
}
