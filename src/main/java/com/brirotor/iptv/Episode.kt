package com.brirotor.iptv

/**
 * Episodio de uma serie; cada episodio traz a temporada embutida para a UI poder agrupar.
 */
data class Episode(
    val id: String,
    val title: String,
    val url: String,
    val image: String? = null,
    val label: String = "",
    val season: String = "",
    val num: String = "",
    val adicionadoEm: Long? = null
)
