package com.brirotor.iptv.telas.comum

/**
 * Máquina de estados do teclado numérico da senha de adultos.
 *
 * A senha atual não precisa ter quatro dígitos: no passo ATUAL o nº de casas é o
 * tamanho da senha gravada. Toda senha nova tem [TAMANHO_NOVA] números.
 * A confirmação compara o texto da primeira senha nova com o da repetição, sem
 * conversão numérica.
 */
data class EstadoSenha(
    val modo: ModoSenha,
    val senhaAtual: String,
    val passo: PassoSenha = PassoSenha.ATUAL,
    val digitado: String = "",
    val primeiraNova: String = "",
    val erro: String? = null
) {

    /** Quantas casas a caixa mostra — o tamanho da senha atual só na vez dela. */
    val casas get() = if (passo == PassoSenha.ATUAL) senhaAtual.length else TAMANHO_NOVA
    /**
     * Only LIBERAR, or a TROCAR whose repeat matched, reaches PRONTO.
     */
    val terminou get() = passo == PassoSenha.PRONTO

    /** A senha nova escolhida, só quando uma troca foi concluída; fora disso, null. */
    val senhaNova get() = if (modo == ModoSenha.TROCAR && passo == PassoSenha.PRONTO) primeiraNova else null

    /** Verdadeiro só na passagem de [antes] para este estado em que a troca se conclui. */
    fun acabouDeTrocar(antes: EstadoSenha) = antes.senhaNova == null && senhaNova != null

    val titulo get() = when {
        modo == ModoSenha.LIBERAR -> "Conteúdo adulto"
        passo == PassoSenha.ATUAL -> "Senha atual"
        passo == PassoSenha.NOVA -> "Nova senha"
        passo == PassoSenha.REPETIR -> "Repita a nova senha"
        else -> "Senha trocada"
    }

    val instrucao get() = when {
        modo == ModoSenha.LIBERAR -> "Digite a senha de $casas números para liberar."
        // The hint shows 0000 because de() falls back to PADRAO when no password is saved.
        passo == PassoSenha.ATUAL -> "Digite a senha de hoje (sem senha criada, é 0000)."
        passo == PassoSenha.NOVA -> "Escolha $TAMANHO_NOVA números."
        passo == PassoSenha.REPETIR -> "Digite os mesmos $TAMANHO_NOVA números."
        else -> "Use a senha nova para liberar os adultos."
    }

    /** Aplica UMA tecla e devolve o estado novo. */
    fun tecla(t: String): EstadoSenha {
        // A finished state ignores every key, so the caller can keep sending keys after PRONTO
        // without reopening a step.
        if (terminou) return this
        // Deleting on an empty entry leaves it empty, and any error message stays on screen.
        if (t == APAGAR) return copy(digitado = digitado.dropLast(1))
        if (t == LIMPAR) return copy(digitado = "", erro = null)
        // Anything that is not a single digit, such as a label or pasted text, is dropped without
        // changing state.
        if (t.length != 1 || !t[0].isDigit()) return this

        val d = digitado + t
        // Until the last box is filled the typed text only grows; the check runs once, on the key
        // that fills it.
        if (d.length < casas) return copy(digitado = d, erro = null)

        return when (passo) {
            // A wrong current password clears the entry and stays on ATUAL with no limit on tries.
            // LIBERAR ends right here, and TROCAR moves on to the new password.
            PassoSenha.ATUAL ->
                if (d != senhaAtual) copy(digitado = "", erro = "Senha incorreta. Tente de novo.")
                else if (modo == ModoSenha.LIBERAR) copy(passo = PassoSenha.PRONTO, digitado = "", erro = null)
                else copy(passo = PassoSenha.NOVA, digitado = "", erro = null)

            // The first new password is kept only as text, so "0012" stays different from "12".
            PassoSenha.NOVA -> copy(passo = PassoSenha.REPETIR, digitado = "", primeiraNova = d, erro = null)

            // A mismatch sends the user back to NOVA and wipes the first entry, so both must be
            // typed again.
            PassoSenha.REPETIR ->
                if (d == primeiraNova) copy(passo = PassoSenha.PRONTO, digitado = "", erro = null)
                else copy(passo = PassoSenha.NOVA, digitado = "", primeiraNova = "", erro = "As senhas não são iguais. Digite a nova de novo.")

            PassoSenha.PRONTO -> this
        }
    }

    companion object {
        const val APAGAR = "⌫"  // apaga uma casa
        const val LIMPAR = "✕"  // apaga tudo o que foi digitado
        const val PADRAO = "0000"
        /** Tamanho pedido sempre que o morador escolhe (senha nova e confirmação). */
        const val TAMANHO_NOVA = 4

        /** Orientação para quem esqueceu a senha. */
        const val TEXTO_ESQUECI = "Sem a senha, saia desta lista em Configurações e entre de novo: a senha volta a ser 0000."

        // As teclas em ordem (1-9, ✕ no canto, 0, ⌫).
        val TECLAS = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", LIMPAR, "0", APAGAR)

        /**
         * Abre o teclado no modo pedido, contra a senha gravada. Sem senha gravada (nula
         * ou em branco) vale o padrão.
         */
        fun de(modo: ModoSenha, gravada: String?) = EstadoSenha(modo, gravada.orEmpty().ifBlank { PADRAO })
    }
}
