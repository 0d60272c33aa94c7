package com.brirotor.iptv.atualizacao

/** O que fazer com a atualização neste momento. */
enum class AcaoAgora { NADA, ESPERAR_DOWNLOAD, INSTALAR, BAIXAR_DE_NOVO }
