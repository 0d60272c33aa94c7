package com.brirotor.iptv.renovacao

/** O recibo do PIX pago: plano, valor e quando. */
data class ResumoPago(val plano: String, val valor: String, val pagoEm: String)
