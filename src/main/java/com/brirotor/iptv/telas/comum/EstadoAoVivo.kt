package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import java.text.Normalizer

/**
 * As regras do seletor de canais ao vivo: só função pura em cima de Item/Cat.
 * A tela coleta o estado (categoria escolhida, busca, índice) e delega os
 * cálculos pra cá.
 */
object EstadoAoVivo {

    // Ids das categorias especiais do seletor: começam com "__" pra não colidir
    // com id de categoria vindo do provedor.
    const val TODOS = "__all"
    const val FAVORITOS = "__fav"
    const val RECENTES = "__recentes"
    const val BUSCAR = "__buscar"

    /** Categoria especial (não vem do provedor)? */
    fun especial(id: String) = id.startsWith("__")

    /**
     * Contagem de canais por nome de categoria (campo `group`). O painel
     * consulta pelo nome da categoria. `null` se nenhum canal traz `group`.
     */
    fun contagemPorCategoria(todos: List<Item>): Map<String, Int>? {
        val grupos = todos.mapNotNull { it.group }
        // Returns null rather than an empty map, so the caller can tell "no channel has a group"
        // apart from categories that simply have zero channels.
        if (grupos.isEmpty()) return null
        return grupos.groupingBy { it }.eachCount()
    }

    /**
     * O que o painel da esquerda mostra, já em ordem: as fixas (Favoritos e
     * Recentes na ordem da preferência, depois Buscar e Todos) e, depois, as
     * categorias reais do provedor, sem as ocultas. Quanto cada uma tem e qual
     * é adulta são decididos por quem chama.
     */
    fun categorias(
        doPainel: List<Cat>,
        contagem: Map<String, Int>?,
        total: Int?,
        qtdFavoritos: Int,
        qtdRecentes: Int?, // null = sem contador
        favoritosPrimeiro: Boolean,
        oculta: (String) -> Boolean,
        ehAdulto: (String) -> Boolean,
    ): List<CatAoVivo> {
        val favoritos = CatAoVivo(FAVORITOS, "★ Favoritos", qtdFavoritos)
        val recentes = CatAoVivo(RECENTES, "Recentes", qtdRecentes)
        val fixas =
            (if (favoritosPrimeiro) listOf(favoritos, recentes) else listOf(recentes, favoritos)) +
                CatAoVivo(BUSCAR, "Buscar", null) +
                CatAoVivo(TODOS, "Todos", total)
        val reais = doPainel
            .filter { !oculta(it.id) }
            .map { CatAoVivo(it.id, it.name, contagem?.let { c -> c[it.name] ?: 0 }, ehAdulto(it.name)) }
        return fixas + reais
    }

    /**
     * Categoria aberta num painel novo: a pedida vence; senão a última usada
     * (lembrada); senão a primeira do painel; senão "Todos". Não consome a
     * pedida.
     */
    fun categoriaInicial(pedida: String?, lembrada: String?, doPainel: List<Cat>): String =
        pedida ?: lembrada ?: doPainel.firstOrNull()?.id ?: TODOS

    /** Canais da categoria aberta. As especiais têm fonte própria (índice,
     *  favoritos ou achados da busca); as demais usam a lista da categoria.
     *  Mantém a ordem e tira ids repetidos. `bloquearAdulto=true` tira também
     *  os canais de grupo adulto. */
    fun canais(
        catId: String,
        daCategoria: List<Item>,
        indice: IndiceAoVivo?,
        favoritos: List<Item>,
        recentes: List<String>,
        achados: List<Item>,
        bloquearAdulto: Boolean,
        ehAdulto: (String?) -> Boolean,
    ): List<Item> {
        val base = when (catId) {
            TODOS -> return (if (bloquearAdulto) indice?.livres else indice?.todos) ?: emptyList()
            FAVORITOS -> favoritos
                .filter { it.kind == Kind.LIVE }
                .map { indice?.porId?.get(it.id) ?: it }
            // Recent ids that are not in the index are dropped, so without an index Recentes is
            // always empty.
            RECENTES -> recentes.mapNotNull { indice?.porId?.get(it) }
            BUSCAR -> achados
            else -> daCategoria
        }
        // Items with a null group reach ehAdulto as null, and that lambda decides what to do with
        // them.
        val liberada = if (bloquearAdulto) base.filterNot { ehAdulto(it.group) } else base
        // distinctBy keeps the first occurrence, so the order of the source list is preserved.
        return liberada.distinctBy { it.id }
    }

