package com.brirotor.iptv.telas.comum

/**
 * Modo do pedido de senha adulta: `LIBERAR` abre o conteúdo trancado; `TROCAR`
 * troca a senha.
 */
enum class ModoSenha { LIBERAR, TROCAR }
