package com.brirotor.iptv.painel

/** Tipo de valor entregue: nenhum, por id ou por nome. */
enum class TipoValor { NENHUM, ID, NOME }
