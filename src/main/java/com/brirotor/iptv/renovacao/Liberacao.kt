package com.brirotor.iptv.renovacao

/** Como a renovação é liberada (campo `liberacao` da resposta). */
enum class Liberacao {
    /** Liberada automaticamente. */
    AUTOMATICA,

    /** Liberada pela revenda. */
    PELA_REVENDA,
}
