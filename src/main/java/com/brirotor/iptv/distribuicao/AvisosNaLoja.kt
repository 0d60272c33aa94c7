package com.brirotor.iptv.distribuicao

import com.brirotor.iptv.atualizacao.Canal
import com.brirotor.iptv.painel.AcaoAviso
import com.brirotor.iptv.painel.AvisoPainel
import com.brirotor.iptv.painel.BotaoAviso
import com.brirotor.iptv.painel.RespostaAvisos

/**
 * Filtro dos avisos dados pelo servidor, conforme o canal em que o app foi
 * instalado. Fora da distribuição direta do APK, botões que levam ao WhatsApp
 * ou a um link externo são trocados por um botão que só fecha o aviso.
 */
object AvisosNaLoja {

    /** Rótulo do botão que substitui o recusado. */
    const val TEXTO_OK = "OK"

    /**
     * `true` quando a ação não pode ser entregue neste canal: WHATSAPP e LINK
     * só passam no APK.
     */
    fun recusa(c: Canal, acao: AcaoAviso): Boolean {
        // The APK channel accepts every action, so nothing is swapped there.
        if (c == Canal.APK) return false
        return acao == AcaoAviso.WHATSAPP || acao == AcaoAviso.LINK
    }

    fun botao(c: Canal, b: BotaoAviso): BotaoAviso {
        if (!recusa(c, b.acao)) return b
        // The replacement button only closes the notice, and its third field is left empty because
        // FECHAR needs no target.
        return BotaoAviso(TEXTO_OK, AcaoAviso.FECHAR, "")
    }

    fun aviso(c: Canal, a: AvisoPainel): AvisoPainel {
        val novo = botao(c, a.botao)
        // When nothing changed, the same instance is returned, so callers can compare by identity
        // to detect an untouched notice.
        return if (novo == a.botao) a else a.copy(botao = novo)
    }

    /** Filtra todos os avisos da resposta. */
    fun resposta(c: Canal, r: RespostaAvisos): RespostaAvisos =
        r.copy(avisos = r.avisos.map { aviso(c, it) })
}
