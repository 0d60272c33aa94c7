/*
 * Implements FonteAoVivo by passing each call straight to Repo, fixing the kind to Kind.LIVE for
 * categories and item lists, while the EPG calls take only the profile and channel id.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Epg
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.Repo

/**
 * Casos de uso do catálogo ao vivo sobre o [Repo].
 */
object FonteRepo : FonteAoVivo {
    /**
     * Only live categories come back here; movie and series categories go through FonteVodRepo.
     */
    override fun categorias(p: Profile): List<Cat> = Repo.categories(p, Kind.LIVE)
    override fun todos(p: Profile): List<Item> = Repo.all(p, Kind.LIVE)
    override fun daCategoria(p: Profile, catId: String): List<Item> = Repo.byCategory(p, Kind.LIVE, catId)
    override fun epgCompleto(p: Profile, canalId: String): List<Epg> = Repo.fullEpg(p, canalId)
    override fun epgCurto(p: Profile, canalId: String): List<Epg> = Repo.shortEpg(p, canalId)
}
