package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Episode

/** Temporada e episódio de uma posição. */
data class PosEp(val temporada: String, val episodio: Episode)
