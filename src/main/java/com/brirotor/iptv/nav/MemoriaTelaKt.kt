@file:JvmName("MemoriaTelaKt")

package com.brirotor.iptv.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * A memória das telas. `null` quando ninguém a provê.
 */
val LocalMemoriaTela =
    staticCompositionLocalOf<MemoriaTela?> { null }

/**
 * Guarda o valor na [MemoriaTela] pela chave. Se não houver memória, cai no
 * `remember` comum.
 */
@Composable
fun <T> rememberNaTela(
    chave: String,
    inicial: () -> T,
): T {
    // Static local: a provider change recomposes the whole subtree under it.
    val memoria = LocalMemoriaTela.current

    // Keyed on memory and key, so a new memory or key reads again instead of reusing a stale
    // value.
    return remember(memoria, chave) {
        if (memoria != null) memoria.pegar(chave, inicial) else inicial()
    }
}
