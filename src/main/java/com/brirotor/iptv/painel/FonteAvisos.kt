package com.brirotor.iptv.painel

/** Onde as chamadas de avisos são feitas de fato. */
interface FonteAvisos {
    suspend fun avisos(slug: String, consulta: ConsultaAvisos): ResultadoAvisos
    suspend fun evento(
        slug: String,
        id: Int,
        mac: String,
        evento: EventoAviso,
        quando: Long?,
    ): RetornoEvento

    suspend fun config(slug: String): ConfigAvisos?
}
