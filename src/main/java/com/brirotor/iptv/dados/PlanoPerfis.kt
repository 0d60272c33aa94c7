package com.brirotor.iptv.dados

import com.brirotor.iptv.conta.PerfilLocal

// ── Plano de mesclagem de perfis ──
/** Plano de sincronismo dos perfis: lista resultante, diário de registros,
 *  pares a juntar, ids a apagar e ids a reenviar. */
data class PlanoPerfis(
    val lista: List<PerfilLocal>,
    val diario: List<RegistroPerfil>,
    val juntar: List<Pair<String, String>>,
    val apagar: List<String>,
    val reenviar: Set<String> = emptySet(),
)
