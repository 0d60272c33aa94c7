package com.brirotor.iptv.telas

/** Caixas de diálogo da tela de configuração. */
enum class DialogoConfig { TEXTO, FORMATO, PLAYER, INFO, SAIR, LIMPAR, SENHA, LEVE }
