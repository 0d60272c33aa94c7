package com.brirotor.iptv.painel

/** Os três formatos de exibição de um aviso. */
enum class FormatoAviso { CANTO, TELA_CHEIA, FAIXA }
