package com.brirotor.iptv

import android.app.Application
import coil.Coil
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import com.brirotor.iptv.dados.Lista
import com.brirotor.iptv.desempenho.Desempenho
import com.brirotor.iptv.desempenho.InterceptorImagem
import com.brirotor.iptv.desempenho.InterceptorLeve
import com.brirotor.iptv.desempenho.RegraLeve
import com.brirotor.iptv.rede.DnsEkko
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class ConectaApp : Application(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()
        // O DNS do app é preparado antes de qualquer acesso à rede.
        DnsEkko.iniciar(this)
        // Escolhe o perfil de desempenho deste aparelho.
        Desempenho.iniciar(this)
        // The catalog files live under cacheDir, so the system may delete them when space runs
        // low.
        Lista.iniciar(cacheDir.resolve("catalogo"))
    }

    // Carregador de imagens com cache em memória e em disco, ajustados pelo perfil de desempenho.
    override fun newImageLoader(): ImageLoader {
        // The profile is read once here, so the crossfade, RGB565 and cache sizes are fixed until
        // a new loader is built.
        val nivel = Desempenho.atual
        // User-Agent de navegador nas requisições de imagem.
        val ua = "Mozilla/5.0 (Linux; Android 14; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120 Mobile Safari/537.36"
        // Image requests go through DnsEkko too, so it must be started in onCreate before any
        // loader is made.
        val client = OkHttpClient.Builder()
            .dns(DnsEkko)
            .followRedirects(true).followSslRedirects(true)
            .connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).callTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("User-Agent", ua)
                    .header("Accept", "image/avif,image/webp,image/png,image/*,*/*;q=0.8").build())
            }.build()

        return ImageLoader.Builder(this)
            .okHttpClient(client)
            .crossfade(nivel.esmaecerImagem)
            .allowRgb565(nivel.rgb565)
            .components {
                // The lambdas read Desempenho when each request runs, so the interceptors follow
                // the profile without rebuilding the loader.
                add(InterceptorLeve { Desempenho.atual })
                add(InterceptorImagem { Desempenho.imagemCompativel })
            }
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCache { MemoryCache.Builder(this).maxSizePercent(nivel.cacheMemoriaPct).build() }
            .diskCache {
                // cacheDiskMb is widened to Long before multiplying; for example, 512 * 1024L *
                // 1024L gives 536870912 bytes with no Int overflow.
                DiskCache.Builder().directory(cacheDir.resolve("image_cache"))
                    .maxSizeBytes(nivel.cacheDiscoMb * 1024L * 1024L).build()
            }
            .build()
    }

    // Quando o sistema pede memória e a regra permite, esvazia o cache de conteúdos e a RAM do Coil.
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // RegraLeve decides from the trim level and whether the profile is on; otherwise the
        // caches are kept.
        if (!RegraLeve.limparCaches(level, Desempenho.atual.ligado)) return
        // Only content and the Coil memory cache are emptied; categories, metadata and the Coil
        // disk cache remain.
        Cache.content.clear()
        Coil.imageLoader(this).memoryCache?.clear()
    }
}
