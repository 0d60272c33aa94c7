package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Kind

/**
 * O formato da CHAVE de uma aba-de-categoria em memória: `Kind:id`.
 * Formatar e ler a chave passa sempre por aqui.
 */
object ChaveCat {

    /** O nome que a chave carrega é o do [Kind], não o ordinal. */
    fun de(kind: Kind, catId: String): String = "${kind.name}:$catId"

    /** Os valores de [de], ou `null` quando a chave não é deste formato
     *  ou o `Kind` não existe. O primeiro `:` é o separador: o `Kind` não
     *  tem e o id pode ter. */
    fun ler(chave: String): Pair<Kind, String>? {
        // The first ':' is used as the separator. An id of "a:b" in the key "MOVIE:a:b" comes back
        // as "a:b".
        val i = chave.indexOf(':')
        // The key is rejected if it starts with ':' (empty Kind) or ends with ':' (empty id).
        if (i <= 0 || i == chave.lastIndex) return null
        // Kind names are compared exactly, case included, so "movie:1" is rejected.
        val kind = Kind.entries.firstOrNull { it.name == chave.substring(0, i) } ?: return null
        return kind to chave.substring(i + 1)
    }
}
