/*
 * Identifies each button in the live player's controls.
 */
package com.brirotor.iptv.player

enum class BotaoAoVivo { AO_VIVO, FAVORITAR, PROGRAMACAO, CANAL_ANTERIOR, ZOOM, RECARREGAR }
