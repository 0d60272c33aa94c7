package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.Meta
import com.brirotor.iptv.telas.comum.Formatos
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A regra do destaque sem Android nem rede: fica igual enquanto a conta e o dia forem os mesmos
 * e o item ainda estiver na lista.
 */
object RegraDestaque {

    data class EscolhaDestaque(val conta: String, val dia: String, val item: Item)

    /** O dia no formato `yyyy-MM-dd`, no fuso do aparelho por padrão. */
    fun dia(millis: Long, fuso: TimeZone = TimeZone.getDefault()): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = fuso }.format(Date(millis))

    /**
     * Enquanto a conta e o dia são os mesmos, segue o item escolhido antes, se ele ainda estiver na lista;
     * senão fica o primeiro da lista.
     */
    fun escolher(
        anterior: EscolhaDestaque?,
        conta: String,
        dia: String,
        novos: List<Item>,
    ): EscolhaDestaque? {
        // An empty list yields no highlight, even if a previous choice existed; this also keeps
        // first() below from throwing.
        if (novos.isEmpty()) return null
        if (anterior != null && anterior.conta == conta && anterior.dia == dia) {
            // Matching is by kind and id together, so an item with the same id but another kind
            // does not keep the choice.
            val seguiu = novos.firstOrNull { it.kind == anterior.item.kind && it.id == anterior.item.id }
            // Returns the previous object itself, so the same account and day keep the earlier
            // item even if it moved in the list.
            if (seguiu != null) return anterior
        }
        return EscolhaDestaque(conta, dia, novos.first())
    }

    /**
     * O que o XC entregou vence quando é válido; o TMDb só preenche o que falta. Sem nada do TMDb,
     * fica o valor original.
     */
    fun completar(meta: Meta, tmdb: TituloTmdb?): Meta {
        // Without TMDb data the meta is returned unchanged; each field below falls back to the
        // original value when TMDb lacks it.
        if (tmdb == null) return meta
        return meta.copy(
            duracao = if (Formatos.duracao(meta.duracao) != null) meta.duracao
            else tmdb.minutos?.toString() ?: meta.duracao,
            genero = meta.genero?.takeIf { it.isNotBlank() } ?: tmdb.generos ?: meta.genero,
            avaliacao = if (Formatos.nota(meta.avaliacao) != null) meta.avaliacao
            else tmdb.nota?.let { String.format(Locale.US, "%.1f", it) } ?: meta.avaliacao,
            temporadas = meta.temporadas?.takeIf { it > 0 } ?: tmdb.temporadas ?: meta.temporadas,
        )
    }
}
