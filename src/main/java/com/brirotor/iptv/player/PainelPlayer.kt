/*
 * Lists the three player panels: EPISODIOS, FAIXAS and DIAGNOSTICO.
 */
package com.brirotor.iptv.player

enum class PainelPlayer { EPISODIOS, FAIXAS, DIAGNOSTICO }
