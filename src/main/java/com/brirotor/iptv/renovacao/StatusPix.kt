package com.brirotor.iptv.renovacao

/**
 * O estado retornado pela consulta: a situação, a liberação (se houver) e o instante de referência.
 */
data class StatusPix(val situacao: SituacaoPix, val liberacao: Liberacao?, val agora: Long)
