package com.brirotor.iptv.conexao

/**
 * Frases que a tela de conexão mostra em cada situação.
 */
object Mensagens {

    /** Erros que a própria pessoa digitando resolve. */
    const val USUARIO_VAZIO = "Digite o usuário e a senha."
    /**
     * Like USUARIO_VAZIO, this is for an empty field, so the person can fix it without help.
     */
    const val PROVEDOR_VAZIO = "Digite o código do provedor."

    // Conta: cada uma pede uma atitude diferente e já diz qual.
    const val LOGIN_RECUSADO = "Usuário ou senha incorretos."
    /**
     * The person cannot fix this, so the message sends them to the reseller instead of suggesting
     * a retry.
     */
    const val PROVEDOR_DESLIGADO = "Este provedor está desativado. Fale com o seu revendedor."
    /**
     * The account exists but has no server, which is a different case from
     * PROVEDOR_NAO_ENCONTRADO.
     */
    const val SEM_SERVIDOR = "Este provedor ainda não tem servidor cadastrado. Fale com o seu revendedor."

    /** Os dados gravados não serviram para entrar agora. */
    const val DADOS_GUARDADOS_RECUSADOS = "Não deu para entrar com os dados guardados agora. " +
            "Toque em Tentar de novo ou entre com outra conta."

    /** Provedor: o código não resolveu. */
    const val PROVEDOR_NAO_ENCONTRADO = "Provedor não encontrado. Confira o código com o seu revendedor."

    /** Teste: ninguém respondeu. */
    const val TESTE_NAO_LIBERADO = "Não deu para liberar o teste agora. Toque em Tentar de novo."

    /** Sem internet. */
    const val SEM_CONEXAO = "Sem conexão. Confira a internet e tente de novo."
}
