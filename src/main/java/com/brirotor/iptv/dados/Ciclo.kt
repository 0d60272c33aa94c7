package com.brirotor.iptv.dados

data class Ciclo(
    val ok: Boolean,
    // Houve mudança de perfil durante o ciclo.
    val perfisMudaram: Boolean,
    val juntados: Map<String, String> = emptyMap(),
)
