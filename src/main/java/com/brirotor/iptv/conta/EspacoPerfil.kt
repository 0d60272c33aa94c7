package com.brirotor.iptv.conta

import org.json.JSONArray
import org.json.JSONObject

/**
 * A REGRA das chaves por perfil — o ponto único onde favoritos e progresso
 * decidem PRA ONDE olhar dentro das preferências gravadas pelo app.
 *
 * Código PURO (sem SharedPreferences): as lojas ([com.brirotor.iptv.FavStore],
 * [com.brirotor.iptv.ProgressStore]) só aplicam o que esta classe decide.
 *
 * O formato: cada dado vira a chave-base seguida do perfil — `favoritos@ID`,
 * `progresso@ID`.
 */
object EspacoPerfil {
    /** A marca que diz que a herança do registro antigo já foi feita. */
    const val MARCA_MIGRADO = "perfis_migrados"

    /** Os dados antigos sem id de perfil, na ordem em que são herdados. */
    val CHAVES_ANTIGAS = listOf("favoritos", "progresso")

    // Lista JSON vazia: conta como nada a migrar.
    private const val LISTA_VAZIA = "[]"

    /** A chave por perfil de um dado base. */
    fun chave(base: String, perfilId: String): String = "$base@$perfilId"

    /** Esta chave pertence a QUALQUER perfil (dado de usuário, não da instalação)? */
    fun ehDePerfil(chave: String): Boolean = chave.indexOf('@') > 0

    /** Esta chave pertence a exatamente o perfil [perfilId]? Confere pelo SUFIXO. */
    fun ehDoPerfil(chave: String, perfilId: String): Boolean =
        chave.length > perfilId.length + 1 && chave.endsWith("@$perfilId")

    /**
     * A herança de UMA VEZ do registro antigo para o primeiro perfil.
     *
     * Roda só quando a marca ainda não existe E o primeiro perfil é o que está
     * entrando. Um perfil novo nunca herda nada. Valores em branco ou listas
     * vazias são ignorados; o que o perfil já tem é juntado com o antigo.
     */
    fun migracao(
        perfilId: String,
        primeiroPerfilId: String?,
        jaMigrado: Boolean,
        ler: (String) -> String?,
    ): Migracao {
        // A null first-profile id never equals a real id, so no migration runs and the mark stays
        // unset.
        if (jaMigrado || perfilId != primeiroPerfilId) return Migracao(emptyMap(), false)

        // Legacy keys that are blank, missing or "[]" produce no entry; the mark is still set on
        // return.
        val copiar = CHAVES_ANTIGAS.mapNotNull { base ->
            val antigo = ler(base).takeUnless { it.isNullOrBlank() || it == LISTA_VAZIA }
                ?: return@mapNotNull null
            val chaveDoPerfil = chave(base, perfilId)
            // A profile already holding data is merged, not overwritten; e.g. profile [A] plus
            // legacy [A,B] becomes [A,B].
            val doPerfil = ler(chaveDoPerfil).takeUnless { it.isNullOrBlank() || it == LISTA_VAZIA }
            chaveDoPerfil to (if (doPerfil == null) antigo else juntar(doPerfil, antigo))
        }.toMap()

        // Returns true even with nothing copied, so the inheritance happens at most once.
        return Migracao(copiar, true)
    }

    /**
     * Junta os itens antigos aos do perfil destino, sem repetir um item que o
     * perfil já tem (`kind` + `id`). Se algum dos lados não for JSON válido,
     * devolve [doPerfil] como estava.
     */
    fun juntar(doPerfil: String, antigas: String): String = try {
        val out = JSONArray(doPerfil)
        // A identidade do item é `kind` + `id`.
        val tem = HashSet<String>()
        // Entries that are not JSON objects are kept in the output but add no identity.
        for (i in 0 until out.length()) out.optJSONObject(i)?.let { tem.add(idItem(it)) }
        val velhas = JSONArray(antigas)
        for (i in 0 until velhas.length()) {
            val o = velhas.optJSONObject(i) ?: continue
            // HashSet.add returns false on a repeat, so duplicates within the legacy list are also
            // dropped.
            if (tem.add(idItem(o))) out.put(o)
        }
        out.toString()
    } catch (_: Exception) {
        // On a parse failure the profile's value wins and legacy items are lost for that key.
        doPerfil
    }

    /**
     * Missing fields become empty strings, so two items lacking both collapse to ":" and only the
     * first survives.
     */
    private fun idItem(o: JSONObject) = o.optString("kind") + ":" + o.optString("id")
}
