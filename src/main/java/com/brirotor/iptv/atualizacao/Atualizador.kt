package com.brirotor.iptv.atualizacao

import android.app.Activity
import kotlinx.coroutines.flow.StateFlow

/**
 * Contrato que CADA canal de instalação implementa. As TELAS falam só com isto, nunca com um
 * canal concreto.
 */
interface Atualizador {
    /** Qual canal é esta instalação. */
    val canal: Canal

    /** O estado atual da atualização: o que a tela desenha. */
    val estado: StateFlow<EstadoAtualizacao>

    /** Procura uma versão nova para o [slug] informado. */
    suspend fun procurar(slug: String?): Procura

    /** Começa a atualização. Recebe a Activity que está na frente. */
    fun atualizarAgora(activity: Activity)

    /** O app voltou pra frente. */
    fun voltouParaFrente()
}
