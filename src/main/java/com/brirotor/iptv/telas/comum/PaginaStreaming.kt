package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Watch

/** Monta a página da home no modo moderno. */
object PaginaStreaming {
    /**
     * The when has no else, so a new FileiraStreaming value must be given a format here before it
     * compiles.
     */
    fun formato(f: FileiraStreaming): FormatoCartao = when (f) {
        FileiraStreaming.TOP_10, FileiraStreaming.FILMES_ATUALIZADOS,
        FileiraStreaming.SERIES_ATUALIZADAS -> FormatoCartao.RETRATO
        FileiraStreaming.CONTINUAR, FileiraStreaming.CATEGORIAS_FILMES,
        FileiraStreaming.CATEGORIAS_SERIES -> FormatoCartao.PAISAGEM
    }

    /**
     * Quais fileiras a home mostra, na ordem da tela: uma que não tem título
     * pra exibir (Top 10 sem item, Atualizados vazios, categoria sem título)
     * fica de fora. CONTINUAR entra só quando [temContinuar].
     */
    fun fileiras(
        c: ConteudoStreaming?,
        generos: List<GeneroStreaming>?,
        temContinuar: Boolean = false,
    ): List<FileiraStreaming> = buildList {
        // The order of the adds is the order of the rows on screen.
        if (!c?.top10.isNullOrEmpty()) add(FileiraStreaming.TOP_10)
        if (temContinuar) add(FileiraStreaming.CONTINUAR)
        if (!c?.seriesAtualizadas.isNullOrEmpty()) add(FileiraStreaming.SERIES_ATUALIZADAS)
        if (!c?.filmesAtualizados.isNullOrEmpty()) add(FileiraStreaming.FILMES_ATUALIZADOS)
        // A genre counts only if it has at least one movie; a list with only empty genres does not
        // create the row.
        if (generos.orEmpty().any { it.filmes.isNotEmpty() }) add(FileiraStreaming.CATEGORIAS_FILMES)
        if (generos.orEmpty().any { it.series.isNotEmpty() }) add(FileiraStreaming.CATEGORIAS_SERIES)
    }

    /**
     * Um item de cada lista, alternando. Quando uma lista termina, a outra
     * segue sozinha.
     */
    fun intercalar(a: List<Item>, b: List<Item>): List<Item> {
        val s = ArrayList<Item>(a.size + b.size)
        for (i in 0 until maxOf(a.size, b.size)) {
            a.getOrNull(i)?.let { s += it }
            b.getOrNull(i)?.let { s += it }
        }
        // Um item entra uma vez só, na primeira posição em que aparece.
        return s.distinctBy { it.kind to it.id }
    }

    /**
     * Une o mesmo título vindo em mais de uma versão (mesma chave de título):
     * fica a primeira, e se ela veio sem capa, fica com a capa de outra versão
     * do mesmo ano (ou sem ano).
     */
    private fun semRepetidos(l: List<Item>): List<Item> =
        l.groupBy { Formatos.chaveTitulo(it.name) }.values.map { grupo ->
            val escolhido = grupo.first()
            // The first in the group wins, so the order coming from Novidades.recentes decides
            // which version stays.
            if (!escolhido.logo.isNullOrBlank()) return@map escolhido
            val ano = Formatos.anoDoNome(escolhido.name)
            val doutro = grupo.firstOrNull {
                !it.logo.isNullOrBlank() &&
                        (ano == null || Formatos.anoDoNome(it.name).let { a -> a == null || a == ano })
            }
            doutro?.let { escolhido.copy(logo = it.logo) } ?: escolhido
        }

    /** Tira os grupos adultos, fica com os recentes e une os títulos repetidos. */
    private fun limpar(ehAdulto: (String) -> Boolean, l: List<Item>): List<Item> =
        semRepetidos(Novidades.recentes(l.filter { !ehAdulto(it.group.orEmpty()) }))

    /**
     * Monta a página a partir dos catálogos. O Top 10 intercala os mais
     * recentes de filmes e séries; as fileiras de atualizados ficam com o que
     * não entrou no Top 10.
     */
    fun montar(
        filmes: List<Item>,
        series: List<Item>,
        ehAdulto: (String) -> Boolean,
    ): ConteudoStreaming {
        val f = limpar(ehAdulto, filmes)
        val s = limpar(ehAdulto, series)
        // Alternating before take(10) gives a mix of movies and series, e.g. 8 movies and 2 series
        // give f1,s1,f2,s2,f3..f8.
        val noTop = intercalar(f, s).take(10)
        // The key is kind plus id, so a movie and a series sharing an id are treated as different
        // items.
        val chaves = noTop.mapTo(HashSet()) { it.kind to it.id }
        return ConteudoStreaming(
            top10 = noTop,
            seriesAtualizadas = atualizados(chaves, s),
            filmesAtualizados = atualizados(chaves, f),
            filmes = f,
            series = s,
        )
    }

