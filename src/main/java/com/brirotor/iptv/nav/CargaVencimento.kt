package com.brirotor.iptv.nav

import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.painel.ConfigRevenda
import com.brirotor.iptv.vencimento.ConfigVencimento

// Conta, revenda (opcional) e configuração de vencimento carregadas juntas.
data class CargaVencimento(
    val conta: Conta,
    val revenda: ConfigRevenda?,
    val vencimento: ConfigVencimento,
)
