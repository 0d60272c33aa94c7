package com.brirotor.iptv.painel

import com.brirotor.iptv.conta.Armazem

/**
 * id do aviso → último dia (Brasília) em que foi MOSTRADO.
 *
 * Avisos "sempre" não são gravados. Teto de [MAX] entradas (evicta a mais antiga)
 * pra não crescer pra sempre.
 */
class MemoriaAvisos(private val a: Armazem) {

    /**
     * Stored format is "id:day" pairs joined by commas; malformed or partial pairs are skipped,
     * and an empty or missing value yields an empty map.
     */
    private fun ler(): LinkedHashMap<Int, Long> {
        val mapa = LinkedHashMap<Int, Long>()
        val raw = a.ler(CHAVE).orEmpty()
        for (par in raw.split(',')) {
            val p = par.split(':')
            val id = p.getOrNull(0)?.toIntOrNull() ?: continue
            val dia = p.getOrNull(1)?.toLongOrNull() ?: continue
            mapa[id] = dia
        }
        return mapa
    }

    fun diaMostrado(id: Int): Long? = ler()[id]

    /** Marca o aviso como mostrado agora (exceto os "sempre"). Guarda o DIA (Brasília). */
    fun marcar(aviso: AvisoPainel, agoraMs: Long) {
        if (aviso.frequencia == FrequenciaAviso.SEMPRE) return
        val mapa = ler()
        mapa.remove(aviso.id) // reinsere no fim → ordem por mostra (recente no fim), pra evicção
        mapa[aviso.id] = SelecaoAvisos.diaBrasilia(agoraMs)
        // Evicts from the front, which holds the least recently shown ids, until at most MAX
        // entries remain.
        while (mapa.size > MAX) mapa.remove(mapa.keys.first())
        a.gravar(CHAVE, mapa.entries.joinToString(",") { "${it.key}:${it.value}" })
    }

    companion object {
        private const val CHAVE = "avisos_mostrados"
        const val MAX = 200
    }
}
