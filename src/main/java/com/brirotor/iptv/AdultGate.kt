package com.brirotor.iptv

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.text.Normalizer
import java.util.concurrent.ConcurrentHashMap

/**
 * Controle parental do conteúdo adulto. Um grupo é adulto pelo nome (normalizado, sem acento/caixa).
 * [comGrupoAdulto] devolve o grupo aos itens adultos que chegam sem ele, pelo categoria_id.
 */
object AdultGate {
    /** Conteúdo adulto liberado nesta sessão (persiste só durante a execução do app). */
    var unlocked by mutableStateOf(false)

    // Casa sobre o texto já sem acento e em minúsculas. "xxx", "porn", "hentai", "playboy" e
    // "brasileirinhas" casam como substring; adulto(s)/adulta(s)/adults, ecchi, sexo, sexy/sexyhot e
    // erotic* só como palavra inteira. "+18" e "18+" não podem ter outros dígitos colados.
    private val REGRA = Regex(
        "xxx" +
        "|porn" +
        "|hentai" + "|playboy|brasileirinhas" +
        "|(?<![\\p{L}\\p{N}])(?:adult(?:[oa]s?|s)?|ecchi|sexo|sexy(?:hot)?" + "|erotic\\p{L}*" + ")(?![\\p{L}\\p{N}])" +
        "|(?<!\\d)\\+18(?!\\d)|(?<!\\d)18\\+"
    )

    // (nome original do grupo) -> se é adulto. Os mesmos grupos se repetem em muitos itens.
    private val jaVistos = ConcurrentHashMap<String, Boolean>()

    /** Se o grupo é adulto pelo nome (comparação sem acento e sem caixa). */
    fun isAdult(group: String?): Boolean {
        // A null group is never adult, so items without a group pass the gate unless
        // comGrupoAdulto fills them first.
        if (group == null) return false
        // The cache is keyed by the raw name, so "Adulto" and "adulto" are stored apart even
        // though both give the same answer.
        return jaVistos.getOrPut(group) {
            // NFD splits "é" into "e" plus a combining mark, which ACENTOS then strips, so
            // "Eróticos" becomes "eroticos" before matching.
            REGRA.containsMatchIn(Normalizer.normalize(group, Normalizer.Form.NFD).replace(ACENTOS, "").lowercase())
        }
    }

    // Marcas combinantes (acentos) que sobram depois da decomposição NFD.
    private val ACENTOS = "\\p{M}+".toRegex()

    /**
     * Em cada [Item] SEM grupo, recoloca `group` com o nome da categoria adulta (pelo `categoria_id`,
     * ou por [catPedida] quando o item não traz categoria). Sem nenhuma categoria adulta em [cats]
     * a lista volta intacta.
     */
    fun comGrupoAdulto(lista: List<Item>, cats: List<Cat>, catPedida: String? = null): List<Item> {
        // If two categories share an id, the last one in cats supplies the name.
        val adultMap = cats.filter { isAdult(it.name) }.associate { it.id to it.name }
        // With no adult category, the same list instance is returned without copying.
        if (adultMap.isEmpty()) return lista
        return lista.map { item ->
            if (item.group.isNullOrBlank()) {
                // Sem categoria_id: usa a categoria que foi pedida.
                val cid = item.categoriaId?.takeIf { it.isNotBlank() } ?: catPedida
                // A null cid (no categoriaId and no catPedida) finds nothing, and the item is kept
                // unchanged.
                val nome = adultMap[cid]
                if (nome != null) item.copy(group = nome) else item
            } else item
        }
    }
}
