package com.brirotor.iptv.nav

import com.brirotor.iptv.Episode
import com.brirotor.iptv.Item
import com.brirotor.iptv.telas.comum.EscopoBusca

/**
 * Destinos de navegação: cada destino é um tipo, com seus argumentos tipados.
 */
sealed interface Tela {
    /**
     * Data objects are single instances, so these destinations compare equal by identity and print
     * readable names.
     */
    data object Inicio : Tela
    /**
     * Data classes compare by value, so two AoVivo with the same catId are equal destinations.
     * catId defaults to null, which lets the destination be built without a category.
     */
    data class AoVivo(val catId: String? = null) : Tela
    data class Filmes(val catId: String? = null) : Tela
    data class Series(val catId: String? = null) : Tela

    data object Futebol : Tela

    /** Canais de um serviço específico, reunidos de uma ou mais categorias. */
    data class Streaming(val nome: String, val catIds: List<String>) : Tela

    /** Gênero de um serviço de streaming, com as categorias que o compõem. */
    data class GeneroStreaming(
        val servico: String,
        val catIds: List<String>,
        val genero: String,
    ) : Tela

    data class Guia(val catId: String? = null) : Tela

    /** Detalhe de filme. */
    data class FilmeDetalhe(val item: Item) : Tela

    /** Detalhe de série. */
    data class SerieDetalhe(val item: Item) : Tela

    /** Player com contexto de lista; [retomar] decide se carrega posição salva. */
    data class Player(val item: Item, val playlist: List<Item> = emptyList(), val retomar: Boolean = true) : Tela

    /** Player de episódio de uma série. */
    data class PlayerSerie(
        val serie: Item,
        val temporada: String,
        val episodio: Episode,
    ) : Tela
    data class Extra(val chave: String) : Tela
    /**
     * When no scope is given, the search opens with EscopoBusca.TUDO.
     */
    data class Busca(val escopo: EscopoBusca = EscopoBusca.TUDO) : Tela

    /** Senha do modo adulto. */
    data object SenhaAdulto : Tela
    data class Aviso(val tipo: String) : Tela

    /**
     * temporada may be null, so the destination can be built from the item alone.
     */
    data class Episodios(val item: Item, val temporada: String? = null) : Tela

    /** Filmes/séries de um ator específico. */
    data class Ator(val nome: String) : Tela

    /** Listas salvas do usuário. */
    data object MinhasListas : Tela

    data object Config : Tela
}
