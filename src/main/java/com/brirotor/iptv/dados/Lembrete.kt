package com.brirotor.iptv.dados

/** Um lembrete de programa: canal (id e nome), título e início em segundos (epoch). */
data class Lembrete(
    val canalId: String,
    val canalNome: String,
    val titulo: String,
    val inicio: Long,
)
