package com.brirotor.iptv.renovacao

import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lê as respostas do portal de renovação in-app.
 *
 * TOLERANTE de ponta a ponta: resposta de erro, envelope `ok:false` ou JSON
 * malformado viram `Nao(motivo)` ou `SemConexao` — nunca uma exceção até a
 * tela. Stateless (sem I/O).
 */
object LeitorRenovacaoApp {

    fun planos(
        codigo: Int?,
        corpo: String?,
    ): Resposta<Planos> = ler(codigo, corpo) { raiz ->
        val token = texto(raiz, "token") ?: return@ler null

        val listaRaiz = raiz.optJSONArray("planos") ?: JSONArray()
        val planos =
            (0 until listaRaiz.length())
                .mapNotNull { i ->
                    val p = listaRaiz.optJSONObject(i) ?: return@mapNotNull null
                    // A plan without a positive amount to pay is dropped rather than rejected, so
                    // one bad entry doesn't discard the list.
                    val valor = centavos(p, "valor_a_pagar") ?: return@mapNotNull null
                    if (valor <= 0) return@mapNotNull null
                    PlanoApp(
                        id = if (p.isNull("plano")) "" else p.optString("plano").let { if (it == "null") "" else it },
                        nome = texto(p, "nome") ?: return@mapNotNull null,
                        meses = p.optInt("meses", 1).coerceAtLeast(1),
                        valorAPagar = valor,
                        taxa = centavos(p, "taxa") ?: 0L,
                        porMes = centavos(p, "por_mes"),
                        economia = centavos(p, "economia") ?: 0L,
                        novaValidade = RegrasPix.dataBr(texto(p, "nova_validade")),
                        atual = p.optBoolean("atual", false),
                    )
                }
        // A response with no usable plan is reported as Nao("nao_encontrado") by ler, not as an
        // empty screen.
        if (planos.isEmpty()) return@ler null

        val cliente = raiz.optJSONObject("cliente")
        Planos(
            token = token,
            tokenExpiraEm = raiz.optLong("token_expira_em").takeIf { it > 0 },
            primeiroNome = cliente?.let { texto(it, "primeiro_nome") },
            vencimento = cliente?.let { texto(it, "vencimento") },
            planos = planos,
            pixNoApp = raiz.optBoolean("pix_no_app", false),
            gateway = texto(raiz, "gateway") ?: "",
            cpfAcimaDe = centavos(raiz, "cpf_acima_de"),
            beneficiario = texto(raiz, "beneficiario"),
            liberacao = if (raiz.optString("liberacao") == "pela_revenda") Liberacao.PELA_REVENDA else Liberacao.AUTOMATICA,
            // Só aceita página https.
            pagina = texto(raiz, "pagina")?.takeIf { it.startsWith("https://") },
            agora = raiz.optLong("agora").takeIf { it > 0 } ?: System.currentTimeMillis(),
        )
    }

    fun pix(
        codigo: Int?,
        corpo: String?,
    ): Resposta<PixGerado> = ler(codigo, corpo) { raiz ->
        val id = texto(raiz, "id") ?: return@ler null
        // copia_cola só vale com o prefixo EMV 000201; sem ele, usa a página
        // https, se houver.
        val copiaCola = texto(raiz, "copia_cola")?.takeIf { it.startsWith("000201") }
        // A page is read only when there is no valid copia_cola, so at most one of the two is ever
        // non-null.
        val pagina = if (copiaCola == null) {
            texto(raiz, "pagina")?.takeIf { it.startsWith("https://") }
        } else {
            null
        }
        // With neither a copy-and-paste code nor an https page the Pix cannot be paid, so it is
        // treated as not found.
        if (copiaCola == null && pagina == null) return@ler null
        val valor = centavos(raiz, "valor") ?: return@ler null
        PixGerado(
            id = id,
            valor = valor,
            valorAPagar = centavos(raiz, "valor_a_pagar") ?: valor,
            taxa = centavos(raiz, "taxa") ?: 0L,
            copiaCola = copiaCola,
            pagina = pagina,
            expiraEm = if (raiz.isNull("expira_em")) null else raiz.optLong("expira_em").takeIf { it > 0 },
            beneficiario = texto(raiz, "beneficiario"),
            agora = raiz.optLong("agora").takeIf { it > 0 } ?: System.currentTimeMillis(),
        )
    }

