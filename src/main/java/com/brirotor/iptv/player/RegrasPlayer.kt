package com.brirotor.iptv.player

import java.util.Locale

/** Regras puras do player de filme/série: formatação, posição inicial, controles, legendas/áudio
 *  e diagnóstico. Sem android.*/
object RegrasPlayer {

    const val SALTO_MS: Long = 10_000L

    fun tempo(ms: Long): String {
        // Negative values count as 0; 3 725 000 ms formats as "1:02:05", and the hour field is
        // always shown.
        val s = ms.coerceAtLeast(0) / 1000
        return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60)
    }

    /** Posição de partida: o progresso salvo se deve retomar e cabe no vídeo, senão o começo.
     *  Perto do fim (faltam <60s) recomeça do zero. */
    fun inicio(salvoMs: Long, duracaoMs: Long, retomar: Boolean): Long =
        if (retomar && salvoMs > 0 && (duracaoMs <= 0 || salvoMs < duracaoMs - 60_000)) salvoMs else 0L

    fun saltar(posMs: Long, deltaMs: Long, durMs: Long): Long {
        // Jumping back never goes below 0. The end limit only applies when the duration is known
        // (durMs > 0); live or unknown streams are left unbounded.
        val alvo = (posMs + deltaMs).coerceAtLeast(0)
        return if (durMs > 0) alvo.coerceAtMost(durMs) else alvo
    }

    /**
     * Volume stays in 0 to 100 whatever the step size.
     */
    fun volume(atual: Int, passo: Int): Int = (atual + passo).coerceIn(0, 100)

    /** Terminou: chegou aos últimos 60s do vídeo. Curtos (<10min): aos últimos 10%. */
    fun terminou(posMs: Long, durMs: Long): Boolean {
        if (durMs <= 0) return false
        // The margin is the smaller of 60 s and 10% of the duration: 40 min ends at 39:00, 5 min
        // ends at 4:30.
        return posMs >= durMs - minOf(60_000L, durMs / 10)
    }

    // ── controles ──────────────────────────────────────────────────────────────────────────

    fun botoes(tv: Boolean, serie: Boolean, temProximo: Boolean): List<BotaoPlayer> =
        buildList {
            add(BotaoPlayer.VOLTAR10)
            add(BotaoPlayer.PLAY)
            add(BotaoPlayer.AVANCAR10)
            if (tv) add(BotaoPlayer.TELA)
            add(BotaoPlayer.AUDIO)
            // "Diagnóstico" só na TV e fora de séries.
            if (tv && !serie) add(BotaoPlayer.DIAGNOSTICO)
            if (!tv) add(BotaoPlayer.ESPELHAR)
            if (serie && temProximo) add(BotaoPlayer.PROXIMO)
            if (serie) add(BotaoPlayer.EPISODIOS)
        }

    fun rotulo(b: BotaoPlayer, tv: Boolean, tocando: Boolean, modo: ModoTela): String =
        when (b) {
            BotaoPlayer.VOLTAR10, BotaoPlayer.AVANCAR10 -> "10 s"
            BotaoPlayer.PLAY -> if (tocando) "Pausar" else "Assistir"
            BotaoPlayer.TELA -> "Tela: ${modo.rotulo}"
            BotaoPlayer.AUDIO -> "Áudio e legenda"
            BotaoPlayer.DIAGNOSTICO -> "Diagnóstico"
            BotaoPlayer.ESPELHAR -> "Espelhar na TV"
            BotaoPlayer.PROXIMO -> if (tv) "Próximo episódio" else "Próximo ep."
            BotaoPlayer.EPISODIOS -> "Episódios"
        }

    /** Foco inicial do seletor: o PLAY (não o primeiro). */
    fun focoInicial(botoes: List<BotaoPlayer>): Int =
        botoes.indexOf(BotaoPlayer.PLAY).coerceAtLeast(0)

    /** Tempo até esconder, ou null pra ficar na tela (pausado, ou o painel aberto). */
    fun esconderEm(tocando: Boolean, painelAberto: Boolean): Long? =
        if (tocando && !painelAberto) 5_000L else null

    // ── áudio / legendas ───────────────────────────────────────────────────────────────────

    // Códigos ISO conhecidos. Os demais caem no nome localizado do sistema.
    private val idiomas = mapOf(
        "pt" to "Português", "por" to "Português",
        "en" to "Inglês", "eng" to "Inglês",
        "es" to "Espanhol", "spa" to "Espanhol",
        "fr" to "Francês", "fra" to "Francês", "fre" to "Francês",
        "it" to "Italiano", "ita" to "Italiano",
        "de" to "Alemão", "deu" to "Alemão", "ger" to "Alemão",
        "ja" to "Japonês", "jpn" to "Japonês",
        "rus" to "Russo",
        "zho" to "Chinês", "chi" to "Chinês",
        "ara" to "Árabe",
        "kor" to "Coreano",
        "hin" to "Hindi",
        "tur" to "Turco",
        "pol" to "Polonês",
    )

    /** Códigos que significam "sem idioma"/"não determinado" — nunca viram nome. */
    private val semIdioma = setOf("", "und", "mis", "mul", "zxx", "qaa")

    /**
     * Nome do idioma pelo código, usando o nome localizado do sistema (pt-BR).
     * Códigos sem significado (und/mis/…) ou sem nome conhecido retornam null.
     */
    private fun idiomaDoSistema(codigo: String): String? {
        // Only the primary subtag is kept, so "en-US" and "pt_BR" are looked up as "en" and "pt".
        val tag = codigo.substringBefore('-').substringBefore('_').lowercase()
        if (tag in semIdioma) return null
        val nome = java.util.Locale(tag).getDisplayLanguage(java.util.Locale("pt", "BR"))
        // A name equal to the tag or containing digits is rejected, since that means no real
        // localized name was found for the code.
        val valido = nome.isNotBlank() && !nome.equals(tag, ignoreCase = true) && !nome.any { it.isDigit() }
        return if (valido) nome.replaceFirstChar { it.titlecase(java.util.Locale("pt", "BR")) } else null
    }

    /** Nome de uma faixa de áudio: o rótulo do stream vence; senão o idioma; senão "Faixa N".
     *  Os canais dão o arranjo quando são multicanal (5.1/7.1). */
    fun nomeFaixa(idioma: String?, rotulo: String?, canais: Int, indice: Int): String {
        val base = when {
            !rotulo.isNullOrBlank() -> rotulo
            idioma != null -> {
                val tag = idioma.lowercase()
                // Tries the full tag, then its first 3 and first 2 letters, so "por-br" matches
                // "por" and "pt-br" matches "pt"; only then asks the system locale.
                idiomas[tag] ?: idiomas[tag.take(3)] ?: idiomas[tag.take(2)] ?: idiomaDoSistema(tag)
                ?: "Faixa ${indice + 1}"
            }
            else -> "Faixa ${indice + 1}"
        }
        val arranjo = when (canais) {
            6 -> "5.1"
            8 -> "7.1"
            else -> null
        }
        // The arrangement is not added again when the label already has it, so "Dolby 5.1" stays
        // as is.
        return if (arranjo != null && !base.contains(arranjo)) "$base ($arranjo)" else base
    }

    /** Nomes repetidos ganham sufixo numérico (2, 3…) para não ficarem ambíguos na escolha. */
    fun nomesUnicos(nomes: List<String>): List<String> {
        val vistos = HashMap<String, Int>()
        return nomes.map { nome ->
            val n = (vistos[nome] ?: 0) + 1
            vistos[nome] = n
            // Counting follows list order: ["Inglês", "Inglês", "Inglês"] becomes ["Inglês",
            // "Inglês 2", "Inglês 3"]; the first copy keeps its plain name.
            if (n == 1) nome else "$nome $n"
        }
    }

    // ── tocar/pausar ───────────────────────────────────────────────────────────────────────

    /** O botão central mostra "Pausar" só quando quer tocar e o vídeo não terminou. */
    fun mostraPausar(querTocar: Boolean, terminou: Boolean): Boolean = querTocar && !terminou

    // ── diagnóstico ────────────────────────────────────────────────────────────────────────

    /** Linhas do diagnóstico técnico: resolução, codec, taxa, buffer e servidor, quando conhecidos. */
    fun diagnostico(largura: Int, altura: Int, codec: String?, bitrate: Int, bufferMs: Long, servidor: String?): List<String> = buildList {
        if (largura > 0 && altura > 0) add("Resolução: ${largura}×$altura")
        if (!codec.isNullOrBlank()) add("Codec: $codec")
        // 2 500 000 bit/s shows as "2,5 Mb/s" because the pt-BR locale uses a comma as decimal
        // separator.
        if (bitrate > 0) add("Taxa: " + String.format(Locale("pt", "BR"), "%.1f Mb/s", bitrate / 1_000_000.0))
        add("Buffer: ${bufferMs.coerceAtLeast(0) / 1000} s")
        if (!servidor.isNullOrBlank()) add("Servidor: $servidor")
    }

    /** Resumo em uma linha (resolução · codec · taxa), ou null sem nenhum dado. */
    fun resumo(largura: Int, altura: Int, codec: String?, bitrate: Int): String? =
        listOf(
            largura.takeIf { it > 0 && altura > 0 }?.let { "$it×$altura" },
            codec?.let(::nomeCodec),
            bitrate.takeIf { it > 0 }?.let { String.format(Locale("pt", "BR"), "%.1f Mb/s", it / 1_000_000.0) },
        ).filterNotNull().joinToString(" · ").ifBlank { null }

    /** Nome legível do codec (ex.: "avc1…" → "H.264"); desconhecidos ficam como vieram, vazio vira null. */
    fun nomeCodec(c: String): String? =
        when {
            c.trim().isEmpty() -> null
            // Matches both codec strings like "avc1.64001f" and MIME types ending in "/avc"; the
            // text is trimmed and lowercased first.
            c.trim().lowercase().let { it.startsWith("avc") || it.endsWith("/avc") } -> "H.264"
            c.trim().lowercase().let {
                it.startsWith("hvc") || it.startsWith("hev") || it.endsWith("/hevc")
            } -> "H.265"
            c.trim().lowercase().let {
                it.startsWith("vp09") || it.startsWith("vp9") || it.endsWith(".vp9")
            } -> "VP9"
            c.trim().lowercase().let { it.startsWith("av01") || it.endsWith("/av01") } -> "AV1"
            else -> c.trim()
        }
}
