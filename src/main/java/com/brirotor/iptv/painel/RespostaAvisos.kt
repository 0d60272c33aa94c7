/*
 * Notices reply: contrato, agoraMs, avisos and ignorados, which defaults to empty.
 */
package com.brirotor.iptv.painel

data class RespostaAvisos(
    val contrato: Int,
    val agoraMs: Long,
    val avisos: List<AvisoPainel>,
    val ignorados: List<String> = emptyList(),
)
