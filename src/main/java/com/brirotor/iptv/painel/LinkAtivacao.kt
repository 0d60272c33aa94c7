package com.brirotor.iptv.painel

/**
 * O link que a TV monta para o QR — a contraparte de CodigoAtivacao. O código
 * vai no parâmetro ?c=.
 */
object LinkAtivacao {

    /** Base salva acaba em "/" num caso a mais ou a menos → "//ativar" no QR. */
    private fun raiz(painelUrl: String) = painelUrl.trim().trimEnd('/')

    /** Link COMPLETO do QR (?c=CODIGO). null = sem endereço do painel ou código inválido. */
    fun qr(painelUrl: String, codigoTv: String): String? {
        // The code is checked before the URL, so an invalid code gives null even when the address
        // is set.
        val codigo = CodigoAtivacao.normalizar(codigoTv) ?: return null
        // An empty or slash-only address makes qr return null early, so no relative link is built.
        val raiz = raiz(painelUrl).ifEmpty { return null }
        return "$raiz/ativar?c=$codigo"
    }

    /**
     * "painel.example/ativar" — o endereço CURTO digitável, sem o esquema, só
     * pro texto da tela.
     */
    fun enderecoCurto(painelUrl: String): String? {
        val raiz = raiz(painelUrl).ifEmpty { return null }
        return raiz.substringAfter("://") + "/ativar"
    }
}
