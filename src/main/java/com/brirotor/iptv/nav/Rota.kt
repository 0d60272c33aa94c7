package com.brirotor.iptv.nav

/** As rotas do app. */
sealed interface Rota {
    data object Conectando : Rota
    data object Entrar : Rota
    data object Perfis : Rota
    data object CriePerfil : Rota
    /**
     * Compared by value, so two routes with the same id are equal.
     */
    data class EditarPerfil(val id: String) : Rota

    /** O guia do perfil novo; [voltaPara] é a rota para onde ele volta. */
    data class NovoPerfil(val voltaPara: Rota) : Rota

    data object Inicio : Rota
    data object ComoComecar : Rota
    data object Formato : Rota
}
