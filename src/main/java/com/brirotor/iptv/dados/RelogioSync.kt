package com.brirotor.iptv.dados

import com.brirotor.iptv.conta.Armazem

/**
 * A hora do servidor, memorizada junto do relógio monotônico e do boot em que foi acertada.
 * Sem acerto válido, vale o relógio do aparelho.
 */
class RelogioSync(
    private val armazem: Armazem,
    private val parede: () -> Long,
    private val monotonico: () -> Long,
    private val boot: () -> Long,
) {

    fun acertar(servidor: Long) {
        // Zero or negative server times are ignored and the last valid sync stays.
        if (servidor <= 0) return
        armazem.gravar(CHAVE, "$servidor;${monotonico()};${boot()}")
    }

    fun agora(): Long {
        val p = armazem.ler(CHAVE)?.split(';')?.mapNotNull { it.toLongOrNull() }
        // Missing or malformed data, with fewer than three numeric parts, falls back to the device
        // clock.
        if (p == null || p.size != 3) return parede()
        val nowElapsed = monotonico()
        // Boot diferente é reboot: o elapsed zerou e o acerto é de outra era.
        if (p[2] != boot() || nowElapsed < p[1]) return parede()
        // Example: stored 1000;200;7, now monotonic 250 on boot 7 gives 1050.
        return p[0] + (nowElapsed - p[1])
    }

    private companion object {
        // uma só chave guarda hora do servidor, monotônico e boot
        const val CHAVE = "relogio"
    }
}
