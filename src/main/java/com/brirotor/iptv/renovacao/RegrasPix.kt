package com.brirotor.iptv.renovacao

import com.brirotor.iptv.vencimento.RegrasVencimento
import java.security.MessageDigest
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * RegrasPix: regras PURAS da renovação, sem Android, sem rede, sem layout:
 * formatação de valor/prazo, decisões de "como pagar" e quando mostrar
 * cada selo, validação de CPF, a prova anti-tentativas e o texto do CPF
 * de cada modalidade.
 */
object RegrasPix {

    private val PT_BR: Locale = Locale.forLanguageTag("pt-BR")

    // ── Formatação ───────────────────────────────────────────────────────────

    /** 1990 → "R\$ 19,90". No pt-BR o milhar é ponto: "R\$ 1.200,00". */
    fun reais(centavos: Long): String {
        val reais = centavos / 100
        // For a negative amount both the quotient and the remainder are negative, so %02d then
        // prints a minus sign inside the cents.
        val cent = centavos % 100
        // Locale.US always groups with commas, and swapping them gives the pt-BR dot: 1200 becomes
        // "1,200" and then "1.200".
        val inteiro = "%,d".format(Locale.US, reais).replace(',', '.')
        return "R\$ %s,%02d".format(Locale.US, inteiro, cent)
    }

    /** "2026-07-20" → "20/07/2026". null/formato estranho → null (a UI
     *  mostra só o que souber, não inventa data). */
    fun dataBr(iso: String?): String? {
        if (iso == null) return null
        // The match is anchored and accepts exactly four, two and two digits. Values like
        // "2026-7-20" or ones with a time part return null, and the numbers are not checked as a
        // real date.
        val m = Regex("^(\\d{4})-(\\d{2})-(\\d{2})$").matchEntire(iso) ?: return null
        val (a, mes, d) = m.destructured
        return "$d/$mes/$a"
    }

    /**
     * Prazo do PIX no topo do resumo. [expiraEm] (epoch ms NO RELÓGIO DO
     * PAINEL) + [agoraPainel] (agora, no mesmo relógio) dão o M:SS.
     * Prazo esgotado → frase de conferência; sem [expiraEm] → null.
     */
    fun prazo(expiraEm: Long?, agoraPainel: Long): String? {
        if (expiraEm != null) {
            // Integer division drops the leftover milliseconds, so 1999 ms remaining shows as 0:01
            // and anything under one second counts as expired.
            val restante = (expiraEm - agoraPainel) / 1000
            // Zero or negative means the panel clock has reached the deadline; the text then says
            // it is being checked instead of showing a negative time.
            return if (restante <= 0) {
                "Conferindo o prazo do código…"
            } else {
                "Código válido por %d:%02d".format(Locale.US, restante / 60, restante % 60)
            }
        }
        return null
    }

    // ── Recebedor (de quem é o PIX) ──────────────────────────────────────────

    /** O nome a mostrar NO SELO: o que o painel afirma ([beneficiario]),
     *  conferido contra o nome do recebedor lido do BR Code. Se a
     *  conferência não bate (ou não há o que conferir), cai no nome lido
     *  DO CÓDIGO. Sem nome no código, sem selo (null). */
    fun recebedor(beneficiario: String?, copiaCola: String?): String? {
        val doCodigo = copiaCola?.let { BrCode.nomeRecebedor(it) } ?: return null
        // A blank stated name counts as absent, so the name read from the code is shown.
        val afirmado = beneficiario?.trim()?.takeIf { it.isNotEmpty() } ?: return doCodigo
        val a = normal(afirmado)
        val b = normal(doCodigo)
        // A prefix match in either direction accepts the stated name when the code carries a
        // shortened one, for example "JOAO SILVA" against "JOAO SILVA COMERCIO".
        return if (a.startsWith(b) || b.startsWith(a)) afirmado else doCodigo
    }

