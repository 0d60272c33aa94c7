package com.brirotor.iptv.telas.comum

/**
 * Interpretação pura das teclas do controle na tela de aviso.
 *
 * Um OK só confirma quando desce depois de [TRAVA_OK_MS] com o aviso aberto
 * e em seguida é solto; um OK que desce antes disso é engolido.
 *
 * Função pura, sem Compose nem Android.
 */
object TeclasAviso {

    /** Teclas que a tela reconhece (as outras vêm em `OUTRA` e são ignoradas). */
    enum class Tecla { ESQUERDA, DIREITA, CIMA, BAIXO, OK, VOLTAR, OUTRA }

    /**
     * Estado da trava do OK: solto, descido valendo, ou descido cedo demais
     * (engolido ao soltar).
     */
    enum class Ok { LIVRE, DESCIDO, ENGOLINDO }

    /**
     * Each call returns the full new state; the caller must feed selecionado and ok back into the
     * next call.
     */
    data class Resposta(
        /** Se a tecla deve ser consumida (a tela está no comando). */
        val consome: Boolean,
        val selecionado: Int,
        val ok: Ok,
        /** Se a confirmação deve contar como cumprida neste evento. */
        val apertar: Boolean = false,
        /** Se o aviso deve fechar sem confirmar. */
        val fechar: Boolean = false,
    )

    /** Tempo mínimo, em ms, com o aviso aberto antes que uma descida do OK passe a valer. */
    const val TRAVA_OK_MS = 500L

    /**
     * @param descendo se o evento é o começo da tecla
     * @param repetida se o sistema está repetindo o evento continuamente
     * @param msAberto há quantos ms o aviso está na tela
     * @param selecionado índice do botão selecionado
     * @param botoes quantidade de botões
     * @param ok estado atual da trava
     */
    fun responder(
        tecla: Tecla,
        descendo: Boolean,
        repetida: Boolean,
        msAberto: Long,
        selecionado: Int,
        botoes: Int,
        ok: Ok,
    ): Resposta {
        // With zero buttons this gives 0, so the selection stays at index 0 instead of going to
        // -1.
        val ultimo = (botoes - 1).coerceAtLeast(0)
        // An out-of-range incoming index is clamped before any movement, so 7 with 3 buttons is
        // treated as 2.
        val sel = selecionado.coerceIn(0, ultimo)
        fun srv(lider: Ok, alvo: Int = sel) = Resposta(
            consome = true,
            selecionado = alvo,
            ok = lider,
        )
        return when (tecla) {
            // Up and down are consumed without moving, so focus cannot leave the buttons.
            Tecla.CIMA, Tecla.BAIXO -> srv(ok)
            Tecla.ESQUERDA ->
                srv(ok, if (descendo) (sel - 1).coerceAtLeast(0) else sel) // lateral só age na descida (um pulo por tecla)
            Tecla.DIREITA ->
                srv(ok, if (descendo) (sel + 1).coerceAtMost(ultimo) else sel)
            Tecla.VOLTAR ->
                if (descendo) srv(ok) else srv(ok).copy(fechar = true)
            Tecla.OK ->
                when {
                    // Repetição automática da tecla: ignorada.
                    descendo && repetida -> srv(ok)
                    // The lock is decided on the press, not the release: an OK pressed at 499 ms
                    // is swallowed even if released after 500 ms, while one pressed at 500 ms
                    // counts.
                    descendo ->
                        srv(if (msAberto < TRAVA_OK_MS) Ok.ENGOLINDO else Ok.DESCIDO)
                    else ->
                        when (ok) {
                            // Soltar um OK que desceu valendo: confirma.
                            Ok.DESCIDO -> srv(Ok.LIVRE).copy(apertar = true)
                            // Soltar um OK engolido (ou sem descida): só libera a trava.
                            else -> srv(Ok.LIVRE)
                        }
                }
            else -> Resposta(consome = false, selecionado = sel, ok = ok)
        }
    }
}
