package com.brirotor.iptv.dados

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile

/**
 * Acesso ao catálogo de filmes/séries do servidor. Só leitura.
 */
interface FonteVod {
    /**
     * The caller chooses the kind, so one source serves both movies and series.
     */
    fun categorias(p: Profile, kind: Kind): List<Cat>
    fun todos(p: Profile, kind: Kind): List<Item>
}
