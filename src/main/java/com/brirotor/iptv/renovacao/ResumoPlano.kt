package com.brirotor.iptv.renovacao

/**
 * O resumo de um plano: nome, valor, a nova validade (quando já conhecida) e uma observação opcional.
 */
data class ResumoPlano(val nome: String, val valor: String, val novaValidade: String?, val obs: String? = null)
