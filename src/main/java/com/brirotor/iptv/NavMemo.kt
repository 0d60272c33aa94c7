package com.brirotor.iptv

// Guarda, em memória (vive enquanto o processo do app vive), a última categoria, a posição
// da rolagem dos cartões, a posição da barra lateral e o texto da busca de cada aba.
// scroll / sidebar: par (posição, offset).
// liveAtual = último canal ao vivo guardado.
// clear() zera tudo.
object NavMemo {
    /**
     * Plain HashMaps with no locking; access is meant to stay on the main thread.
     */
    val cat = HashMap<Kind, String>()
    /**
     * Keyed by String, not Kind, so each screen or category can keep its own scroll position.
     */
    val scroll = HashMap<String, Pair<Int, Int>>()
    val sidebar = HashMap<Kind, Pair<Int, Int>>()
    val busca = HashMap<Kind, String>()
    var liveAtual: Item? = null

    fun clear() { cat.clear(); scroll.clear(); sidebar.clear(); busca.clear(); liveAtual = null }
}
