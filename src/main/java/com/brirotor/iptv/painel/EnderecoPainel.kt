package com.brirotor.iptv.painel

/**
 * O endereço do painel da revenda. A propriedade `brirotor.painel`, quando dada, vale para toda
 * chamada ao painel; sem ela, vale o endereço que cada chamada traz. Base vazia continua vazia:
 * é "sem painel".
 */
object EnderecoPainel {
    /**
     * The property wins only over a non-blank base. For example, with the property set and a base
     * given, the property is returned; with a blank base, the blank base is returned even when the
     * property is set.
     */
    fun de(padrao: String): String =
        System.getProperty("brirotor.painel")?.takeIf { padrao.isNotBlank() } ?: padrao
}
