package com.brirotor.iptv.desempenho

/** As regras que decidem quando o modo leve vale e quando limpar caches. */
object RegraLeve {
    /**
     * Se os caches devem ser limpos no nível de trim recebido: no modo leve a
     * partir de 10; fora dele no nível 15 ou a partir de 60.
     */
    fun limparCaches(nivel: Int, leve: Boolean): Boolean =
        if (leve) nivel >= 10 else nivel == 15 || nivel >= 60

    /**
     * Bounds are exclusive: 128 MB of app memory or 1300 MB of RAM does not trigger.
     */
    const val MEMORIA_APP_MINIMA_MB = 128
    const val RAM_MINIMA_MB = 1300L
    /** Android 8. */
    const val SDK_MINIMO = 26

    /** O motivo que liga o modo sozinho, ou null se o aparelho não pede ajuda. */
    fun motivo(f: FichaAparelho): MotivoLeve? = when {
        // Order matters: the first true condition is the reason reported.
        f.ramPoucaDoSistema -> MotivoLeve.POUCA_RAM_SISTEMA
        // Ranges start at 1, so a value of 0 or less (unknown) never turns the mode on.
        f.ramTotalMb in 1..RAM_MINIMA_MB - 1 -> MotivoLeve.RAM_BAIXA
        f.memoriaAppMb in 1..MEMORIA_APP_MINIMA_MB - 1 -> MotivoLeve.MEMORIA_APP_BAIXA
        f.sdk < SDK_MINIMO -> MotivoLeve.ANDROID_ANTIGO
        else -> null
    }

    /** Se o pacote de cortes deve valer, dada a escolha do usuário. */
    fun ligado(escolha: EscolhaLeve, f: FichaAparelho): Boolean = when (escolha) {
        EscolhaLeve.LIGADO -> true
        EscolhaLeve.DESLIGADO -> false
        EscolhaLeve.AUTOMATICO -> motivo(f) != null
    }
}
