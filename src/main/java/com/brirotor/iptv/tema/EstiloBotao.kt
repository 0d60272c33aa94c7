package com.brirotor.iptv.tema

/** Estilo de botão. */
enum class EstiloBotao { Ciano, Claro, Contorno, Vidro }
