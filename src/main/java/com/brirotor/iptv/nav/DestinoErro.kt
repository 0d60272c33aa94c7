package com.brirotor.iptv.nav

// Rota onde a falha ocorreu e o texto da falha.
data class DestinoErro(val rota: Rota, val mensagem: String)
