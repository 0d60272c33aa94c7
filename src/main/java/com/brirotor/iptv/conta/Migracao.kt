package com.brirotor.iptv.conta

/** Resultado de uma migração: o que copiar e se marca a migração como feita. */
data class Migracao(
    val copiar: Map<String, String>,
    val marcarFeito: Boolean,
) {
    // Mostra só as chaves, sem os valores copiados.
    override fun toString(): String = "Migracao(copiar=${copiar.keys}, marcarFeito=$marcarFeito)"
}
