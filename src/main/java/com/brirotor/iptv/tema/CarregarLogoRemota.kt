package com.brirotor.iptv.tema

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap

/** Busca a logo remota da marca com o contexto dado. */
internal class CarregarLogoRemota(
    private val ctx: Context?,
    private val fonte: FonteLogo,
) : suspend () -> ImageBitmap? {
    /**
     * Only valid for a remote source with a non-null context; any other source or a null context
     * throws.
     */
    override suspend fun invoke(): ImageBitmap? =
        carregarLogoMarca(ctx!!, (fonte as FonteLogo.Remota).url)
}
