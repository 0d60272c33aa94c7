package com.brirotor.iptv.telas

import com.brirotor.iptv.Item
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.dados.Lembretes
import com.brirotor.iptv.telas.comum.JanelaGrade

/** Dados da tela do guia. */
internal class DadosGuia(
    val conta: Conta,
    val canais: List<Item>,
    val numeros: Map<String, Int>,
    val carregando: Boolean,
    val vazio: String,
    val chip: String,
    val janela: JanelaGrade,
    val agora: Long,
    val secundario: Boolean,
    val focoApos: Pair<String, Boolean>?,
    /** Secundário sem permissão de notificação. */
    val semNotificacao: Boolean,
    val lembretes: Lembretes,
    val versaoLembretes: Int,
)
