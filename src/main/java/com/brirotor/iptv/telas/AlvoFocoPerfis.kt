package com.brirotor.iptv.telas

/** Para onde o foco volta na tela de perfis. */
sealed interface AlvoFocoPerfis {
    /** O perfil com este id. */
    data class Perfil(val id: String) : AlvoFocoPerfis

    /** O botão Adicionar perfil. */
    data object Adicionar : AlvoFocoPerfis

    /** Nenhum alvo. */
    data object Nenhum : AlvoFocoPerfis
}
