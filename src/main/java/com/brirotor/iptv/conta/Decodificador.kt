package com.brirotor.iptv.conta

/**
 * O modo de DECODIFICAÇÃO preferido pelo usuário.
 *
 *  - [HARDWARE]: o padrão, mais leve para o aparelho.
 *  - [SOFTWARE]: para quando a imagem trava ou fica verde.
 */
enum class Decodificador(val rotulo: String, val detalhe: String) {
    /**
     * Declaration order is the order users see, so HARDWARE stays first as the default.
     */
    HARDWARE("Hardware", "Padrão · mais leve para o aparelho"),
    SOFTWARE("Software", "Se a imagem travar ou ficar verde"),
}
