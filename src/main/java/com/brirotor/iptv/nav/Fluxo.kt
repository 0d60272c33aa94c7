package com.brirotor.iptv.nav

/**
 * Para onde cada desfecho manda. Sem `android.*`, então testa em JVM.
 */
object Fluxo {
    /**
     * Para onde ir logo que o processo abre.
     *
     * Com conta, vai para [Rota.Conectando]. Sem conta, vai para [Rota.Entrar].
     */
    fun inicial(s: Situacao): Rota =
        if (s.temConta) Rota.Conectando else Rota.Entrar

    /**
     * Para onde seguir logo depois de uma conexão verificada.
     */
    fun aposConectar(s: Situacao): Rota =
        // Fora da TV, sem formato escolhido, pede o formato primeiro.
        if (!s.ehTv && s.formato == null) Rota.Formato else aposFormato(s)

    /**
     * Para onde seguir depois de escolher (ou pular) o formato.
     *
     * Zero perfil: para em [Rota.ComoComecar].
     */
    fun aposFormato(s: Situacao): Rota =
        when {
            // Order matters: the zero-profile check comes first, so an account flagged with its
            // own profiles but holding none still goes to ComoComecar.
            s.qtdPerfis == 0 -> Rota.ComoComecar
            // With the account's own profiles the list is always shown, even when it holds just
            // one.
            s.perfisDaConta -> Rota.Perfis
            // A single local profile skips the list and opens Inicio directly.
            s.qtdPerfis == 1 -> Rota.Inicio
            else -> Rota.Perfis
        }

    /**
     * Onde a tela que falhou deve ficar, e qual o texto a mostrar.
     */
    fun aposErro(
        mensagem: String,
        temConta: Boolean,
        veioDoTeste: Boolean,
    ): DestinoErro =
        when {
            // Vindo do teste, os erros de login viram um texto genérico.
            veioDoTeste -> DestinoErro(
                Rota.Conectando,
                if (mensagem == "Usuário ou senha incorretos." ||
                    mensagem == "Provedor não encontrado. Confira o código com o seu revendedor."
                ) {
                    "Não deu para liberar o teste agora. Toque em Tentar de novo."
                } else {
                    // Any other message from the trial path is passed through unchanged, but it
                    // still stays on Conectando.
                    mensagem
                },
            )
            // With an account saved, the user retries from Conectando instead of returning to the
            // login form.
            temConta -> DestinoErro(Rota.Conectando, mensagem)
            else -> DestinoErro(Rota.Entrar, mensagem)
        }

    /**
     * Qual slug vale para registrar o vínculo deste aparelho: o da conexão, senão
     * o do teste, senão o fixo.
     */
    fun slugRegistro(
        daConexao: String?,
        doTeste: String?,
        fixo: String?,
    ): String? = daConexao ?: doTeste ?: fixo

    /**
     * Para onde o botão "voltar" leva, ou `null` para a tela resolver do seu jeito.
     *
     * Em [Rota.EditarPerfil] volta para [Rota.Perfis].
     */
    fun voltar(r: Rota): Rota? =
        when (r) {
            is Rota.NovoPerfil -> r.voltaPara
            is Rota.EditarPerfil -> Rota.Perfis
            // Compared by equality, not by type, because CriePerfil is a single object while the
            // routes above carry data.
            Rota.CriePerfil -> Rota.ComoComecar
            else -> null
        }
}
