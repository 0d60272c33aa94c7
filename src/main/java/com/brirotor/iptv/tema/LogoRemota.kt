package com.brirotor.iptv.tema

import androidx.compose.ui.graphics.ImageBitmap

/** Situacao do carregamento da logo remota e a imagem, quando ha. */
private class LogoRemota(val situacao: SituacaoLogo, val imagem: ImageBitmap?)
