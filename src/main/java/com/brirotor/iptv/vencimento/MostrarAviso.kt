package com.brirotor.iptv.vencimento

/**
 * Display modes; LeitorVencimento picks SEMPRE only for "sempre", otherwise DIARIA.
 */
enum class MostrarAviso { DIARIA, SEMPRE }
