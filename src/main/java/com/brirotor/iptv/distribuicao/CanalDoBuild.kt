package com.brirotor.iptv.distribuicao

import com.brirotor.iptv.atualizacao.Canal

/**
 * Lê o canal já fixado no APK. Não decide canal em runtime.
 */
object CanalDoBuild {

    /** Converte o nome gravado na build para o enum. Nome desconhecido vira APK. */
    fun de(nome: String): Canal {
        // Matching ignores case and surrounding spaces, so " Play " resolves to PLAY; an empty or
        // unknown name falls back to APK.
        return Canal.entries.firstOrNull { it.name.equals(nome.trim(), ignoreCase = true) }
            ?: Canal.APK
    }

    /** Canal imutável desta build. */
    val atual: Canal get() = de("apk")
}
