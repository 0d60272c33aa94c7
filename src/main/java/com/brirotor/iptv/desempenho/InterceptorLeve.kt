package com.brirotor.iptv.desempenho

import coil.intercept.Interceptor
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.size.Dimension
import coil.size.Size

/**
 * Com o modo leve ligado, pede ao Coil uma imagem menor (URL do TMDB reduzida
 * e tamanho encolhido pelo fator), com RGB565 e esmaecimento conforme a leveza.
 * Com a opção desligada não faz nada.
 */
class InterceptorLeve(private val leveza: () -> Leveza) : Interceptor {

    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        val l = leveza()
        // With the mode off, the original request goes on untouched: no URL rewrite, no RGB565, no
        // size change.
        if (!l.ligado) return chain.proceed(chain.request)

        val dado = chain.request.data
        // Only String data is rewritten; any other data type passes through as it came.
        val pedido = chain.request.newBuilder()
            .data(if (dado is String) TamanhoImagem.reduzirTmdb(dado) else dado)
            .allowRgb565(l.rgb565)
            .crossfade(l.esmaecerImagem)
            .build()
        val alvo = chain.size
        // The size is shrunk apart from the URL, so a non-TMDB image still decodes smaller;
        // non-pixel dimensions stay as they were.
        return chain.withSize(
            Size(reduzir(alvo.width, l.fatorImagem), reduzir(alvo.height, l.fatorImagem)),
        ).proceed(pedido)
    }

    /** Só encolhe o que o pedido pede em pixels de verdade; o resto fica como veio. */
    private fun reduzir(d: Dimension, fator: Float): Dimension =
        if (d is Dimension.Pixels) Dimension(TamanhoImagem.reduzirLado(d.px, fator)) else d
}
