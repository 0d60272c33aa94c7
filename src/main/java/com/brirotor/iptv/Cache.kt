package com.brirotor.iptv

import com.brirotor.iptv.dados.CatalogoBusca
import com.brirotor.iptv.dados.CatalogoDestaque
import com.brirotor.iptv.dados.CatalogoStreaming
import com.brirotor.iptv.dados.DestaqueDaSessao
import com.brirotor.iptv.dados.Lista
import java.util.concurrent.ConcurrentHashMap

/** Cache em memória, para não bater no servidor a toda navegação. */
object Cache {
    // Categorias por tipo.
    val cats = ConcurrentHashMap<Kind, List<Cat>>()
    // Conteúdo já buscado, com a chave "TIPO:catId" (ver [key]).
    val content = ConcurrentHashMap<String, List<Item>>()
    // Metadados por título.
    val meta = HashMap<String, Meta>()
    // Elenco por título.
    val cast = HashMap<String, List<CastMember>>()
    // Imagens de fundo de vários títulos.
    var capasFundo: List<String> = emptyList()
    // Gênero por título, separado para séries e filmes.
    val generoSerie = ConcurrentHashMap<String, String>()
    /**
     * meta and cast are plain HashMaps, unlike the concurrent maps around them, so they are not
     * built for concurrent writers.
     */
    val generoFilme = ConcurrentHashMap<String, String>()

    /**
     * The same "TIPO:catId" format is used by AppPrefs.hiddenCats.
     */
    fun key(kind: Kind, cat: String) = "${kind.name}:$cat"

    fun clear() {
        cats.clear(); content.clear(); meta.clear(); cast.clear()
        generoSerie.clear(); generoFilme.clear()
        capasFundo = emptyList()
        // NavMemo and the derived catalogs are cleared together so none of them keeps pointing at
        // data from the old list.
        NavMemo.clear()
        // Os catálogos derivados desta lista também são esquecidos.
        CatalogoDestaque.esquecer()
        DestaqueDaSessao.esquecer()
        CatalogoStreaming.esquecer()
        Lista.esquecer()
        CatalogoBusca.reiniciar()
    }
}
