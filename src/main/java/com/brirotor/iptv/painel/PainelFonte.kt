package com.brirotor.iptv.painel

/**
 * Fonte dos dados do PAINEL.
 */
interface PainelFonte {
    /** Resolve um slug → config da revenda (ou null se a resposta não for Ok). */
    suspend fun config(slug: String): ConfigRevenda? = (consultar(slug) as? RespostaConfig.Ok)?.cfg

    /** Resolve um slug e distingue "sem conexão" da revenda não encontrada. */
    suspend fun consultar(slug: String): RespostaConfig

    /** Registra o aparelho. Retorna o status. */
    suspend fun registrar(slug: String, aparelho: DadosAparelho, usuario: String, dnsId: Int?): String?

    /** Dispara o teste grátis. */
    suspend fun teste(slug: String, mac: String, chave: String): Result<TesteGratis>
}
