package com.brirotor.iptv.painel

/** Dados do aparelho: o MAC, a chave, o modelo e a versão. */
data class DadosAparelho(val mac: String, val chave: String, val modelo: String, val versao: String)
