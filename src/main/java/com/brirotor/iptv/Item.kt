package com.brirotor.iptv

/**
 * Catalogue entry; FavStore persists only id through seriesId, not the timestamps or categoriaId.
 */
data class Item(
    val id: String,
    val name: String,
    val logo: String?,
    val group: String?,
    val kind: Kind,
    val url: String?,
    val seriesId: String? = null,
    val adicionadoEm: Long? = null,
    val atualizadoEm: Long? = null,
    val categoriaId: String? = null
)
