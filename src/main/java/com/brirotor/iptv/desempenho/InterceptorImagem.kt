package com.brirotor.iptv.desempenho

import coil.intercept.Interceptor
import coil.request.ImageResult

/**
 * Interceptador da imagem de compatibilidade. Com a bandeira ligada, refaz a
 * requisição sem bitmap de hardware e sem RGB565.
 *
 * A bandeira entra como função e é lida a cada imagem: quando a preferência muda,
 * a mudança vale para as próximas imagens carregadas.
 */
class InterceptorImagem(private val compativel: () -> Boolean) : Interceptor {

    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        // The flag is read on every request, so a changed preference applies without rebuilding
        // the image loader.
        if (!compativel()) return chain.proceed(chain.request)

        // Turns off hardware bitmaps and RGB565 only for this request; the rest of the request is
        // kept unchanged.
        val ajustado = chain.request.newBuilder()
            .allowHardware(false)
            .allowRgb565(false)
            .build()
        return chain.proceed(ajustado)
    }
}
