package com.brirotor.iptv.telas.vod

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Holds one shared composable that draws a VOD image filling its parent, so every caller reuses
 * the same lambda instance.
 */
internal object `ComposableSingletons$ComponentesVodKt` {
    // Imagem do item ocupando todo o espaço disponível.
    val `lambda-1`: @Composable (String) -> Unit =
        { url: String ->
            ImagemVod(url, null, Modifier.fillMaxSize())
        }
}
