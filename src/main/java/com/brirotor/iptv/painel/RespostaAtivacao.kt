package com.brirotor.iptv.painel

// Resultado tipado da ativação no painel.
sealed interface RespostaAtivacao {
    /**
     * The senha is left out of toString so it never shows up in logs.
     */
    data class Entregue(
        val codigo: String,
        val usuario: String,
        val senha: String,
    ) : RespostaAtivacao {
        // A senha fica fora do texto.
        override fun toString() = "Entregue(codigo=$codigo, usuario=$usuario)"
    }

    data object SemAtivacao : RespostaAtivacao

    data object Limite : RespostaAtivacao

    data object CodigoOcupado : RespostaAtivacao

    data object SemConexao : RespostaAtivacao
}
