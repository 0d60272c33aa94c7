package com.brirotor.iptv.telas

/**
 * Private, so these five values are usable only within this file.
 */
private enum class FatiaPainel { BOTOES, INFO, MINIMO, PREVIA, A_SEGUIR }
