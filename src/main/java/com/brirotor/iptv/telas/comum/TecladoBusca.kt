package com.brirotor.iptv.telas.comum

/**
 * Lógica do teclado de busca do assistente, pura (sem Android) para ser testada na JVM.
 */
internal object TecladoBusca {
    /**
     * Every key except Apagar and Limpar truncates the term to this many characters.
     */
    const val MAXIMO = 40

    // Teclas especiais, nomeadas aqui para a tela e a lógica decidirem pelo mesmo rótulo.
    const val ESPACO = "Espaço"
    const val APAGAR = "⌫ Apagar"
    const val LIMPAR = "Limpar"

    // Letras A-Z seguidas dos dígitos 1-9 e 0.
    val letras: List<String> = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".map { it.toString() }

    fun aplicar(termo: String, tecla: String): String = when (tecla) {
        LIMPAR -> ""
        // Deleting on an empty term keeps it empty.
        APAGAR -> termo.dropLast(1)
        // A space is never added at the start or after another space.
        ESPACO -> if (termo.isNotEmpty() && !termo.endsWith(" ")) (termo + " ").take(MAXIMO) else termo
        else -> (termo + tecla).take(MAXIMO)
    }
}
