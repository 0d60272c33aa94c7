package com.brirotor.iptv.nav

import android.content.Context
import com.brirotor.iptv.conta.Conta
import kotlinx.coroutines.CoroutineScope

/** Chama [Sincronia.entrar] com o contexto e a conta. */
internal class EntrarNaSincronia(
    private val ctx: Context,
    private val conta: Conta,
) : suspend (CoroutineScope) -> Boolean {
    /**
     * The scope argument is ignored; the result is whatever Sincronia.entrar returns for this
     * context and account.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        Sincronia.entrar(ctx, conta)
}
