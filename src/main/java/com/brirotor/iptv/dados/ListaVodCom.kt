package com.brirotor.iptv.dados

import com.brirotor.iptv.Cache
import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ListaVodCom(
    private val fonte: FonteVod,
    private val disco: () -> DiscoVod?,
    private val escopo: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    /** Pausa antes da revalidação de fundo. */
    private val atrasoRevalidarMs: Long = 8000,
    /** Onde o disco é lido e a rede consultada. */
    private val io: CoroutineDispatcher = Dispatchers.IO,
) {
    private var geracao = 0
    private val travaCats: Map<Kind, Mutex> = Kind.entries.associateWith { Mutex() }
    private val travaTodos: Map<Kind, Mutex> = Kind.entries.associateWith { Mutex() }

    /** Protege a geração, as chaves em dia e as gravações na memória. */
    private val trava = Any()

    /** Chaves já revalidadas ou trazidas da rede nesta geração. */
    private val emDia = HashSet<String>()

    suspend fun categorias(p: Profile, kind: Kind): List<Cat> {
        val chave = "cats:$kind"
        return pegar(
            chave, p, travaCats.getValue(kind),
            naMemoria = { Cache.cats[kind] },
            porNaMemoria = { Cache.cats[kind] = it },
            lerDisco = { it.lerCategorias(p, kind) },
            gravarDisco = { d, v -> d.gravarCategorias(p, kind, v) },
            daRede = { fonte.categorias(p, kind) },
        )
    }

    suspend fun todos(p: Profile, kind: Kind): List<Item> {
        val memo = Cache.key(kind, "__all")
        val chave = "todos:$kind"
        return pegar(
            chave, p, travaTodos.getValue(kind),
            naMemoria = { Cache.content[memo] },
            porNaMemoria = { Cache.content[memo] = it },
            lerDisco = { it.lerTodos(p, kind) },
            gravarDisco = { d, v -> d.gravarTodos(p, kind, v) },
            daRede = { fonte.todos(p, kind) },
        )
    }

    /** Descarta tudo: vira a geração, cancela os trabalhos em voo e apaga o disco. */
    fun esquecer() {
        synchronized(trava) {
            // Bumped under the lock before cancelling, so jobs that escape cancellation still see
            // the new generation and write nothing.
            geracao++
            emDia.clear()
        }
        escopo.coroutineContext.cancelChildren()
        disco()?.apagar()
    }

    private suspend fun <T : Any> pegar(
        chave: String,
        p: Profile,
        travaTipo: Mutex,
        naMemoria: () -> T?,
        porNaMemoria: (T) -> Unit,
        lerDisco: (DiscoVod) -> T?,
        gravarDisco: (DiscoVod, T) -> Unit,
        daRede: () -> T,
    ): T {
        // Fast path without the mutex; once memory holds a value, callers never wait for disk or
        // network.
        naMemoria()?.let { return it }
        travaTipo.withLock {
            // Checked again under the per-kind mutex because a concurrent caller may have filled
            // memory while this one waited.
            naMemoria()?.let { return it }
            // Generation captured under the lock; every later memory or disk write compares
            // against it so results from before esquecer are discarded.
            val g = synchronized(trava) { geracao }
            val d = disco()
            if (d != null) {
                val lido = withContext(io) { lerDisco(d) }
                if (lido != null) {
                    synchronized(trava) { if (g == geracao) porNaMemoria(lido) }
                    revalidar(chave, g, d, naMemoria, porNaMemoria, gravarDisco, daRede)
                    return lido
                }
            }
            val novo = withContext(io) { daRede() }
            synchronized(trava) {
                if (g == geracao) {
                    porNaMemoria(novo)
                    // Marked up to date only if the generation did not turn, so the key can be
                    // revalidated in the new generation.
                    emDia.add(chave) // acabou de vir da rede; não há o que revalidar.
                }
            }
            if (d != null) escopo.launch { gravarSeAtual(g, d) { gravarDisco(d, novo) } }
            return novo
        }
    }

    private fun <T : Any> revalidar(
        chave: String,
        g: Int,
        d: DiscoVod,
        naMemoria: () -> T?,
        porNaMemoria: (T) -> Unit,
        gravarDisco: (DiscoVod, T) -> Unit,
        daRede: () -> T,
    ) {
        // emDia.add returns false for a key already present, so each key gets at most one
        // background revalidation per generation.
        val novaNestaGeracao = synchronized(trava) {
            g == geracao && emDia.add(chave)
        }
        if (!novaNestaGeracao) return
        escopo.launch {
            delay(atrasoRevalidarMs)
            val novo = try {
                daRede()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Falhou: libera a chave para uma nova tentativa.
                synchronized(trava) { if (g == geracao) emDia.remove(chave) }
                return@launch
            }
            synchronized(trava) {
                // Only replaces a value still in memory; if the entry was dropped meanwhile, the
                // network result goes to disk only.
                if (g == geracao && naMemoria() != null) porNaMemoria(novo)
            }
            gravarSeAtual(g, d) { gravarDisco(d, novo) }
        }
    }

    /**
     * Grava só se a geração não virou. Assim, um trabalho em voo não cria uma base nova depois que
     * ela foi apagada; e, se a geração virar enquanto ele ainda está gravando, limpa na continuação.
     */
    private fun gravarSeAtual(g: Int, d: DiscoVod, gravar: () -> Unit) {
        // Skips the write entirely when the generation turned before it started, so a job in
        // flight never recreates a store that was just deleted.
        if (synchronized(trava) { g != geracao }) return
        gravar()
        // Re-checks after writing: if esquecer ran during the write, the file just written belongs
        // to a discarded generation and is deleted again.
        synchronized(trava) { if (g != geracao) d.apagar() }
    }
}
