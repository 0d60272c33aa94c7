package com.brirotor.iptv.renovacao

import com.brirotor.iptv.vencimento.AvisoVencimento
import com.brirotor.iptv.vencimento.RegrasVencimento

/** Os textos da notificação de vencimento. */
object TextosNotificacao {

    /** Os textos de uma notificação, já divididos no que o usuário vê. */
    data class Textos(
        val titulo: String,
        val texto: String,
        /** Rótulo da ação de renovar ou null quando só há contato. */
        val acaoRenovar: String?,
        /** Rótulo da ação secundária (abrir a conversa com a revenda). */
        val acaoContato: String,
    )

    fun de(aviso: AvisoVencimento): Textos {
        val data = if (aviso.dias == 0) "hoje, ${aviso.data}" else aviso.data
        /**
         * Trial uses "Válido", anything else "Válida", so the adjective agrees with a different
         * noun; with dias == 0 the line reads like "Válida até hoje, <data>."
         */
        val validade = "${if (aviso.teste) "V\u00E1lido at\u00E9 " else "V\u00E1lida at\u00E9 "}$data."
        return if (aviso.teste) {
            // O teste não renova: o único caminho é a conversa com a revenda.
            Textos(
                titulo = RegrasVencimento.titulo(aviso),
                texto = "$validade Toque para falar com a revenda.",
                acaoRenovar = null,
                acaoContato = "Falar com a revenda",
            )
        } else {
            // Both branches share title and contact label; only the body text and the renovar
            // action differ, and acaoRenovar is null only for trials.
            Textos(
                titulo = RegrasVencimento.titulo(aviso),
                texto = "$validade Toque para renovar e continuar assistindo.",
                acaoRenovar = "Renovar agora",
                acaoContato = "Falar com a revenda",
            )
        }
    }
}
