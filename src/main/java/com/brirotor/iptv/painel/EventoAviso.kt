package com.brirotor.iptv.painel

/** Os eventos de um aviso, com o valor que é gravado e enviado. */
enum class EventoAviso(val valor: String) { VISTO("visto"), CLIQUE("clique") }
