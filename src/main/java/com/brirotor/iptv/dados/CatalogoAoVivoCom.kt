package com.brirotor.iptv.dados

import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Cat
import com.brirotor.iptv.Epg
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.telas.comum.GradeEpg
import com.brirotor.iptv.telas.comum.IndiceAoVivo
import com.brirotor.iptv.telas.comum.Programa

import java.util.HashMap
import java.util.LinkedHashMap
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * Acesso ao catálogo ao vivo (categorias · itens · EPG), na borda de I/O:
 * fontes sob demanda, memoização em [Cache], índice de busca construído
 * fora do chamador, e um guarda de EPG com validade, teto de entradas e
 * limite de concorrência.
 */
@Suppress("LongParameterList")
class CatalogoAoVivoCom(
    private val fonte: FonteAoVivo,
    private val relogioMs: () -> Long = RelogioSistema,
    private val fuso: TimeZone = TimeZone.getDefault(),
    val validadeEpgMs: Long = 15L * 60 * 1000,
    vagasEpg: Int = 3,
    private val maxCanaisEpg: Int = 200,
    private val escopo: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO),
    /**
     * Diz se uma categoria é de adulto: alimenta o preenchimento da aba
     * "Adultos" do índice ao vivo.
     */
    internal val ehAdulto: (String) -> Boolean = EhAdultoPeloGate(AdultGate),
) {
    /**
     * Índice do ao vivo já construído; [IndiceAoVivo.origem] é a coleção
     * de que ele veio.
     */
    @Volatile private var indiceAtual: IndiceAoVivo? = null

    /**
     * Última coleção com a aba "Adultos" preenchida que entrou no cache
     * compartilhado ([Cache.content]).
     */
    @Volatile private var listaPreenchida: List<Item>? = null

    /**
     * Quantas buscas de EPG podem ir à rede ao mesmo tempo; quem excede
     * espera no semáforo.
     */
    private val vagas = Semaphore(vagasEpg)

    /** Pedidos de EPG em andamento, por chave (ver [executar]). */
    private val emAndamento = HashMap<String, Pedido>()

    /**
     * EPG já buscado, por chave, com o instante da leitura. `accessOrder` dá
     * a LRU, com teto em [maxCanaisEpg]. Os dois escopos ficam guardados
     * (`|c` = completo, `|k` = curto).
     */
    private val guardado =
        object : LinkedHashMap<String, Pair<Long, List<Programa>>>(
            /* initialCapacity = */ 64,
            /* loadFactor = */ 0.75f,
            /* accessOrder = */ true,
        ) {
            // With accessOrder set, reads in programasGuardados also refresh an entry, so the
            // least recently read key is evicted once size goes past maxCanaisEpg.
            override fun removeEldestEntry(
                eldest: MutableMap.MutableEntry<String, Pair<Long, List<Programa>>>?,
            ): Boolean = size > maxCanaisEpg
        }

    /** Mutex do índice: a construção suspende, por isso não `synchronized`. */
    private val travaIndice = Mutex()

    /** Categorias ao vivo (cache primeiro). */
    suspend fun categorias(conta: Conta): List<Cat> =
        Cache.cats[Kind.LIVE] ?: withContext(Dispatchers.IO) {
            fonte.categorias(conta.paraProfile())
        }.also { Cache.cats.put(Kind.LIVE, it) }

    /** Todos os canais de uma vez, com cache. */
    suspend fun todos(conta: Conta): List<Item> {
        val k = Cache.key(Kind.LIVE, "__all")
        return Cache.content[k] ?: withContext(Dispatchers.IO) {
            fonte.todos(conta.paraProfile())
        }.also { Cache.content.put(k, it) }
    }

    /**
     * Índice de busca da coleção inteira; reaproveita o já construído
     * enquanto a coleção não muda. Uma coleção sem grupos passa antes pelo
     * preenchimento da aba "Adultos".
     */
    suspend fun indice(conta: Conta): IndiceAoVivo = travaIndice.withLock {
        val colecao = todos(conta)
        // Identity, not equality: an equal but newly loaded collection counts as a change and
        // forces a rebuild.
        val emBrasa = indiceAtual?.takeIf { it.origem === colecao }
        if (emBrasa != null) {
            emBrasa
        } else {
            // Coleção ainda SEM grupo: junta a aba "Adultos" ao índice.
            // Uma tentativa com falha não fica memorizada.
            var fonte = colecao
            // Only a non-empty collection where no item has a group is filled; one grouped item is
            // enough to skip it.
            val tentou = fonte.isNotEmpty() && fonte.none { it.group != null }
            var memorizar = true
            if (tentou) {
                val (preenchida, limpo) = preencherAdultos(conta, fonte)
                fonte = preenchida
                memorizar = limpo
                // When nothing was labelled, preencherAdultos returns the same list, so the shared
                // cache is left untouched.
                if (limpo && preenchida !== colecao) {
                    // Troca atômica no cache compartilhado: só troca se a
                    // coleção guardada ainda é a que foi preenchida.
                    if (Cache.content.replace(
                            Cache.key(Kind.LIVE, "__all"),
                            colecao,
                            preenchida,
                        )
                    ) {
                        listaPreenchida = preenchida
                    } else {
                        // Another writer changed the cached collection during filling; the index
                        // built here stays off indiceAtual, so the next call rebuilds from the
                        // current collection.
                        memorizar = false
                    }
                }
            }
            // CPU-bound: fora do chamador.
            val construido = withContext(
                Dispatchers.Default,
                MontarIndiceAoVivo(AtomicReference(fonte), this, tentou),
            )
            // A failed fill is not memoized, so a later call retries the adult categories instead
            // of keeping a partial index.
            if (memorizar) indiceAtual = construido
            construido
        }
    }

    /**
     * Preenche o grupo dos itens de uma coleção sem grupos com o nome da
     * categoria de adulto em que aparecem, casando por id. Devolve também
     * se a busca saiu limpa: falha em alguma categoria devolve false.
     * O cancelamento propaga.
     */
    private suspend fun preencherAdultos(
        conta: Conta,
        colecao: List<Item>,
    ): Pair<List<Item>, Boolean> {
        val descoberta = try {
            categorias(conta).filter { ehAdulto(it.name) }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Throwable) {
            return colecao to false
        }
        // Sem categoria de adulto: nada a preencher, e a resposta é limpa.
        if (descoberta.isEmpty()) return colecao to true
        val rotulo = HashMap<String, String>()
        var limpo = true
        for (cat in descoberta) {
            try {
                for (item in daCategoria(conta, cat.id)) {
                    // putIfAbsent keeps the first adult category, in category order, for an id
                    // that appears in several.
                    rotulo.putIfAbsent(item.id, cat.name)
                }
            } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                throw e
            } catch (e: Throwable) {
                // One failed category does not stop the others; the result is still used, but
                // marked as not clean.
                limpo = false
            }
        }
        // Returns the original instance, which indice relies on to skip the cache swap.
        if (rotulo.isEmpty()) return colecao to limpo
        return colecao.map { item -> rotulo[item.id]?.let { item.copy(group = it) } ?: item } to limpo
    }

    /**
     * Índice já construído para a coleção em cache, sem montar; null se a
     * coleção não está em cache ou o índice é de outra coleção.
     */
    fun indiceGuardado(): IndiceAoVivo? {
        val lista = Cache.content[Cache.key(Kind.LIVE, "__all")] ?: return null
        return indiceAtual?.takeIf { it.origem === lista }
    }

    /** Itens de uma categoria ao vivo. */
    suspend fun daCategoria(conta: Conta, catId: String): List<Item> {
        val k = Cache.key(Kind.LIVE, catId)
        return Cache.content[k] ?: withContext(Dispatchers.IO) {
            fonte.daCategoria(conta.paraProfile(), catId)
        }.also { Cache.content.put(k, it) }
    }

    /**
     * Programação do canal: do guarda, quando válida; senão junta-se ao
     * pedido em andamento para a mesma chave (ou cria um) e espera. Um
     * pedido que terminou sem resposta faz a busca recomeçar.
     */
    suspend fun programas(
        conta: Conta,
        canalId: String,
        completo: Boolean,
    ): List<Programa> {
        while (true) {
            programasGuardados(conta, canalId, completo)?.let { return it }
            val k = chave(conta, canalId, completo)
            // Lookup, creation and the count increment share one lock with the removal in
            // executar, so a caller never joins a request that has already left the map without
            // being counted.
            val pedido = synchronized(emAndamento) {
                (emAndamento[k] ?: Pedido(k).also {
                    emAndamento[k] = it
                    // Started lazily and only by await callers, so the task cannot run before
                    // interessados is raised and see zero.
                    it.tarefa = escopo.async(
                        start = CoroutineStart.LAZY,
                        block = ExecutarPedidoProgramas(this, it, conta, canalId, completo),
                    )
                }).also {
                    // Conta dentro da trava: [executar] desiste do pedido
                    // quando ninguém mais espera por ele.
                    it.interessados.incrementAndGet()
                }
            }
            val resultado = try {
                pedido.tarefa.start()
                pedido.tarefa.await()
            } finally {
                // The count drops even on cancellation, so a pending executar sees zero interested
                // callers and gives up instead of fetching for nobody.
                pedido.interessados.decrementAndGet()
            }
            // A null result means the request gave up for lack of waiters; the loop retries, first
            // checking the store in case another request filled it meanwhile.
            if (resultado != null) return resultado
        }
    }

    /**
     * Busca e guarda a janela de EPG de um pedido, dentro do limite de
     * [vagas]. Sem interessados ao pegar a vaga, desiste e devolve null.
     * Sempre tira o pedido de [emAndamento] ao terminar.
     */
    internal suspend fun executar(
        pedido: Pedido,
        conta: Conta,
        canalId: String,
        completo: Boolean,
    ): List<Programa>? {
        try {
            return vagas.withPermit {
                // Checked only after taking the permit, since callers may have left while this
                // request was queued behind the semaphore.
                if (pedido.interessados.get() == 0) {
                    return null
                }
                // Seconds, to match the units of Programa.inicio and fim used in the filter below.
                val partida = relogioMs() / 1000
                val programas = GradeEpg.programas(
                    lerEpg(conta.paraProfile(), canalId, completo),
                    fuso,
                )
                // Keeps programs that overlap the window: ending after one hour before now and
                // starting before 26 hours after, so one already running is kept.
                val daJanela = programas.filter {
                    it.fim > partida - ANTES_S && it.inicio < partida + DEPOIS_S
                }
                synchronized(guardado) {
                    // The timestamp is read after the fetch, so the validity period runs from when
                    // the data arrived, not from the start of the request.
                    guardado[pedido.chave] = relogioMs() to daJanela
                }
                daJanela
            }
        } finally {
            // Removal happens on every exit path, including give-up, failure and cancellation, so
            // a dead request never blocks later fetches for the same key.
            synchronized(emAndamento) {
                emAndamento.remove(pedido.chave)
            }
        }
    }

    /** A chave que o guarda de EPG usa: host, usuário, canal e o escopo. */
    private fun chave(conta: Conta, canalId: String, completo: Boolean): String =
        "${conta.host}|${conta.usuario}|$canalId|${if (completo) "c" else "k"}"

    // Completo, caindo para o curto quando vem vazio; qualquer falha vira
    // lista vazia, mas o cancelamento propaga.
    private fun lerEpg(p: Profile, canalId: String, completo: Boolean): List<Epg> = try {
        if (completo) {
            // An empty full EPG falls back to the short one, so the full key may store short data.
            fonte.epgCompleto(p, canalId).ifEmpty { fonte.epgCurto(p, canalId) }
        } else {
            fonte.epgCurto(p, canalId)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // A failure is stored as an empty list and stays valid for validadeEpgMs, so the channel
        // is not retried until it expires.
        emptyList()
    }

    /**
     * Programação já guardada e válida, sem ir à rede. O completo guardado
     * serve também a quem pede o curto.
     */
    fun programasGuardados(
        conta: Conta,
        canalId: String,
        completo: Boolean,
    ): List<Programa>? {
        // Entries are not removed on expiry; an expired one just reads as absent until it is
        // overwritten or evicted.
        fun valido(agora: Long, k: String): List<Programa>? =
            synchronized(guardado) { guardado[k] }
                ?.takeIf { agora - it.first < validadeEpgMs }
                ?.second

        val agora = relogioMs()
        // The full key is tried first for both scopes; a full request never falls back to the
        // short entry.
        return valido(agora, chave(conta, canalId, completo = true))
            ?: if (completo) null else valido(agora, chave(conta, canalId, completo = false))
    }

    /** Esquece todo o EPG guardado. */
    fun esquecerEpg() {
        synchronized(guardado) {
            guardado.clear()
        }
    }

    /** Quantos pedidos de EPG estão em andamento. */
    internal fun pedidosEmAndamento(): Int = synchronized(emAndamento) { emAndamento.size }

    /**
     * Um pedido de EPG em andamento, compartilhado por quem espera a mesma
     * chave.
     */
    internal class Pedido(val chave: String) {
        lateinit var tarefa: Deferred<List<Programa>?>

        // Quantos chamadores esperam este pedido.
        val interessados = AtomicInteger(0)
    }

    private companion object {
        // Janela guardada: de 1 hora antes do agora a 26 horas depois.
        const val ANTES_S: Long = 3600L
        /**
         * 93600 s = 26 h.
         */
        const val DEPOIS_S: Long = 93600L
    }
}
