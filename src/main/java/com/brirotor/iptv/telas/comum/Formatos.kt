package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Meta
import java.text.Normalizer
import java.util.Locale

/**
 * Limpeza, parsing e normalização da meta-informação que vem em
 * nomenclaturas livres de IPTV ("Batman Begins (2005) [4K HDR]").
 */
object Formatos {

    // Marcadores típicos colados ao nome. Atacámos sempre a forma ENTRE
    // PARÊNTESES/COLCHETES e depois SÓ AO FIM — caso contrário uma palavra
    // legítima do título ("Black", "Sub", "Past"...) seria confundida com
    // uma etiqueta de qualidade/idioma e arrancada (mutilando o título).
    private const val ETIQUETAS = "4k|uhd|fhd|hd|sd|dub|dublado|leg|legendado|dual|h265|hevc"
    private val ENTRE_PARENTESES = Regex("""[\[(][^\])]*[\])]""")
    private val ETIQUETAS_NO_FIM =
        Regex("""(\s*[-|•]?\s*\b($ETIQUETAS)\b)+\s*$""", RegexOption.IGNORE_CASE)
    private val ANO_NO_FIM = Regex("""\s*[-|•]\s*((?:19|20)\d{2})\s*$""")
    private val ANO_ENTRE = Regex("""[(\[]((?:19|20)\d{2})[)\]]""")
    private val ANO = Regex("""(19|20)\d{2}""")

    private val RELOGIO = Regex("""^(\d{1,2}):(\d{2})(?::\d{2})?$""")
    // Inclui sufixo opcional "min" (ex.: "140min").
    private val MINUTOS = Regex("""^(\d{1,5})\s*(?:min)?$""", RegexOption.IGNORE_CASE)
    private val ESPACOS = Regex("""\s+""")

    /** Remove todo o conteúdo entre parênteses/colchetes, o ano e as etiquetas de qualidade/idioma no fim. */
    fun tituloLimpo(nome: String): String {
        var limpo = nome
        // Primeiro: tudo o que está entre parênteses/colchetes, depois
        // etiquetas só ao fim (antes do corte do ano, para "Nome - FHD 2008"
        // perder "FHD" e depois o "- 2008"). Nunca no meio.
        limpo = limpo.replace(ENTRE_PARENTESES, " ")
        limpo = limpo.replace(ESPACOS, " ")
        limpo = limpo.replace(ETIQUETAS_NO_FIM, "")
        limpo = limpo.replace(ANO_NO_FIM, "")
        // This second pass catches tags the year was hiding. In "Nome HD - 2008" the first pass
        // finds nothing at the end; once "- 2008" is cut, "HD" is removed.
        limpo = limpo.replace(ETIQUETAS_NO_FIM, "")
        limpo = limpo.replace(ESPACOS, " ").trim().trim('-', '|', '•', ':').trim()
        // If cleaning strips everything, for example a name that is only "[4K]", the trimmed
        // original is kept so the title is never blank.
        return limpo.ifEmpty { nome.trim() }
    }

    /** Ano encontrado no nome ("Filme (2014) FHD"), ou null. */
    fun anoDoNome(nome: String): String? =
        ANO_ENTRE.find(nome)?.groupValues?.get(1)
            ?: ANO_NO_FIM.find(nome)?.groupValues?.get(1)

