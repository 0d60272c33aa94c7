package com.brirotor.iptv.nav

/**
 * Jeitos de segurar o aparelho.
 */
enum class Familia {
    /** TV. */
    TV,

    /** Celular em pé. */
    CEL_EM_PE,

    /** Celular deitado. */
    CEL_DEITADO,
}
