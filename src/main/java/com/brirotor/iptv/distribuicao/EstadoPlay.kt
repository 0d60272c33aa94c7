package com.brirotor.iptv.distribuicao

import com.brirotor.iptv.atualizacao.EstadoAtualizacao
import com.brirotor.iptv.atualizacao.Procura
import com.brirotor.iptv.atualizacao.VersaoNova

/**
 * Interpretação pura dos códigos de disponibilidade e de status de instalação
 * da Play, sem depender da biblioteca.
 */
object EstadoPlay {

    /**
     * Availability codes: only these two are distinguished; any other value leaves the check as
     * FALHOU.
     */
    const val SEM_ATUALIZACAO = 1
    const val ATUALIZACAO_DISPONIVEL = 2

    /**
     * Install status codes, a separate numbering from availability, so 2 here means downloading,
     * not available.
     */
    const val PENDENTE = 1
    const val BAIXANDO = 2
    const val INSTALANDO = 3
    const val FALHOU = 5
    const val CANCELADA = 6
    const val BAIXADA = 11

    const val MOTIVO_FALHA = "Não deu para baixar pela Play. Toque em Tentar de novo."

    /** Nome dado à versão da loja, que não chega com nome próprio. */
    const val NOME = "nova"

    /**
     * A size of zero or less becomes null, meaning unknown rather than an empty download.
     */
    fun versao(codigo: Int, tamanho: Long): VersaoNova =
        VersaoNova(codigo, NOME, if (tamanho > 0) tamanho else null, emptyList())

    /** Estado que corresponde ao que a Play respondeu, e a nada além disso. */
    fun estado(
        disponibilidade: Int,
        status: Int,
        v: VersaoNova,
        baixados: Long,
        total: Long,
        flexivelPermitida: Boolean,
        pediuAgora: Boolean,
    ): EstadoAtualizacao = when (status) {
        // Install status wins over availability, so an update already in progress is shown even if
        // availability says otherwise.
        BAIXADA -> EstadoAtualizacao.Pronta(v, pediuAgora)
        // Progress is clamped to 0..1; with total 0 it stays at 0, for example 50 of 200 gives
        // 0.25.
        PENDENTE, BAIXANDO -> EstadoAtualizacao.Baixando(
            versao = v,
            progresso = if (total > 0) (baixados.toFloat() / total).coerceIn(0f, 1f) else 0f,
            instalarAoTerminar = pediuAgora,
        )
        INSTALANDO -> EstadoAtualizacao.Instalando(v)
        FALHOU -> EstadoAtualizacao.Falhou(v, MOTIVO_FALHA)
        else -> if (disponibilidade == ATUALIZACAO_DISPONIVEL &&
            flexivelPermitida
        ) {
            EstadoAtualizacao.Disponivel(v)
        } else {
            EstadoAtualizacao.Nada
        }
    }

    /** Fala honesta da conferência: sem informação o app diz "não deu para
     *  confirmar", nunca "está em dia". */
    fun procura(
        consultou: Boolean,
        disponibilidade: Int,
        status: Int,
        flexivelPermitida: Boolean,
    ): Procura = when {
        // Without a completed query the answer is FALHOU, never EM_DIA.
        !consultou -> Procura.FALHOU

        status == PENDENTE || status == BAIXANDO ||
            status == BAIXADA || status == INSTALANDO -> Procura.NOVA

        // An available update only counts as new when the flexible flow is allowed; otherwise it
        // falls through to FALHOU.
        disponibilidade == ATUALIZACAO_DISPONIVEL &&
            flexivelPermitida -> Procura.NOVA

        disponibilidade == SEM_ATUALIZACAO ->
            Procura.EM_DIA

        else -> Procura.FALHOU
    }
}
