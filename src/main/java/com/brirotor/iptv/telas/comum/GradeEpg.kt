package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Epg

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

// Regras PURAS do guia (EPG): janela alinhada à meia-hora, blocos proporcionais,
// situação do agora, marco da linha do agora.
//
// Horários: datas em texto chegam como "yyyy-MM-dd HH:mm:ss" SEM fuso e são
// interpretadas no fuso que o chamador injeta.

object GradeEpg {

    /** Meia-hora em segundos — unidade da grade. */
    const val MEIA_HORA = 1800L

    private val DIAS = listOf(
        "Domingo", "Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado"
    )

    private val MESES = listOf(
        "janeiro", "fevereiro", "março", "abril", "maio", "junho",
        "julho", "agosto", "setembro", "outubro", "novembro", "dezembro"
    )

    // Cache por thread de SimpleDateFormat. A chave junta o padrão e o ID do
    // fuso, então trocar de fuso muda a chave em vez de reaproveitar um
    // formatador errado. NÃO é compartilhado entre threads (SimpleDateFormat
    // não é thread-safe): o ThreadLocal cuida disso. Os formatos usam
    // Locale.US explícito, independente do idioma do aparelho.
    private val formatos = object : ThreadLocal<HashMap<String, SimpleDateFormat>>() {
        override fun initialValue(): HashMap<String, SimpleDateFormat> = HashMap()
    }

    private fun formato(padrao: String, fuso: TimeZone): SimpleDateFormat {
        val mapa = formatos.get()
        val chave = "$padrao|${fuso.id}"
        // The formatter is created once per pattern and zone on each thread and then reused.
        // Non-lenient parsing makes "2024-02-30" fail instead of rolling over.
        return mapa[chave] ?: SimpleDateFormat(padrao, Locale.US).apply {
            timeZone = fuso
            isLenient = false // só aceita datas válidas no padrão
        }.also { mapa[chave] = it }
    }

    /**
     * Lê "AAAA-MM-DD HH:MM:SS", sem fuso, interpretado no [fuso]. Segundos
     * UNIX, ou null se o texto não é uma data nesse formato.
     *
     * IMPORTANTE: `Date.getTime()` devolve MILISSEGUNDOS — dividimos por 1000
     * para virar segundos.
     */
    fun lerHora(texto: String, fuso: TimeZone): Long? = try {
        formato("yyyy-MM-dd HH:mm:ss", fuso).parse(texto.trim())?.time?.div(1000)
    } catch (_: Exception) {
        // A parse failure gives null, which the caller treats as a program with no time.
        null
    }

    /**
     * TRADUZ a resposta crua em programas prontos. Usa os horários em segundos
     * UNIX quando presentes; senão lê o texto da data no [fuso]. Programa sem
     * horário válido, ou com término não posterior ao início, é descartado.
     * Ordena por início e remove programas repetidos (mesmo início).
     */
    fun programas(epg: List<Epg>, fuso: TimeZone): List<Programa> = epg.mapNotNull { ep ->
        val inicio = ep.startTs.takeIf { it > 0 } ?: lerHora(ep.start, fuso)
        // A zero or negative endTs counts as absent and falls back to the text date; the same rule
        // applies to startTs above.
        val fim = ep.endTs.takeIf { it > 0 } ?: lerHora(ep.end, fuso)
        // A program with no valid time, or with fim equal to or before inicio, is dropped, so
        // every Programa has a positive duration.
        if (inicio == null || fim == null || fim <= inicio) null
        else Programa(
            titulo = ep.title.trim().ifEmpty { "Sem título" },
            inicio = inicio,
            fim = fim,
            descricao = ep.desc.trim()
        )
    }.sortedBy { it.inicio }.distinctBy { it.inicio }

    /** O programa que está no ar agora, ou null. */
    fun noAr(progs: List<Programa>, agora: Long): Programa? =
        progs.firstOrNull { agora in it.inicio until it.fim }

    /** Os próximos [quantos] programas que ainda vão começar. */
    fun aSeguir(progs: List<Programa>, agora: Long, quantos: Int = 2): List<Programa> =
        progs.filter { it.inicio > agora }.take(quantos)

    /** Fração (0f..1f) do progresso de um programa no instante [agora]. */
    fun progresso(p: Programa, agora: Long): Float =
        ((agora - p.inicio).toFloat() / (p.fim - p.inicio)).coerceIn(0f, 1f)

    /** "45 min", "2h", "2h 05 min" para a DURAÇÃO. */
    fun duracao(minutos: Long): String {
        val m = minutos.coerceAtLeast(0)
        // Negative input is clamped to 0 min. For example, 125 gives "2h 05 min" and 120 gives
        // "2h".
        return if (m < 60) "${m} min"
        else if (m % 60L == 0L) "${m / 60}h"
        else "${m / 60}h ${(m % 60).toString().padStart(2, '0')} min"
    }