    /**
     * Atualizadas = os mais recentes do catálogo que ainda não estão no
     * Top 10, até 20. Se todos já estão no Top 10, a fileira usa a lista
     * inteira em vez de ficar vazia.
     */
    private fun atualizados(noTop: Set<Pair<Kind, String>>, l: List<Item>): List<Item> {
        val restantes = l.filterNot { (it.kind to it.id) in noTop }
        // With 10 or fewer titles, all of them can end up in the Top 10; falling back to the whole
        // list keeps the row from disappearing.
        return (restantes.ifEmpty { l }).take(20)
    }

    /**
     * O CONTINUAR do modo moderno, do progresso mais recente pro mais antigo,
     * sem adultos nem canais ao vivo. Filme casa pelo id no catálogo; série
     * pelo seriesId. Um progresso fora do catálogo só entra se for do serviço
     * ou se a chave do título existir no catálogo do seu tipo. Um card por
     * título, até 20.
     */
    fun continuar(
        progresso: List<Watch>,
        c: ConteudoStreaming,
        doServico: (String?) -> Boolean,
        ehAdulto: (String) -> Boolean,
    ): List<ContinuarStreaming> {
        val filPorId = c.filmes.associateBy { it.id }
        val serPorId = c.series.associateBy { it.seriesId ?: it.id }
        val chavesFil = c.filmes.mapTo(HashSet()) { Formatos.chaveTitulo(it.name) }
        val chavesSer = c.series.mapTo(HashSet()) { Formatos.chaveTitulo(it.name) }
        val vistos = HashSet<String>()
        val s = mutableListOf<ContinuarStreaming>()
        // Sorting newest first makes each title's card reflect its latest progress; take(20)
        // applies only after all the filtering.
        for (w in progresso.sortedByDescending { it.updated }) {
            val i = w.item
            if (ehAdulto(i.group.orEmpty())) continue
            when (i.kind) {
                Kind.MOVIE -> {
                    val chave = Formatos.chaveTitulo(i.name)
                    // Filme ancora pelo id no catálogo; fora dele, só entra se
                    // for do serviço ou se o título existir no catálogo.
                    val abrir = filPorId[i.id]
                        ?: i.takeIf { doServico(it.group) || chave in chavesFil }
                        ?: continue
                    // The "F|" prefix keeps movie and series title keys apart in the shared vistos
                    // set, so a movie and a series with the same title key can both get a card.
                    if (vistos.add("F|" + chave) &&
                        s.none { it.item.kind == Kind.MOVIE && it.item.id == abrir.id }
                    ) {
                        s += ContinuarStreaming(abrir, fracao(w), w.updated)
                    }
                }
                Kind.SERIES -> {
                    val sid = i.seriesId ?: continue
                    // Uma série entra uma vez só, pelo seriesId.
                    if (s.any { it.item.kind == Kind.SERIES && (it.item.seriesId ?: it.item.id) == sid }) continue
                    // Not found by sid in the catalog: the card is built from the episode itself,
                    // and on rejection the continue skips this progress entry.
                    val abrir = serPorId[sid] ?: run {
                        // Fora do catálogo: só entra se for do serviço ou se o
                        // título existir no catálogo de séries.
                        val chave = Formatos.chaveTitulo(i.name.substringBeforeLast(" S").trim())

                        // Card da série com capa e grupo do episódio, sem o
                        // sufixo do episódio no nome; id e seriesId são o sid.
                        val nome = i.name.substringBeforeLast(" S").trim()
                        if (!doServico(i.group) && chave !in chavesSer) continue
                        Item(sid, nome, i.logo, i.group, Kind.SERIES, null, sid)
                    }
                    if (vistos.add("S|" + Formatos.chaveTitulo(abrir.name))) {
                        s += ContinuarStreaming(abrir, fracao(w), w.updated)
                    }
                }
                Kind.LIVE -> {}
            }
        }
        return s.take(20)
    }

    /**
     * A zero or negative duration gives 0 instead of dividing by zero; for example, position 30 of
     * 120 gives 0.25, and position past the end is capped at 1.
     */
    private fun fracao(w: Watch) =
        if (w.duration > 0) (w.position.toFloat() / w.duration).coerceIn(0f, 1f) else 0f
}
