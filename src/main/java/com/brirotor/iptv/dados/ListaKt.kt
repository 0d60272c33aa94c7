@file:JvmName("ListaKt")

package com.brirotor.iptv.dados

import android.content.Context
import com.brirotor.iptv.AdultGate
import java.util.concurrent.CancellationException

/**
 * Executa o bloco; em qualquer erro devolve o padrão, mas deixa o cancelamento passar.
 */
inline fun <T> seguro(padrao: T, bloco: () -> T): T =
    try { bloco() } catch (e: CancellationException) { throw e } catch (e: Exception) { padrao }

/** Esconde conteúdo adulto enquanto o AdultGate não estiver destravado. */
fun esconderAdulto(ctx: Context): Boolean = !AdultGate.unlocked
