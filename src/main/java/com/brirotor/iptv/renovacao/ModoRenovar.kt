package com.brirotor.iptv.renovacao

/**
 * Como o usuário renova. Um único modo por vez; CONTATO é o padrão.
 */
enum class ModoRenovar {
    /** Orienta a falar com o dono via WhatsApp (`wa.me`) ou ligação (`tel:`). */
    CONTATO,

    /** Página externa definida no campo `link` do JSON (deve ser https). */
    LINK,

    /** Renovação dentro do app. */
    APP,
}
