package com.brirotor.iptv.nav

import com.brirotor.iptv.conta.Formato

/** Situação do aparelho: se é TV, o formato, os perfis e a conta. */
data class Situacao(
    val ehTv: Boolean,
    val formato: Formato?,
    /** Quantos perfis há. */
    val qtdPerfis: Int,
    val temConta: Boolean,
    /** Os perfis desta sessão vêm DA conta. */
    val perfisDaConta: Boolean = false,
)
