package com.brirotor.iptv.conta

/**
 * Uma LISTA salva: o nome que o cliente vê, e a conta que a carrega.
 * [venceEm] é quando ela expira (pode não ter).
 */
data class ListaSalva(
    val id: String,
    val nome: String,
    val conta: Conta,
    /** Quando esta lista expira. Nulo quando não se sabe. */
    val venceEm: Long? = null
) {
    /**
     * Delegates to Conta's toString, so the password stays out of logs here too.
     */
    override fun toString() = "ListaSalva(id=$id, nome=$nome, conta=$conta, venceEm=$venceEm)"
}
