package com.brirotor.iptv.telas

import com.brirotor.iptv.telas.comum.DiaFut
import com.brirotor.iptv.telas.comum.GradeFut
import com.brirotor.iptv.telas.comum.VisaoFut
import java.util.TimeZone

/**
 * Snapshot do estado da tela de futebol, com a grade, o dia, o fuso e a visão escolhidos.
 */
internal data class EstadoFutebol(
    val carregando: Boolean,
    val agora: Long,
    val fuso: TimeZone,
    val grade: GradeFut,
    val dia: DiaFut,
    val visao: VisaoFut,
)
