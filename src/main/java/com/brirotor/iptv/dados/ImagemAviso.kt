package com.brirotor.iptv.dados

import android.graphics.BitmapFactory
import android.os.SystemClock
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.brirotor.iptv.painel.ImagemDoAviso
import com.brirotor.iptv.rede.DnsEkko
import java.io.ByteArrayOutputStream
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Baixa e cacheia a imagem do aviso. A imagem é opcional e a conexão pode falhar — mas o texto do
 * aviso tem que continuar aparecendo. Por isso o download é:
 *  - limitado (2 MiB de tamanho, e decodificado reduzido),
 *  - com timeout curto (5s) — se não vier, a imagem some e a tela segue em frente.
 *
 * Falha (timeout, resposta inválida, conexão ruim, erro na decodificação) NÃO vira erro:
 * devolve `null`.
 */
object ImagemAviso {

    // Resolução de nomes pelo DnsEkko, com timeouts curtos.
    private val cliente: OkHttpClient = OkHttpClient.Builder()
        .dns(DnsEkko)
        .connectTimeout(5000, TimeUnit.MILLISECONDS)
        .callTimeout(5000, TimeUnit.MILLISECONDS)
        .build()

    // Cache em memória das imagens já decodificadas.
    private val prontas = LruCache<String, ImageBitmap>(8)

    /** Urls que falharam, e quando. Pra não refazer 5s de timeout a cada recomposição.
     *  Guarda a ÚLTIMA falha (não a primeira): uma URL com erro pontual não fica bloqueada pra sempre. */
    private val falhas = HashMap<String, Long>()
    /**
     * Ten minutes: after this much time since the last failure, the URL is tried again.
     */
    private const val ESQUECE_FALHA_MS = 10 * 60_000L

    /** Render síncrono: devolve a imagem se já estiver no cache, SEM esperar rede. */
    fun daMemoria(url: String): ImageBitmap? = prontas.get(url)

    /** Carrega a imagem. Nunca passa de 5s: qualquer problema ⇒ `null` e a falha fica marcada pra
     *  não ser re-tentada por um tempo. */
    suspend fun carregar(url: String): ImageBitmap? {
        daMemoria(url)?.let { return it }   // já pronta ⇒ não toca a rede
        // Falha RECENTE desta URL: não re-tenta. Se falhou há mais de [ESQUECE_FALHA_MS], volta a tentar.
        synchronized(falhas) { falhas[url]?.let {
            // elapsedRealtime is monotonic, so changing the wall clock does not shorten or extend
            // this block.
            if (SystemClock.elapsedRealtime() - it < ESQUECE_FALHA_MS) return null
        } }
        // The overall five second cap also bounds the work beyond the HTTP call timeout, such as
        // reading and decoding.
        return withTimeoutOrNull(5000L) {
            // runInterruptible interrompe a thread bloqueada quando o timeout cancela.
            runInterruptible(Dispatchers.IO) {
                // Any exception in download or decode becomes null, so the caller only ever sees
                // an image or null.
                runCatching { baixar(url) }.getOrNull()
            }
        }?.also {
            // Only successful results are cached, so a failure never displaces a good image from
            // the eight-entry cache.
            prontas.put(url, it)
        } ?: run {
            // Falhou (ou estourou o timeout): lembra e segue adiante. Limpa o registro se crescer demais.
            synchronized(falhas) {
                // Clearing everything past 32 entries keeps the map bounded, at the cost of
                // forgetting recent failures too.
                if (falhas.size > 32) falhas.clear()
                falhas[url] = SystemClock.elapsedRealtime()
            }
            null
        }
    }

    /** Baixa de fato, com todos os limites. Devolve a imagem já decodificada na escala certa. */
    private fun baixar(url: String): ImageBitmap? {
        val req = Request.Builder()
            .url(url)
            .build()
        cliente.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return null
            // Without a body there is nothing to decode, so this counts as a failure.
            val corpo = resp.body ?: return null
            // Teto pelo cabeçalho: rejeita de cara a resposta anunciada maior que o limite.
            if (corpo.contentLength() > 2_097_152L) return null
            // Lê streaming e CORTA no limite — o Content-Length pode mentir.
            val bytes = corpo.byteStream().use { rio ->
                val out = ByteArrayOutputStream()
                val buf = ByteArray(16 * 1024)
                var total = 0
                while (true) {
                    val n = rio.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    total += n
                    // Checked after each chunk, so at most one 16 KiB buffer is read beyond the 2
                    // MiB limit before giving up.
                    if (total > 2_097_152) return null
                }
                out.toByteArray()
            }
            // Valida pela ASSINATURA dos bytes; o nome da URL não é evidência de nada.
            ImagemDoAviso.formato(bytes) ?: return null
            // Passo 1 — descobre o tamanho real sem decodificar os pixels.
            val limites = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // This call only fills outWidth and outHeight; with inJustDecodeBounds it returns no
            // bitmap.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, limites)
            // Non-positive dimensions mean the bytes were not decodable, so stopping here avoids a
            // second attempt.
            if (limites.outWidth <= 0 || limites.outHeight <= 0) return null
            // Passo 2 — decodifica reduzido para o teto de memória.
            val opts = BitmapFactory.Options().apply {
                inSampleSize = ImagemDoAviso.amostra(limites.outWidth, limites.outHeight)
            }
            // decodeByteArray can still return null on corrupt data; that becomes the null result.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)?.asImageBitmap()
        }
    }
}
