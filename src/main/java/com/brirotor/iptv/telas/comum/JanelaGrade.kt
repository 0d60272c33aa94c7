package com.brirotor.iptv.telas.comum

/** Janela de horário da grade: início, fim e rótulos das colunas. */
data class JanelaGrade(
    val inicio: Long,
    val fim: Long,
    val rotulos: List<String>,
)
