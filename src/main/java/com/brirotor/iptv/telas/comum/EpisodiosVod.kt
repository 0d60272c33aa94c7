package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Episode
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Watch
import com.brirotor.iptv.dados.FichaTmdb

/**
 * Regras de EXIBIÇÃO de episódios/VOD. Funções PURAS — sem Compose, sem framework, sem IO —
 * pra serem testáveis isoladamente. Toda a lógica de "qual episódio vem depois", "o que
 * retomar" e "o que mostra como entrada de uma série" mora aqui.
 */
object EpisodiosVod {

    /**
     * Número curto de exibição do episódio na linha: o `num` que o provedor manda quando
     * existe; senão a posição na temporada (base 1).
     */
    fun numero(e: Episode, indice: Int): String = e.num.ifBlank { (indice + 1).toString() }

    // Prefixo de um "código" colado no início do título do episódio (ex.: "S1 E1 - Nome").
    // Usar SÓ pra tirar um prefixo no INÍCIO do título.
    private val codigo = Regex("""(?i)^.*?S\d+\s*E\d+\s*[-–:]?\s*""")

    /**
     * Título LIMPO pra exibição na linha: tira código redundante (`S1 E1 -`) colado no início e,
     * se sumir tudo, cai pro rótulo natural ("Episódio 3"). Só mexe no prefixo.
     */
    fun titulo(e: Episode, indice: Int): String {
        // The regex's lazy ".*?" also drops any text before the code, e.g. "Show - S1E2: Pilot"
        // becomes "Pilot".
        val t = e.title.replace(codigo, "").trim(' ', '-', '–', ':')
        return t.ifBlank { "Episódio ${indice + 1}" }
    }

    /**
     * Deduplica a série inteira: no nível da temporada (não entra a mesma temporada duas
     * vezes) e no dos episódios (não fica o mesmo episódio repetido dentro de uma temporada).
     * Mantém a primeira ocorrência e a ordem.
     */
    fun limpar(temps: List<Pair<String, List<Episode>>>): List<Pair<String, List<Episode>>> =
        temps
            .distinctBy { it.first }
            .map { (n, eps) -> n to eps.distinctBy { it.id } }

    /**
     * O episódio que vem DEPOIS de [epId] na temporada [temporada]; se for o último,
     * atravessa pro primeiro episódio da próxima temporada que tiver episódios.
     * null = era o último da série, ou a temporada/episódio não foi encontrado.
     */
    fun proximo(temps: List<Pair<String, List<Episode>>>, temporada: String, epId: String): PosEp? {
        val ti = temps.indexOfFirst { it.first == temporada }
        if (ti < 0) return null
        val eps = temps[ti].second
        val ei = eps.indexOfFirst { it.id == epId }
        if (ei < 0) return null
        // Still inside the same season, so no crossing is needed.
        if (ei + 1 < eps.size) return PosEp(temporada, eps[ei + 1])
        for (k in (ti + 1) until temps.size) {
            // Empty seasons are skipped so playback never lands on a season with nothing in it.
            val primeiro = temps[k].second.firstOrNull() ?: continue
            return PosEp(temps[k].first, primeiro)
        }
        return null
    }

    /**
     * "Assistir agora" de uma série: o episódio certo pra começar, derivado das temporadas
     * já carregadas. Devolve o episódio + se é retomada de fato (rotula "Continuar T·E" em
     * vez de "Assistir"). null = a série não tem episódios.
     *
     * Ordem de preferência:
     *  1. o episódio de série com progresso mais recente no histórico — retoma;
     *  2. o episódio seguinte ao último ASSISTIDO segundo [visto] (se o último assistido
     *     for o fim da série, volta pro primeiro) — não retoma;
     *  3. o primeiro episódio da série — não retoma.
     */
    fun paraAssistir(
        temps: List<Pair<String, List<Episode>>>,
        progresso: List<Watch>,
        visto: (Episode) -> Boolean,
    ): Pair<PosEp, Boolean>? {
        val todos = temps.flatMap { (n, eps) -> eps.map { PosEp(n, it) } }
        if (todos.isEmpty()) return null
        // Progress ids carry the "ep_" prefix that itemDoEpisodio adds, so the lookup key must add
        // it too; without it no history entry would ever match an episode.
        val porId = todos.associateBy { "ep_" + it.episodio.id }
        val recente = progresso
            .filter { it.item.kind == Kind.SERIES }
            .sortedByDescending { it.updated }
            .firstNotNullOfOrNull { porId[it.item.id] }
        if (recente != null) return recente to true
        val ult = todos.indexOfLast { visto(it.episodio) }
        // Only the last watched episode counts, even if earlier ones are unwatched; when it is the
        // final episode of the series, getOrNull returns null and the list wraps back to the
        // first.
        if (ult >= 0) return (todos.getOrNull(ult + 1) ?: todos.first()) to false
        return todos.first() to false
    }

    /** Rótulo do CTA "Assistir"/"Continuar" com T·E (E = posição do ep dentro da temporada). */
    fun rotuloAssistir(p: PosEp, continuar: Boolean, temps: List<Pair<String, List<Episode>>>): String {
        val eps = temps.firstOrNull { it.first == p.temporada }?.second ?: emptyList()
        val i = eps.indexOfFirst { it.id == p.episodio.id }
        // If the episode is not found, index 0 is used, so a missing num shows as E1.
        val n = numero(p.episodio, i.coerceAtLeast(0))
        return "${if (continuar) "Continuar" else "Assistir"} T${p.temporada} · E$n"
    }