    fun status(
        codigo: Int?,
        corpo: String?,
    ): Resposta<StatusPix> = ler(codigo, corpo) { raiz ->
        StatusPix(
            situacao = when (raiz.optString("status")) {
                "pago" -> SituacaoPix.PAGO
                "pendente" -> SituacaoPix.PENDENTE
                "expirado" -> SituacaoPix.EXPIRADO
                "substituido" -> SituacaoPix.SUBSTITUIDO
                // Pago, mas sem renovação: desfecho distinto de "pago".
                "pago_sem_renovar" -> SituacaoPix.PAGO_SEM_RENOVAR
                "estornado" -> SituacaoPix.ESTORNADO
                // Status fora do conjunto conhecido.
                else -> SituacaoPix.DESCONHECIDA
            },
            liberacao = when (raiz.optString("liberacao")) {
                "automatica" -> Liberacao.AUTOMATICA
                "pela_revenda" -> Liberacao.PELA_REVENDA
                // Sem a forma da liberação → null.
                else -> null
            },
            agora = raiz.optLong("agora").takeIf { it > 0 } ?: System.currentTimeMillis(),
        )
    }

    // --- núcleo ------------------------------------------------------------

    /**
     * Classifica o envelope HTTP. Falha de infra (`codigo` nulo, 429 e 5xx) vira
     * `SemConexao`; qualquer outro código diferente de 200 é um `Nao`.
     */
    private fun <T : Any> ler(
        codigo: Int?,
        corpo: String?,
        montar: (JSONObject) -> T?,
    ): Resposta<T> {
        // A null code means no response arrived; 429 and 5xx are treated as transient and
        // retryable rather than as a refusal.
        if (codigo == null || codigo == 429 || codigo >= 500) {
            return Resposta.SemConexao
        }
        if (codigo != 200) {
            return Resposta.Nao("indisponivel")
        }
        // JSON malformado conta como falha de conexão.
        val raiz =
            try {
                // A null body becomes "", which fails to parse and so also falls into SemConexao.
                JSONObject(corpo ?: "")
            } catch (e: Exception) {
                return Resposta.SemConexao
            }
        // Missing "ok" counts as false; the server's motivo is passed through, defaulting to
        // "indisponivel".
        if (!raiz.optBoolean("ok", false)) {
            return Resposta.Nao(texto(raiz, "motivo") ?: "indisponivel")
        }
        return montar(raiz)?.let { Resposta.Ok(it) } ?: Resposta.Nao("nao_encontrado")
    }

    /**
     * Número do servidor (reais) → centavos. `BigDecimal(Double.toString())`
     * arredonda certo onde a multiplicação em `Double` não arredondaria.
     * NaN vira ausente, nunca exceção.
     */
    private fun centavos(
        raiz: JSONObject,
        k: String,
    ): Long? {
        if (!raiz.has(k) || raiz.isNull(k)) return null
        val reais = raiz.optDouble(k, Double.NaN)
        // A non-numeric value such as "abc" makes optDouble return NaN and is treated as absent.
        if (reais.isNaN()) return null
        // Going through Double.toString keeps 19.99 as "19.99", giving 1999 cents; 19.99 * 100 in
        // Double would give 1998.9999999999998. Half-up rounding turns 0.005 into 1 cent.
        return BigDecimal(reais.toString())
            .movePointRight(2)
            .setScale(0, RoundingMode.HALF_UP)
            .toLong()
    }

    /** Texto livre do JSON: ausente/nulo/em-branco/"null" → null. */
    private fun texto(raiz: JSONObject, k: String): String? {
        if (!raiz.has(k) || raiz.isNull(k)) return null
        return raiz.optString(k).trim().takeIf { it.isNotEmpty() && it != "null" }
    }
}
