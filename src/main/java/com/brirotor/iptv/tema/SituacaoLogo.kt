package com.brirotor.iptv.tema

/** Estado do carregamento da logo remota. */
enum class SituacaoLogo { SEM_URL, CARREGANDO, PRONTA, FALHOU, TEMPO_ESGOTADO }
