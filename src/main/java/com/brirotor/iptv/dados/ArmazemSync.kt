/*
 * Keeps string values by key as files in the app's private files directory and serves reads from
 * an in-memory map. The first ler or gravar runs carregar, which fills the map from disk once.
 * After that, gravar updates the map at once and queues the file write, so readers see a new value
 * before it reaches disk.
 */
package com.brirotor.iptv.dados

import android.content.Context
import android.util.AtomicFile
import com.brirotor.iptv.conta.Armazem
import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Armazém em arquivos numa pasta própria do app.
 *
 * Gravação async (arquivo por chave) e leitura na memória após um
 * carregar() síncrono.
 */
class ArmazemSync(ctx: Context) : Armazem {
    private val pasta: File = File(ctx.applicationContext.filesDir, "conecta_sync")
    private val memoria = ConcurrentHashMap<String, String>()
    /**
     * One worker thread runs the writes in the order they were queued, so the last gravar for a
     * key wins on disk.
     */
    private val fila: ExecutorService = Executors.newSingleThreadExecutor()

    @Volatile
    private var carregado = false

    /**
     * Being synchronized, and with the volatile flag, concurrent first callers load the folder
     * only once.
     */
    @Synchronized
    fun carregar() {
        if (carregado) return
        // Nomes com ponto são os temporários do AtomicFile
        pasta.listFiles()?.filter { !it.name.contains('.') }?.forEach { arq ->
            runCatching {
                val chave = URLDecoder.decode(arq.name, "UTF-8")
                memoria[chave] = String(AtomicFile(arq).readFully(), Charsets.UTF_8)
            }
        }
        carregado = true
    }

    override fun ler(chave: String): String? {
        if (!carregado) carregar()
        return memoria[chave]
    }

    override fun gravar(chave: String, valor: String?) {
        if (!carregado) carregar()
        // A null value removes the key, and escrever then deletes its file.
        if (valor == null) memoria.remove(chave) else memoria[chave] = valor
        fila.execute { escrever(chave, valor) }
    }

    private fun escrever(chave: String, valor: String?) {
        val af = AtomicFile(File(pasta, URLEncoder.encode(chave, "UTF-8")))
        if (valor == null) {
            af.delete()
            return
        }
        pasta.mkdirs()
        val out = try {
            af.startWrite()
        } catch (e: Exception) {
            return
        }
        try {
            out.write(valor.toByteArray(Charsets.UTF_8))
            af.finishWrite(out)
        } catch (e: Exception) {
            // failWrite discards the partial new file, so the previously saved contents stay in
            // place.
            af.failWrite(out)
        }
    }
}
