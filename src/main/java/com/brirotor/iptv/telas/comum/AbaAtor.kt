/*
 * Three fixed tab choices, each paired with the label text it shows.
 */
package com.brirotor.iptv.telas.comum

enum class AbaAtor(val rotulo: String) { TUDO("Tudo"), FILMES("Filmes"), SERIES("Séries") }