    /** Contadores do seletor. Buscar não tem contador. */
    class Totais(val todos: Int?, val favoritos: Int, val recentes: Int?)

    /**
     * Conta pela mesma fonte da lista que o seletor mostra ([canais]), então
     * rótulo e conteúdo batem, inclusive com o filtro de adulto. Sem índice,
     * Todos e Recentes ficam `null`.
     */
    fun totais(
        indice: IndiceAoVivo?,
        favoritos: List<Item>,
        recentes: List<String>,
        bloquearAdulto: Boolean,
        ehAdulto: (String?) -> Boolean,
    ): Totais = Totais(
        todos = indice?.let { (if (bloquearAdulto) it.livres else it.todos).size },
        favoritos = canais(FAVORITOS, emptyList(), indice, favoritos, emptyList(), emptyList(), bloquearAdulto, ehAdulto).size,
        recentes =
            indice?.let { canais(RECENTES, emptyList(), it, emptyList(), recentes, emptyList(), bloquearAdulto, ehAdulto).size },
    )

    /**
     * Canal com conteúdo adulto, pelo grupo do canal no índice quando ele tem
     * grupo; senão pelo grupo do próprio item.
     */
    fun adulto(item: Item, indice: IndiceAoVivo?, ehAdulto: (String?) -> Boolean): Boolean =
        ehAdulto(indice?.porId?.get(item.id)?.group ?: item.group)

    /**
     * Canal liberado: sem bloqueio (`bloquearAdulto=false`), ou com bloqueio
     * e o canal não é adulto.
     */
    fun liberado(
        item: Item,
        indice: IndiceAoVivo?,
        bloquearAdulto: Boolean,
        ehAdulto: (String?) -> Boolean,
    ): Boolean = !bloquearAdulto || !adulto(item, indice, ehAdulto)

    /**
     * Categoria inicial validada contra o painel vigente. A pedida, e depois a
     * lembrada, só valem se forem especiais ou existirem no painel e, com
     * bloqueio, não forem adultas. Nada válido: primeira categoria liberada do
     * painel, ou “Todos”. Não consome a pedida (ver [categoriaInicial]).
     */
    fun categoriaInicialValida(
        pedida: String?,
        lembrada: String?,
        doPainel: List<Cat>,
        bloqueado: Boolean,
        ehAdulto: (String) -> Boolean,
    ): String {
        fun aceitavel(id: String?): Boolean {
            if (id == null) return false
            if (especial(id)) return true
            // The category is found by id, but the adult check uses its name, the same way as in
            // [categorias].
            val cat = doPainel.firstOrNull { it.id == id } ?: return false
            return !bloqueado || !ehAdulto(cat.name)
        }
        // Order matters here: a valid pedida always wins over lembrada.
        val inicial = listOf(pedida, lembrada).firstOrNull(::aceitavel)
        if (inicial != null) return inicial
        // Without blocking this is just the first category of the panel.
        val primeiraLiberada = doPainel.firstOrNull { !(bloqueado && ehAdulto(it.name)) }
        return primeiraLiberada?.id ?: TODOS
    }

    /** Normaliza pra busca por canal: minúscula + sem acento + sem pontuação.
     *  Pontuação vira espaço (não some), então "nat.geo" vira "nat geo". */
    fun normalizar(s: String): String =
        Normalizer.normalize(s.lowercase(), Normalizer.Form.NFD)
            .replace(ACENTOS, "")
            .replace(NAO_LETRA, " ")
            .trim()

    /**
     * Efeito de escolher um canal no painel: escolher o mesmo canal de `atual`
     * (o canal aberto ou a prévia vigente) leva à tela cheia; qualquer outro
     * vira a nova prévia.
     */
    fun aoEscolher(atual: Item?, escolhido: Item): AcaoCanal =
        if (atual?.id == escolhido.id) AcaoCanal.TelaCheia else AcaoCanal.Previa

    /**
     * Qualidade pelo último selo no NOME do canal, em caixa alta (UHD vira
     * 4K, FULL HD vira FHD).
     */
    fun qualidade(nome: String): String? {
        // The last match wins, so "Globo HD 4K" gives "4K". "full-hd" is uppercased to "FULL-HD"
        // and becomes "FHD".
        val m = QUALIDADE.findAll(nome).lastOrNull()?.value?.uppercase() ?: return null
        return when {
            m == "UHD" -> "4K"
            m.startsWith("FULL") -> "FHD"
            else -> m
        }
    }

