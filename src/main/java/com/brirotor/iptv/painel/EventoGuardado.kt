package com.brirotor.iptv.painel

/** Um evento de aviso guardado na [FilaEventos]: slug, id do aviso, evento e instante. */
data class EventoGuardado(
    val slug: String,
    val id: Int,
    val evento: EventoAviso,
    /** Instante do evento, ou nulo se não veio gravado. */
    val quando: Long?,
)