    /** Maiúsculas, sem acento nem pontuação, espaço único. */
    private fun normal(s: String): String =
        Normalizer.normalize(s, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .uppercase()
            .replace(Regex("[^A-Z0-9 ]"), "")
            .replace(Regex("\\s+"), " ")
            .trim()

    // ── Decisões sobre um plano (puras, testadas) ────────────────────────────

    /** Onde este plano se paga. Abaixo do limite do CPF (ou sem limite):
     *  PIX. Acima dele: CPF antes no celular, a página de renovação na TV. */
    fun comoPagar(plano: PlanoApp, p: Planos, tv: Boolean): ComoPagar {
        val limite = p.cpfAcimaDe
        return when {
            // The amount exactly at the limit still goes to PIX; only values strictly above the
            // limit ask for the CPF.
            limite == null || plano.valorAPagar <= limite -> ComoPagar.PIX
            tv -> ComoPagar.PAGINA_RENOVACAO
            else -> ComoPagar.CPF_ANTES
        }
    }

    /**
     * O selo do plano e o tipo dele. Ordem:
     *  - CPF acima do limite → âmbar ("Pague pelo celular" na TV,
     *    "Pede o CPF" no celular);
     *  - plano atual → selo de plano atual;
     *  - economia → "Economize R\$ x";
     *  - senão, sem selo (null).
     */
    fun selo(plano: PlanoApp, p: Planos, tv: Boolean): Pair<String, TipoSelo>? {
        val limite = p.cpfAcimaDe
        return when {
            // This uses the same strict comparison as comoPagar, so the amber badge appears
            // exactly when comoPagar does not choose PIX.
            limite != null && plano.valorAPagar > limite ->
                (if (tv) "Pague pelo celular" else "Pede o CPF") to TipoSelo.AMBAR
            plano.atual -> "Plano atual" to TipoSelo.ATUAL
            plano.economia > 0 -> ("Economize ${reais(plano.economia)}") to TipoSelo.ECONOMIA
            else -> null
        }
    }

    /** A 2ª linha do cartão: com taxa, mostra a taxa do pagamento; senão o
     *  valor por mês, se houver; sem nem um nem outro, linha vazia. */
    fun linhaPorMes(plano: PlanoApp): String = when {
        plano.taxa > 0 -> "Taxa do pagamento: ${reais(plano.taxa)}"
        plano.porMes != null -> "${reais(plano.porMes)} por mês"
        else -> ""
    }

    /** A frase junto ao botão Pagar: diz como se paga e, havendo taxa,
     *  que o valor já a inclui; havendo limite de CPF, avisa dele. Sem
     *  taxa nem limite, diz quem libera a lista depois do pagamento. */
    fun frase(p: Planos, tv: Boolean): String {
        val modo = if (p.pixNoApp) {
            "Pagamento por PIX."
        } else {
            "Pagamento na página do sistema de pagamento da revenda (PIX ou cartão)."
        }
        val comTaxa = p.planos.any { it.taxa > 0 }
        // With a limit on TV, the sentence ends by pointing to the payment page; on the phone it
        // ends with a plain full stop.
        val cpf = p.cpfAcimaDe?.let { limite ->
            val onde = if (tv) ": esse plano abre a página de pagamento para você pagar pelo celular." else "."
            " Acima de ${reais(limite)} o banco pede o CPF de quem paga$onde"
        }
        if (!comTaxa && cpf == null) {
            // Sem taxa nem CPF: a frase diz se a lista é liberada pela
            // revenda ou sozinha após a confirmação do pagamento.
            val final = if (p.liberacao == Liberacao.PELA_REVENDA)
                " Depois do pagamento, a revenda libera a sua lista." else
                " A lista é liberada sozinha assim que o pagamento for confirmado."
            return modo + final
        }
        val nota = if (comTaxa) " O valor já inclui a taxa do pagamento." else ""
        return modo + nota + cpf.orEmpty()
    }

    /** Diferença entre o PIX gerado e o valor do plano: "inclui taxa de
     *  R\$ x do pagamento" quando o PIX é maior, "já com o seu crédito de
     *  indicação" quando é menor. null quando são iguais. */
    fun diferencaTaxa(pix: PixGerado, plano: PlanoApp): String? = when {
        pix.valor > plano.valorAPagar ->
            "inclui taxa de ${reais(if (pix.taxa > 0) pix.taxa else pix.valor - plano.valorAPagar)} do pagamento"
        pix.valor < plano.valorAPagar ->
            "já com o seu crédito de indicação"
        else -> null
    }

    // ── CPF ──────────────────────────────────────────────────────────────────

    /** Módulo 11 dos dois dígitos verificadores. Rejeita os "iguais"
     *  (00000000000) que passariam a aritmética. */
    fun cpfValido(cpf: String): Boolean {
        if (cpf.length != 11 || !cpf.all { it.isDigit() }) return false
        // Repeated digits such as 11111111111 satisfy both check digits, so they are rejected
        // separately.
        if (cpf.all { it == cpf[0] }) return false
        val d = cpf.map { it - '0' }
        return dv(d, 9) == d[9] && dv(d, 10) == d[10]
    }

    private fun dv(d: List<Int>, n: Int): Int {
        var soma = 0
        // The weights run from n+1 down to 2: 10..2 for the first check digit and 11..2 for the
        // second, which includes the first check digit.
        for (i in 0 until n) soma += d[i] * (n + 1 - i)
        // Multiplying by 10 before taking mod 11 gives the check digit directly; a result of 10
        // becomes 0.
        val r = soma * 10 % 11
        return if (r == 10) 0 else r
    }

    /** Máscara enquanto digita: 12345678909 → "123.456.789-09". Recebe SÓ
     *  os dígitos; usa no máximo os 11 primeiros. */
    fun mascaraCpf(digitos: String): String = buildString {
        // Non-digit input is not filtered and gets the dots and dash inserted as is.
        for (i in digitos.take(11).indices) {
            val c = digitos[i]
            if (i == 3 || i == 6) append('.')
            if (i == 9) append('-')
            append(c)
        }
    }

    // ── Prova anti-tentativas ────────────────────────────────────────────────

    /** SHA-256 local de (usuário, senha), com domínio fixo, em hex
     *  minúsculo. O usuário entra sem espaços nas pontas e em minúsculas. */
    fun prova(usuario: String, senha: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        // The fixed prefix separates this hash from any other SHA-256 of the same pair. Changing
        // it, or the trim/lowercase, changes every proof value.
        val bytes = md.digest(
            "ekko-renovar:v1:${usuario.trim().lowercase()}:$senha".toByteArray(Charsets.UTF_8)
        )
        // Each byte becomes two lowercase hex digits, so the result is always 64 characters.
        return bytes.joinToString("") { "%02x".format(Locale.US, it) }
    }

    /** Hora de Brasília de um epoch ms, "HH:mm". */
    fun hora(ms: Long): String =
        SimpleDateFormat("HH:mm", PT_BR).apply { timeZone = RegrasVencimento.BRASILIA }
            .format(Date(ms))

    /** "28/07/2026 às 14:32" em Brasília. */
    fun dataHora(ms: Long): String =
        SimpleDateFormat("dd/MM/yyyy 'às' HH:mm", PT_BR).apply { timeZone = RegrasVencimento.BRASILIA }
            .format(Date(ms))
}
