package com.brirotor.iptv.dados

/**
 * A identidade sincronizável da conta. `slug` vazio ⇒ a conta está no **modo local**
 * ([sincroniza] falso): ainda assim tem código, derivado da URL do provedor
 * (ver [CodigoConta.de]).
 */
data class ContaSync(val slug: String, val usuario: String, val codigo: String) {
    /** `true` quando há slug, ou seja, fora do modo local. */
    val sincroniza: Boolean get() = slug.isNotEmpty()
}
