package com.brirotor.iptv.telas.vod

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.brirotor.iptv.Episode
import com.brirotor.iptv.SeriesData
import com.brirotor.iptv.dados.EpTmdb
import com.brirotor.iptv.dados.FichaTmdb

@Stable
internal class EstadoSerie {
    var dados by mutableStateOf<SeriesData?>(null)
    var ficha by mutableStateOf<FichaTmdb?>(null)
    var erro by mutableStateOf(false)
    var tentativa by mutableIntStateOf(0)
    // Episódios do TMDB agrupados por temporada.
    val tmdb: SnapshotStateMap<String, Map<String, EpTmdb>> = mutableStateMapOf()
    /**
     * Empty until dados loads, so callers never see null.
     */
    val temporadas: List<Pair<String, List<Episode>>>
        get() = dados?.seasons ?: emptyList()
}