    /** Converte a duração (minutos, HH:MM/HH:MM:SS ou já legível) em "1h 55m". */
    fun duracao(bruta: String?): String? {
        val valor = bruta?.trim().orEmpty()
        if (valor.isEmpty()) return null
        // Per-episode text containing "/ep" is already readable and is passed through unchanged.
        if ("/ep" in valor) return valor

        val minutos = when {
            RELOGIO.find(valor) != null -> {
                val grupos = RELOGIO.find(valor)!!.groupValues
                // The regex is anchored, so find acts as a full match. For "1:55:30" the seconds
                // are dropped, giving 115 minutes and "1h 55m".
                grupos[1].toInt() * 60 + grupos[2].toInt()
            }
            // "7200" is at least 600, so it is read as seconds: 120 minutes, which gives "2h".
            MINUTOS.find(valor) != null -> {
                val n = MINUTOS.find(valor)!!.groupValues[1].toInt()
                // Valores a partir de 600 são tratados como segundos, não minutos.
                if (n >= 600) n / 60 else n
            }
            else -> return null
        }
        if (minutos <= 0) return null

        val h = minutos / 60
        val m = minutos % 60
        return when {
            h == 0 -> "${m}m"
            m == 0 -> "${h}h"
            else -> "${h}h ${m}m"
        }
    }

    /** Normaliza a nota para a escala X,X de 10. */
    fun nota(bruta: String?): String? {
        val limpa = bruta?.trim() ?: return null
        val numero = limpa.replace(',', '.').toDoubleOrNull() ?: return null
        if (!numero.isFinite()) return null

        // Scores above 10 are read as being on a 0–100 scale, so 85 becomes 8,5. Anything above
        // 100 still exceeds 10 after dividing and is rejected.
        val normalizada = if (numero > 10.0) numero / 10.0 else numero
        if (normalizada <= 0.0 || normalizada > 10.0) return null

        // Locale.US garante ponto decimal; depois substituímos por vírgula.
        return String.format(Locale.US, "%.1f", normalizada).replace('.', ',')
    }

    // --- Título para chaves / casamento -----------------------------------

    private val ACENTOS = Regex("""\p{M}+""")
    /**
     * '+' is kept so that a title containing "+" does not collapse into the same key as one
     * without it.
     */
    private val FORA_DO_ALFABETO = Regex("""[^a-z0-9+]+""")

    /** Minúsculas, sem acentos e sem pontuação — base de toda a correspondência. */
    fun normalizar(s: String): String =
        s.lowercase(Locale.ROOT)
            .let { Normalizer.normalize(it, Normalizer.Form.NFD) }
            .replace(ACENTOS, "")
            .replace(FORA_DO_ALFABETO, " ")
            .trim()

    /** Partes da linha "Info" a partir do item e da sua meta-informação. */
    fun partes(item: Item, meta: Meta): PartesMeta {
        // Temporadas só contam para séries com pelo menos uma temporada.
        val temporadas = meta.temporadas?.takeIf { item.kind == Kind.SERIES && it > 0 }
        val categoria = if (item.kind == Kind.SERIES) "Série" else "Filme"
        // The year from meta is used only when it is exactly four digits starting with 19 or 20.
        // Otherwise the year is taken from the name.
        val ano = meta.ano?.trim()?.takeIf { ANO.matches(it) } ?: anoDoNome(item.name)
        // Series with a season count show seasons instead of a duration.
        val duracao = if (temporadas != null) null else duracao(meta.duracao)
        val nota = nota(meta.avaliacao)
        val genero = meta.genero?.trim()?.takeIf { it.isNotEmpty() }
        return PartesMeta(categoria, ano, duracao, nota, genero, temporadas)
    }

    /** Título pronto a guardar como chave (já limpo de ano/qualidade). */
    fun chaveTitulo(nome: String): String = normalizar(tituloLimpo(nome))

    /** Minutos (no mínimo 1) a partir de uma duração em segundos. */
    fun minutosDeSegundos(segundos: String?): String? {
        // Non-positive or non-numeric input gives null. Integer division rounds down, so 30
        // seconds would be 0; the floor makes that "1", while 150 gives "2".
        val n = segundos?.trim()?.toLongOrNull()?.takeIf { it > 0 } ?: return null
        return (n / 60).coerceAtLeast(1).toString()
    }

    /** O primeiro candidato de duração que `duracao` aceita. */
    fun primeiraDuracao(vararg brutas: String?): String? =
        brutas.firstOrNull { duracao(it) != null }
}
