package com.brirotor.iptv.painel

/** Quando o mesmo aviso pode voltar a aparecer. */
enum class FrequenciaAviso { UMA_VEZ, SEMPRE, DIARIA }
