package com.brirotor.iptv.telas

/** O "cabeçalho" a mostrar na tela de entrar. */
data class DadosEntrar(val provedorFixo: String?, val mac: String, val versao: String)
