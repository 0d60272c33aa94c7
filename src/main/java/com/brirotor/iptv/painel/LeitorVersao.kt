package com.brirotor.iptv.painel

import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Contrato do AUTOUPDATE (leitura com cláusula de recusa): este leitor aceita
 * `{ versao: { codigo, nome, tamanho, sha256, apk, mudancas } }`. codigo,
 * tamanho, sha256 ou apk ausentes ou fora do formato → null. Sem `nome`, vale
 * o código; `mudancas` é opcional (no máximo 8).
 *
 * O apk precisa ser http(s); não há checagem de host — a integridade fica com
 * o sha256.
 */
object LeitorVersao {

    /** Teto de sanidade do download. Maior, recusa. */
    const val TAMANHO_MAXIMO = 300L * 1024 * 1024   // 300 MB

    /**
     * Lowercase only; the value is lowercased before matching, so uppercase hex from the server is
     * accepted.
     */
    private val SHA = Regex("^[0-9a-f]{64}$")

    /** Lê a oferta de versão. Qualquer divergência do contrato → null. */
    fun ler(json: String): VersaoApp? {
        val v = JSONObject(json).optJSONObject("versao") ?: return null   // objeto ausente → null

        val codigo = v.optLong("codigo")
        // The Int.MAX_VALUE limit keeps the later toInt exact, and zero or a missing code (optLong
        // gives 0) is rejected.
        if (codigo !in 1..Int.MAX_VALUE) return null

        val tamanho = v.optLong("tamanho")
        if (tamanho !in 1..TAMANHO_MAXIMO) return null

        // Missing sha becomes "", which fails the pattern, so the offer is refused instead of
        // throwing.
        val sha = texto(v, "sha256")?.lowercase(Locale.ROOT) ?: ""
        if (!SHA.matches(sha)) return null

        val apk = texto(v, "apk") ?: ""
        if (!(apk.startsWith("https://", ignoreCase = true) ||
              apk.startsWith("http://", ignoreCase = true))) return null

        // Blank or "null" entries are dropped before the 8-item cap, so up to 8 real lines
        // survive.
        val mudancas = (v.optJSONArray("mudancas")?.let { a ->
            (0 until a.length()).mapNotNull { texto(a, it) }
        } ?: emptyList()).take(8)

        return VersaoApp(
            codigo = codigo.toInt(),
            nome = texto(v, "nome") ?: codigo.toString(),
            tamanho = tamanho,
            sha256 = sha,
            apk = apk,
            mudancas = mudancas
        )
    }

    /** O aviso só sobe pra versão ESTRITAMENTE maior que a instalada (nunca igual). */
    fun ehNova(v: VersaoApp?, codigoInstalado: Int): Boolean =
        v != null && v.codigo > codigoInstalado

    /** Texto aparado do campo; ausente, nulo, vazio ou "null" → null. */
    private fun texto(o: JSONObject, k: String): String? =
        if (!o.has(k) || o.isNull(k)) null else limpo(o.optString(k))

    /**
     * JSON null entries are filtered here, because optString would otherwise return the text
     * "null".
     */
    private fun texto(a: JSONArray, i: Int): String? =
        if (a.isNull(i)) null else limpo(a.optString(i))

    /**
     * Example: "  1.2  " becomes "1.2", while "   " or the literal "null" becomes null.
     */
    private fun limpo(s: String): String? = s.trim().takeIf { it.isNotEmpty() && it != "null" }
}
