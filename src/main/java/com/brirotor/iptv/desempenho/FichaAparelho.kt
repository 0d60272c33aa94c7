package com.brirotor.iptv.desempenho

/**
 * O que o app lê do aparelho para a [RegraLeve] decidir o modo leve.
 */
data class FichaAparelho(
    val sdk: Int,
    val ramPoucaDoSistema: Boolean,
    val memoriaAppMb: Int,
    val ramTotalMb: Long,
)
