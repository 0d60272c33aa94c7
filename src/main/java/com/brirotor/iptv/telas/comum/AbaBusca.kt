/*
 * Four fixed tab choices with label text; values() lists them in declared order.
 */
package com.brirotor.iptv.telas.comum

enum class AbaBusca(val rotulo: String) {
    TUDO("Tudo"),
    AO_VIVO("Ao vivo"),
    FILMES("Filmes"),
    SERIES("Séries")
}
