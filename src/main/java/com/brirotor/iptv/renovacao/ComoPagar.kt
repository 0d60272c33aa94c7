package com.brirotor.iptv.renovacao

/**
 * Como esta revenda permite pagar a renovação.
 */
enum class ComoPagar {
    /** Paga por Pix. */
    PIX,

    /** Exige CPF antes do Pix. */
    CPF_ANTES,

    /** Paga pela página de renovação da revenda. */
    PAGINA_RENOVACAO,
}
