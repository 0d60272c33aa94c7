package com.brirotor.iptv.painel

import com.brirotor.iptv.vencimento.ConfigVencimento

/** Configuração da revenda. */
data class ConfigRevenda(
    val ativo: Boolean,                  // Ativar/Desativar Painel
    val mensagem: String,
    val nome: String,                    // Nome do Painel
    val dns: List<DnsRevenda>,           // DNSs IPTV cadastrados
    val logo: String?,
    val fundo: String?,
    val whatsapp: String,
    val mensagemContato: String,
    val teste: Boolean,
    /** Configuração de vencimento (padrão se não for informada). */
    val vencimento: ConfigVencimento = ConfigVencimento.PADRAO,
    /** Conteúdo do bloco do canal; pode ser null. */
    val blocoDoCanal: String? = null,
)