    /** Teto de minutos de [agora] até o instante [alvo]. */
    private fun minutosAte(alvo: Long, agora: Long): Long =
        Math.ceil((alvo - agora) / 60.0).toLong()

    /** "faltam 49 min" até o fim do programa [p]. */
    fun faltam(p: Programa, agora: Long): String =
        "faltam ${duracao(minutosAte(p.fim, agora))}"

    /** Uma linha de situação do programa: "No ar agora · faltam 49 min" /
     *  "Começa às 21:05" / "Já terminou". */
    fun situacao(p: Programa, agora: Long, fuso: TimeZone): String = when {
        // The end is exclusive, so at exactly fim the program already counts as finished.
        agora in p.inicio until p.fim -> "No ar agora · ${faltam(p, agora)}"
        p.inicio > agora -> "Começa às ${hora(p.inicio, fuso)}"
        else -> "Já terminou"
    }

    /** "HH:MM" no [fuso]. */
    fun hora(ts: Long, fuso: TimeZone): String =
        formato("HH:mm", fuso).format(Date(ts * 1000))

    /** Faixa "HH:MM – HH:MM" (ou "HH:MM–HH:MM" se [junto]) de um programa. */
    fun faixa(p: Programa, fuso: TimeZone, junto: Boolean = false): String =
        hora(p.inicio, fuso) + (if (junto) "–" else " – ") + hora(p.fim, fuso)

    /**
     * A JANELA da grade: [fatias] meias-horas alinhadas à meia-hora (no relógio
     * local do [fuso]), começando meia hora antes da que cobre o "agora" e
     * deslocada por [deslocamento] meias-horas. Devolve segundos UNIX + um
     * rótulo por fatia.
     */
    fun janela(agora: Long, fatias: Int, fuso: TimeZone, deslocamento: Int = 0): JanelaGrade {
        // começo = a meia-hora (em relogio local) que COBRE o agora, menos meia hora de folga
        val off = (fuso.getOffset(agora * 1000) / 1000)
        // Floor to the local half-hour, then step back one slot. Example: with offset 0 and agora
        // 1000 s, the slot starts at 0, so comeco is -1800 before deslocamento is added. floorDiv
        // keeps negative values rounding down.
        val comeco = ((agora + off).floorDiv(MEIA_HORA) * MEIA_HORA - off - MEIA_HORA
            + deslocamento * MEIA_HORA)
        val fim = comeco + fatias * MEIA_HORA
        // There is one label per slice, giving the local start time of each half-hour.
        val labels = (0 until fatias).map { hora(comeco + it * MEIA_HORA, fuso) }
        return JanelaGrade(comeco, fim, labels)
    }

    /**
     * Parte a janela em BLOCOS proporcionais ao tempo: programas ocupando sua
     * fatia (clipada à janela) e vazios preenchendo buracos.
     * Os pesos (float) somam ~1.0.
     */
    fun blocos(progs: List<Programa>, ini: Long, fim: Long): List<BlocoGrade> {
        // If fim equals ini, total is zero and the weights come out as NaN or infinite, so callers
        // need a window with at least one slice.
        val total = (fim - ini).toFloat()
        val out = mutableListOf<BlocoGrade>()
        var cursor = ini
        for (p in progs) {
            // This relies on progs being sorted by start with no overlap. A program that ends at
            // or before the cursor was already covered or lies before the window.
            if (p.fim <= cursor || p.inicio >= fim) continue
            val inicio = maxOf(p.inicio, cursor)
            val fim2 = minOf(p.fim, fim)
            if (fim2 <= inicio) continue
            // A gap between the cursor and the next program becomes an empty block, so the weights
            // still cover the whole window.
            if (inicio > cursor) out += BlocoGrade(null, (inicio - cursor) / total)
            out += BlocoGrade(p, (fim2 - inicio) / total)
            cursor = fim2
        }
        // The tail of the window after the last program gets an empty block. An empty list gives a
        // single empty block with weight 1.
        if (cursor < fim) out += BlocoGrade(null, (fim - cursor) / total)
        return out
    }

    /** Fração x (0..1) da linha do agora na janela, ou null se fora. */
    fun posicaoAgora(j: JanelaGrade, agora: Long): Float? =
        if (agora in j.inicio..j.fim) (agora - j.inicio).toFloat() / (j.fim - j.inicio) else null

    /**
     * "Terça, 23 de maio" no [fuso], em pt-BR fixo (DIAS/MESES).
     */
    fun diaPorExtenso(agora: Long, fuso: TimeZone): String {
        val c = Calendar.getInstance(fuso).apply { timeInMillis = agora * 1000 }
        // Calendar.DAY_OF_WEEK: 1=Domingo ... 7=Sábado. Calendar.MONTH: 0=janeiro.
        val dia = DIAS[c.get(Calendar.DAY_OF_WEEK) - 1]
        val numero = c.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is 0-based, so it indexes MESES directly.
        val mes = MESES[c.get(Calendar.MONTH)]
        return "$dia, $numero de $mes"
    }
}
