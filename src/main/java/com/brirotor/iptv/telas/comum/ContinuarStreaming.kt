package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item

/** Um item de "Continuar assistindo": o conteúdo, a fração assistida e quando foi atualizado. */
data class ContinuarStreaming(val item: Item, val fracao: Float, val atualizado: Long)
