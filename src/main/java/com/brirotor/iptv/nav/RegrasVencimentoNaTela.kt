package com.brirotor.iptv.nav

import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.Listas
import com.brirotor.iptv.painel.ConfigRevenda
import com.brirotor.iptv.vencimento.ConfigVencimento

/**
 * As regras do vencimento **na tela**, em funções puras.
 */
object RegrasVencimentoNaTela {
    /**
     * Se o aviso pode aparecer agora: só no início, e se não foi fechado.
     */
    fun podeAvisar(tela: Tela, fechado: Boolean): Boolean = tela == Tela.Inicio && !fechado

    /**
     * Se a pergunta pedida aparece na tela: só no início.
     */
    fun perguntaNaTela(pedida: Boolean, tela: Tela): Boolean = pedida && tela == Tela.Inicio

    /**
     * Se vale a pergunta de pôr a notificação: fora da TV, com notificar ligado
     * e ainda sem resposta.
     */
    fun perguntarNotificacao(familia: Familia, notificar: Boolean?, resposta: Boolean?): Boolean =
        familia != Familia.TV && notificar == true && resposta == null

    /**
     * Se a atualização pendente já pode ir para a tela: ela espera o vencimento
     * aberto fechar.
     */
    fun atualizacaoNaTela(
        atualizacaoPendente: Boolean,
        vencimentoAberto: Boolean,
    ): Boolean = atualizacaoPendente && !vencimentoAberto

    /**
     * O aviso que a tela está mostrando agora: o tipo do [Tela.Aviso] ou a chave
     * da [Tela.Extra].
     *
     * null quando nada abre por cima.
     */
    fun avisoAberto(tela: Tela): String? = (tela as? Tela.Aviso)?.tipo ?: (tela as? Tela.Extra)?.chave

    /**
     * Sem revenda nova, mantém a carga anterior da mesma conta; senão monta uma
     * carga nova com o vencimento da revenda ou o padrão.
     */
    fun cargaDepoisDaBusca(conta: Conta, nova: ConfigRevenda?, anterior: CargaVencimento?): CargaVencimento =
        if (nova == null && anterior?.revenda != null && Listas.mesma(anterior.conta, conta)) {
            // The earlier load is reused only when it came from a reseller and belongs to the same
            // account. This stops a failed lookup from dropping a known due date.
            anterior
        } else {
            // A missing reseller, or a reseller without its own due date, falls back to
            // ConfigVencimento.PADRAO.
            CargaVencimento(conta, nova, nova?.vencimento ?: ConfigVencimento.PADRAO)
        }
}
