/*
 * Pairs one track of a Tracks.Group, chosen by index, with its display name.
 */
package com.brirotor.iptv.player

import androidx.media3.common.Tracks

internal data class FaixaOpcao(val grupo: Tracks.Group, val indice: Int, val nome: String)
