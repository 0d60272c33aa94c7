/*
 * Identifies each button in the main player's control bar.
 */
package com.brirotor.iptv.player

enum class BotaoPlayer { VOLTAR10, PLAY, AVANCAR10, TELA, AUDIO, DIAGNOSTICO, ESPELHAR, PROXIMO, EPISODIOS }
