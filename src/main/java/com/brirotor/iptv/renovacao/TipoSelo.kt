package com.brirotor.iptv.renovacao

/** O tom do selo. */
enum class TipoSelo { ATUAL, ECONOMIA, AMBAR }
