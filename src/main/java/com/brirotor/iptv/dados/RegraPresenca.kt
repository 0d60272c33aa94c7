package com.brirotor.iptv.dados

/**
 * As decisões da presença, sem relógio, Handler nem contexto: isso continua no chamador.
 */
object RegraPresenca {

    /** Intervalo de renovação fora do player. */
    const val MANTER_MS = 45_000L

    const val LISTA_MS = 15_000L

    const val ESPERA_MS = 3_000L

    /** Intervalo de renovação durante a reprodução. */
    const val MANTER_PLAYER_MS = 20_000L

    /** Intervalo mínimo entre dois pedidos. */
    const val MIN_ENTRE_MS = 10_000L

    fun intervalo(noPlayer: Boolean): Long = if (noPlayer) MANTER_PLAYER_MS else MANTER_MS

    /** Quanto falta para o próximo pedido respeitar [MIN_ENTRE_MS], medido agora. */
    fun folga(ultimaMs: Long, agoraMs: Long): Long =
        if (ultimaMs <= 0L) 0L else (ultimaMs + MIN_ENTRE_MS - agoraMs).coerceIn(0L, MIN_ENTRE_MS)

    /** Outro aparelho com a vaga ainda válida: pergunta antes de entrar. Em erro, entra. */
    fun aoEscolher(r: Result<RespostaPresenca?>): AoEscolher {
        val p = r.getOrNull() ?: return AoEscolher.Entrar
        val o = p.ocupante
        // Any of these enters directly: the caller owns the slot, nobody holds it, or the holder's
        // expiry is at or before the server's time.
        return if (p.dono || o == null || o.ate <= p.agora) AoEscolher.Entrar
        else AoEscolher.Perguntar(o.tipo)
    }

    /** Só sai com [AoManter.Perdeu] quando o servidor diz que a vaga foi perdida; erro segue. */
    fun aoManter(r: Result<RespostaPresenca?>): AoManter = when {
        // A failed request counts as Segue, so a network error never drops the slot.
        r.getOrNull()?.perdeu == true -> AoManter.Perdeu
        else -> AoManter.Segue
    }

    /**
     * Mapa perfil → tipo de aparelho dos ocupados ainda válidos. `agora` é o do servidor mais o quanto o
     * aparelho já andou.
     */
    fun emUso(lista: ListaPresenca?, passouMs: Long): Map<String, TipoAparelho> {
        if (lista == null) return emptyMap()
        // Example: server time 1000 plus 500 ms elapsed gives 1500; an entry with ate 1500 is
        // already excluded.
        val now = lista.agora + passouMs
        return lista.ocupados.filter { it.ate > now }.associate { it.perfil to it.tipo }
    }
}
