package com.brirotor.iptv.conta

/** Selo de cada lista: em uso, em dia, vencida ou sem data. */
enum class SeloLista(val texto: String) {
    EM_USO(""),
    EM_DIA(""),
    VENCIDA("VENCIDA"),
    SEM_DATA("")
}
