package com.brirotor.iptv.dados

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Epg
import com.brirotor.iptv.Item
import com.brirotor.iptv.Profile

/**
 * Contrato da fonte AO VIVO (canais + guia).
 */
interface FonteAoVivo {
    /** Lista de TODOS os canais. */
    fun todos(p: Profile): List<Item>

    /** Categorias e os canais de uma categoria. */
    fun categorias(p: Profile): List<Cat>
    /**
     * catId is expected to be an id returned by categorias for the same profile.
     */
    fun daCategoria(p: Profile, catId: String): List<Item>

    /** Guia de um canal, curto e completo. */
    fun epgCurto(p: Profile, canalId: String): List<Epg>
    /**
     * Both guide calls take the same canalId and differ only in how much of the schedule they
     * return.
     */
    fun epgCompleto(p: Profile, canalId: String): List<Epg>
}