    /** Nome do canal SEM os selos de qualidade. Tira o selo no começo, os selos
     *  soltos, colchetes/parênteses que ficariam vazios (ex.: "GNT [HD]") e a
     *  pontuação solta no fim. Se nada sobrar, devolve o nome aparado. */
    fun nomeSemQualidade(nome: String): String {
        var s = SELO_NO_COMECO.replace(nome, "")
        // Seals become a space rather than being removed, so words on either side don't get glued
        // together.
        s = QUALIDADE.replace(s, " ")
        // This runs after the seals are removed, so "GNT [HD]" becomes "GNT [ ]" and then "GNT".
        s = CASCA_VAZIA.replace(s, " ")
        // The second trim removes any space left in front of the trailing punctuation. "Globo HD
        // -" becomes "Globo -", then "Globo -", then "Globo".
        s = s.replace(ESPACOS, " ").trim().trimEnd('-', '|', ':').trim()
        // If the name was only seals, for example "HD", the original name is returned trimmed
        // instead of an empty string.
        return s.ifEmpty { nome.trim() }
    }

    /**
     * Sigla do nome sem selos e sem trechos entre colchetes/parênteses: uma
     * palavra dá as três primeiras letras; mais de uma, as iniciais das duas
     * primeiras; nenhuma, "TV".
     */
    fun sigla(nome: String): String {
        val limpo = nomeSemQualidade(nome)
            .replace(ENTRE_COLCHETES, " ")
        // Digits count as word characters, so "ESPN 2" gives "E2".
        val palavras = limpo.split(NAO_LETRA).filter { it.isNotEmpty() }
        return when {
            palavras.isEmpty() -> "TV"
            // "Globo" gives "GLO". With two or more words only the initials count: "Nat Geo Wild"
            // gives "NG".
            palavras.size == 1 -> palavras[0].take(3).uppercase()
            else -> palavras.take(2).joinToString("") { it.take(1) }.uppercase()
        }
    }

    /** Quantos canais a categoria tem: "1 canal" / "299 canais". */
    fun qtdCanais(n: Int): String = if (n == 1) "1 canal" else "$n canais"

    /** Mensagem do painel quando a categoria aberta não traz nada. Buscar,
     *  Favoritos e Recentes dizem como obter canais. */
    fun textoVazio(catId: String, busca: String): String = when (catId) {
        // The search term is trimmed before it is quoted in the message.
        BUSCAR -> if (busca.isBlank()) "Digite o nome do canal."
        else "Nenhum canal encontrado para “${busca.trim()}”."
        FAVORITOS -> "Nenhum canal favorito ainda.\n" +
            "Escolha um canal e aperte ★ Favoritar canal para guardar aqui."
        RECENTES -> "Nenhum canal assistido ainda.\n" +
            "Os últimos canais que você abrir aparecem aqui."
        else -> "Nenhum canal nesta categoria."
    }

    // Selos de qualidade, usados por QUALIDADE e SELO_NO_COMECO.
    private const val SELOS = "4K|UHD|FHD|FULL[ -]?HD|HD|SD"
    /**
     * The lookarounds reject a seal glued to a letter or digit. "HDTV" and "HD2" don't match, but
     * "Globo-HD" does.
     */
    private val QUALIDADE = Regex("(?i)(?<![\\p{L}\\p{N}])($SELOS)(?![\\p{L}\\p{N}])")
    /**
     * This needs a separator followed by whitespace after the seal, so "HD - Globo" loses "HD - ",
     * but a bare "HD Globo" is left for QUALIDADE to remove.
     */
    private val SELO_NO_COMECO = Regex("(?i)^\\s*(?:(?:$SELOS)\\s*[-|:]+\\s+)+")
    private val ENTRE_COLCHETES = Regex("\\[[^\\]]*\\]|\\([^)]*\\)")
    private val CASCA_VAZIA = Regex("\\[\\s*\\]|\\(\\s*\\)")
    private val NAO_LETRA = Regex("[^\\p{L}\\p{N}]+")
    /**
     * Applied after NFD, this strips the combining accents split off from their letters, so "São"
     * becomes "sao".
     */
    private val ACENTOS = Regex("\\p{M}+")
    private val ESPACOS = Regex("\\s+")
}
