package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.atualizacao.Procura
import com.brirotor.iptv.dados.EstadoConta

/**
 * Os avisos de conta em tela cheia e o que decide mostrar cada um — SÓ decisão, zero
 * Android.
 */
object AvisosApp {
    /** Identificadores dos avisos. */
    const val ATUALIZAR = "atualizar"
    /**
     * These identifiers are the values that avisoAberto carries back into aoConferir and
     * aoPerderRede.
     */
    const val VENCIDA = "vencida"
    const val SEM_CONEXAO = "sem_conexao"

    /**
     * Aviso a abrir depois de conferir a conta, ou `null` para ficar como estava. Nada abre
     * no player nem por cima de outro aviso já aberto.
     */
    fun aoConferir(estado: EstadoConta, noPlayer: Boolean, avisoAberto: String?): String? {
        // This guard runs before the state is inspected. While in the player, or while a notice is
        // already open, no state opens a new notice, not even an expired account.
        if (noPlayer || avisoAberto != null) return null
        return when (estado) {
            is EstadoConta.Vencida -> VENCIDA
            is EstadoConta.SemConexao -> SEM_CONEXAO
            else -> null
        }
    }

    /** Aviso de sem conexão ao perder a rede, nas mesmas condições de [aoConferir]. */
    fun aoPerderRede(temRede: Boolean, noPlayer: Boolean, avisoAberto: String?): String? =
        if (!temRede && !noPlayer && avisoAberto == null) SEM_CONEXAO else null

    /**
     * Confere de novo, depois de [esperar], quando a primeira resposta é sem conexão; qualquer
     * outro estado volta direto. Injetada para a decisão ficar testada sem relógio nem Android.
     */
    suspend fun conferirDuasVezes(
        verificar: suspend () -> EstadoConta,
        esperar: suspend () -> Unit,
    ): EstadoConta {
        val primeira = verificar()
        // Only SemConexao gets a second check, after the wait. The result of that second check is
        // returned as it is, even if it is SemConexao again.
        if (primeira != EstadoConta.SemConexao) return primeira
        esperar()
        return verificar()
    }

    /** No que um retorno da rede vira. */
    enum class Desfecho { SEGUE_SEM_CONEXAO, VENCIDA, VOLTOU }

    /**
     * SemConexao is an object, so it is compared by equality, while Vencida is a class and is
     * matched by type. Every other state counts as the connection coming back.
     */
    fun desfechoReconexao(estado: EstadoConta): Desfecho = when (estado) {
        EstadoConta.SemConexao -> Desfecho.SEGUE_SEM_CONEXAO
        is EstadoConta.Vencida -> Desfecho.VENCIDA
        else -> Desfecho.VOLTOU
    }

    /** Uma procura [Procura.NOVA] não é mostrada; as demais passam. */
    fun procuraParaMostrar(procura: Procura?): Procura? =
        procura.takeIf { it != Procura.NOVA }
}
