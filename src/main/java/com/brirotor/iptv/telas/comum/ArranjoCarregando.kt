package com.brirotor.iptv.telas.comum

/**
 * Os arranjos possíveis da tela de carregamento.
 */
enum class ArranjoCarregando {
    TV,
    EM_PE,
    DEITADO,
    COLUNA,
    SO_RODA
}
