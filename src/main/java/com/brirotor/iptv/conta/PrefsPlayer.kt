package com.brirotor.iptv.conta

/**
 * Configurações TÉCNICAS do player (decodificador + tamanho do buffer), gravadas no Armazem
 * injetável (mesmo formato do PrefsApp).
 */
class PrefsPlayer(private val armazem: Armazem) {

    var decodificador: Decodificador
        get() = Decodificador.entries.firstOrNull { it.name == armazem.ler(CHAVE_DECODIFICADOR) } ?: Decodificador.HARDWARE
        set(v) = armazem.gravar(CHAVE_DECODIFICADOR, v.name)

    var buffer: TamanhoBuffer
        get() = TamanhoBuffer.entries.firstOrNull { it.name == armazem.ler(CHAVE_BUFFER) } ?: TamanhoBuffer.NORMAL
        set(v) = armazem.gravar(CHAVE_BUFFER, v.name)

    companion object {
        const val CHAVE_DECODIFICADOR = "player_decodificador"
        const val CHAVE_BUFFER = "player_buffer"
    }
}
