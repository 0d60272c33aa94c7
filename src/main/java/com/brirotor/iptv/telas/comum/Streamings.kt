package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Kind
import com.brirotor.iptv.distribuicao.TabelasMarca
import kotlin.math.roundToInt

/**
 * Reconhecimento de categorias de streaming pelo NOME, puro e sem Android (testável na JVM).
 *
 * Agrupa as categorias VOD sob cartões visuais, um padrão por serviço casado contra o nome
 * normalizado. A ordem de [conhecidos] é a ordem dos cartões.
 */
object Streamings {

    /** Serviço -> padrão casado contra o nome normalizado, vindos de TabelasMarca.streamings. */
    val conhecidos: List<Pair<String, Regex>> = TabelasMarca.streamings.map { it.first to Regex(it.second) }

    /** Ordem de reconhecimento dos serviços, conforme TabelasMarca.ordemReconhecimento. */
    private val reconhecimento: List<Pair<String, Regex>> =
        conhecidos.sortedBy { TabelasMarca.ordemReconhecimento.indexOf(it.first) }

    /** Fallback por tema, tentado depois das marcas. Serviço -> padrão de área de conteúdo. */
    private val porTema: List<Pair<String, Regex>> =
        TabelasMarca.streamingsPorTema.map { it.first to Regex(it.second) }

    /**
     * Serviço reconhecido no nome da categoria, ou null. Marca primeiro, tema depois.
     * O nome é normalizado aqui dentro.
     */
    fun servicoDe(nomeCategoria: String): String? {
        // Normalizing first lets the patterns match against one canonical form of the name.
        val t = Formatos.normalizar(nomeCategoria)
        // The first match in recognition order wins, so a name that matches two brands goes to the
        // earlier one.
        return reconhecimento.firstOrNull { (_, re) -> re.containsMatchIn(t) }?.first
            ?: porTema.firstOrNull { (_, re) -> re.containsMatchIn(t) }?.first
    }

    /**
     * Serviço nomeado no nome da categoria: só as marcas, nunca o fallback por tema.
     */
    fun servicoNomeadoEm(nomeCategoria: String): String? {
        // Unlike servicoDe, a name that only matches by theme returns null here.
        val t = Formatos.normalizar(nomeCategoria)
        return reconhecimento.firstOrNull { (_, re) -> re.containsMatchIn(t) }?.first
    }

    /**
     * Cor-âncora do serviço vinda de TabelasMarca.paletaStreaming; 0 quando não há.
     */
    fun corDe(servico: String): Int = TabelasMarca.paletaStreaming[servico] ?: 0

    /** Cor de marca oficial do serviço, ou null quando não há oficial. */
    fun corMarcaDe(servico: String): Int? = TabelasMarca.coresStreaming[servico]

    /** Fundo degradê oficial do serviço, ou null quando não há degradê. */
    fun degradeDe(servico: String): Int? = TabelasMarca.degradesStreaming[servico]

    /**
     * Paleta de página de um serviço streaming. Sem marca, usa [padrao]; só com marca, a própria
     * marca; com degradê, o degradê como fundo e a marca junto.
     */
    fun coresDaPagina(
        servico: String,
        padrao: Int,
        marca: Int? = corMarcaDe(servico),
        degrade: Int? = degradeDe(servico),
    ): CoresPagina = when {
        // The default colour is used only when there is no brand colour, even if a gradient
        // exists.
        marca == null -> CoresPagina(padrao, null)
        degrade == null -> CoresPagina(marca, null)
        else -> CoresPagina(degrade, marca)
    }

    fun fundoDaPagina(
        servico: String,
        padrao: Int,
        marca: Int? = corMarcaDe(servico),
        degrade: Int? = degradeDe(servico),
    ): Int = coresDaPagina(servico, padrao, marca, degrade).fundo

    /**
     * Par de cores da categoria streaming. Com degradê, (degradê, marca); sem degradê, a marca
     * clareada e a própria marca; sem marca, null.
     */
    fun coresCategoria(
        servico: String,
        marca: Int? = corMarcaDe(servico),
        degrade: Int? = degradeDe(servico),
    ): Pair<Int, Int>? = when {
        // A gradient without a brand colour still yields null.
        marca == null -> null
        degrade == null -> clarear(marca, 0.18f) to marca
        else -> degrade to marca
    }

    private fun clareiaCanal(argb: Int, fracao: Float, desloca: Int): Int {
        val c = (argb ushr desloca) and 0xFF
        // shl binds looser than +, so the whole lightened value is shifted. Example: c 0x80,
        // fraction 0.18 gives 128 + round(22.86) = 151.
        return c + ((255 - c) * fracao).roundToInt() shl desloca
    }

    private fun clarear(argb: Int, fracao: Float): Int =
        (argb and 0xFF000000.toInt()) or
            /**
             * Alpha is kept as is, and each RGB channel moves toward 255 by the fraction.
             */
            clareiaCanal(argb, fracao, 16) or clareiaCanal(argb, fracao, 8) or clareiaCanal(argb, fracao, 0)

    /**
     * Monta os cartões a partir das categorias carregadas. Ignora live, adulto e as categorias
     * ocultas. Serviço sem nenhuma categoria fica de fora. [oculta] recebe o Kind da categoria.
     */
    fun montar(
        cats: List<Pair<Kind, Cat>>,
        ehAdulto: (String) -> Boolean,
        oculta: (Kind, String) -> Boolean = { _, _ -> false },
    ): List<CartaoStreaming> {
        val porServico = HashMap<String, MutableList<String>>()
        for ((kind, cat) in cats) {
            // Live, adult and hidden categories are dropped before any name matching.
            if (kind == Kind.LIVE || ehAdulto(cat.name) || oculta(kind, cat.id)) continue
            // A theme-only match also counts, so these cards can hold categories with no brand
            // name.
            val servico = servicoDe(cat.name) ?: continue
            porServico.getOrPut(servico) { ArrayList() }.add(ChaveCat.de(kind, cat.id))
        }
        // Card order follows conhecidos, not input order, while the categories inside a card keep
        // their input order.
        return conhecidos.mapNotNull { (servico, _) ->
            val chaves = porServico[servico] ?: return@mapNotNull null
            CartaoStreaming(servico, chaves, corDe(servico), LogosStreaming.logoDe(servico))
        }
    }
}
