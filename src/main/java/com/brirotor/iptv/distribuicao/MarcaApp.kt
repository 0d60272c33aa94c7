package com.brirotor.iptv.distribuicao

/**
 * Nome comercial do app, em um lugar só.
 */
object MarcaApp {
    /**
     * The brand name lives only here, so renaming the app means changing this one value.
     */
    val nome = "Ekko Play"
}
