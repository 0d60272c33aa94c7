/*
 * Implements FonteVod over Repo: categories pass the requested kind through, while item lists pick
 * Repo.series or Repo.movies.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.Repo

/** Filmes/séries sobre [Repo]. */
object FonteVodRepo : FonteVod {
    override fun categorias(p: Profile, kind: Kind): List<Cat> = Repo.categories(p, kind)
    /**
     * Every kind other than SERIES, LIVE included, falls to Repo.movies.
     */
    override fun todos(p: Profile, kind: Kind): List<Item> =
        if (kind == Kind.SERIES) Repo.series(p) else Repo.movies(p)
}
