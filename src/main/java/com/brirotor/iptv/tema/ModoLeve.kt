package com.brirotor.iptv.tema

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Indica se o "modo leve" está ligado para a interface. Desligado por padrão.
 */
val LocalModoLeve = staticCompositionLocalOf { false }