    /** "1 temporada" / "3 temporadas" — singular/plural com o número na frente. */
    fun plural(n: Int, um: String, varios: String): String = "$n ${if (n == 1) um else varios}"

    fun qtdTemporadas(n: Int) = plural(n, "temporada", "temporadas")

    /** Resumo da estrutura da série: quantidade de temporadas e total de episódios. */
    fun resumo(temps: List<Pair<String, List<Episode>>>): String {
        val eps = temps.sumOf { it.second.size }
        return "${qtdTemporadas(temps.size)} · ${plural(eps, "episódio", "episódios")}"
    }

    /** "Temporada 2": o número da temporada; sem número, a posição dela na lista (base 1). */
    fun rotuloTemporada(num: String, indice: Int): String =
        "Temporada ${num.ifBlank { (indice + 1).toString() }}"

    /** "10 episódios" da temporada [num]. */
    fun qtdEpisodios(temps: List<Pair<String, List<Episode>>>, num: String): String =
        plural(temps.firstOrNull { it.first == num }?.second?.size ?: 0, "episódio", "episódios")

    /** Capa do episódio: a imagem dele, senão o fundo da ficha TMDB da série. */
    fun capaEpisodio(ficha: FichaTmdb?, ep: Episode, progresso: Float): String? =
        ep.image ?: ficha?.fundo

    /**
     * Cartão do episódio: título sem o código `S1 E1 -` (vazio se só havia o código), duração
     * "59 min" do progresso salvo [w] e a etiqueta "faltam 24 min" quando há posição.
     */
    fun formatarEpisodio(ep: Episode, w: Watch?): EpisodioFormatado {
        val dur = w?.duration ?: 0L
        val pos = w?.position ?: 0L
        return EpisodioFormatado(
            ep.title.replace(codigo, "").trim(' ', '-', '–', ':'),
            info(null, 0L, dur, false).ifEmpty { null },
            if (pos > 0L && dur > 0L) "faltam ${((dur - pos) / 60_000).coerceAtLeast(1)} min" else null,
        )
    }

    /** Sinopse do episódio: o [Episode] do provedor não traz uma, então null. */
    fun descricaoEpisodio(ep: Episode): String? = null

    /**
     * "59 min · faltam 24 min" — a meta da linha do episódio. Sem [minutos], a duração vem
     * de [durMs]; assistido mostra "assistido" no lugar do tempo restante. Sem nada pra
     * mostrar, devolve string vazia.
     */
    fun info(minutos: Int?, posMs: Long, durMs: Long, visto: Boolean): String {
        // Under a full minute of durMs counts as no duration, so "0 min" is never shown; an
        // explicit minutos is used as is, even if zero.
        val dur = minutos ?: (durMs / 60_000).toInt().takeIf { it > 0 }
        val estado = when {
            visto -> "assistido"
            // Remaining time is floored to whole minutes and kept at least 1, e.g. pos 3_000_000
            // of dur 3_540_000 gives 540_000 ms, which is 9 min; 30 s left still reads "faltam 1
            // min".
            posMs > 0L && durMs > 0L -> "faltam ${((durMs - posMs) / 60_000).coerceAtLeast(1)} min"
            else -> null
        }
        return listOfNotNull(dur?.let { "$it min" }, estado).joinToString(" · ")
    }

    /** 0..1 da barrinha de progresso do episódio; assistido = cheia. */
    fun fracao(posMs: Long, durMs: Long, visto: Boolean): Float = when {
        visto -> 1f
        // Float division, clamped so a position past the duration still fills the bar exactly.
        durMs > 0L -> (posMs / durMs.toFloat()).coerceIn(0f, 1f)
        else -> 0f
    }

    /**
     * Monta o `Item` de um episódio pro player: capa = [capa] quando informada, senão a do
     * episódio, senão a da série.
     */
    fun itemDoEpisodio(
        serie: Item,
        e: Episode,
        capa: String?,
    ): Item = Item(
        id = "ep_" + e.id,
        name = (serie.name + " " + e.label).trim(),
        logo = capa ?: e.image ?: serie.logo,
        group = serie.group,
        kind = Kind.SERIES,
        url = e.url,
        seriesId = serie.seriesId,
    )

    /**
     * "Continue assistindo" de SÉRIES: um Item por série (o progresso mais recente primeiro),
     * buscado no catálogo por `seriesId`. Sem catálogo ou fora dele, monta o Item da série
     * com os dados salvos no próprio Watch (nome sem o sufixo " S…", sem url).
     */
    fun continuarSeries(progresso: List<Watch>, catalogo: List<Item>?): List<Item> {
        // Catalog entries are keyed by seriesId, falling back to their own id, so series items
        // without seriesId can still match a Watch's seriesId.
        val porSerie = (catalogo ?: emptyList()).associateBy { it.seriesId ?: it.id }
        return progresso
            .filter { it.item.kind == Kind.SERIES && it.item.seriesId != null }
            .sortedByDescending { it.updated }
            .distinctBy { it.item.seriesId }
            .map { w ->
                porSerie[w.item.seriesId] ?: Item(
                    id = w.item.seriesId!!,
                    name = w.item.name.substringBeforeLast(" S").trim(),
                    logo = w.item.logo,
                    group = w.item.group,
                    kind = Kind.SERIES,
                    url = null,
                    seriesId = w.item.seriesId,
                )
            }
    }
}
