package com.brirotor.iptv.painel

/**
 * The action a notice offers when the user responds to it.
 */
enum class AcaoAviso {
    /** Contato pelo WhatsApp. */
    WHATSAPP,
    /** Abre um link. */
    LINK,
    /** Abre um canal. */
    CANAL,
    /** Abre um filme. */
    FILME,
    /** Abre uma série. */
    SERIE,
    /** Só fecha o aviso. */
    FECHAR,
}
