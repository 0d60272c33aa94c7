package com.brirotor.iptv.painel

import kotlinx.coroutines.delay

/**
 * O código de ativação mostrado na tela. A cada recusa do painel sorteia outro
 * código; depois de [maxSorteiosSeguidos] recusas seguidas, pausa [pausaMs]
 * antes de continuar.
 */
class SessaoAtivacao(
    codigoInicial: String = CodigoAtivacao.gerar(),
    private val sortear: () -> String = { CodigoAtivacao.gerar() },
    private val aoMudarCodigo: (String) -> Unit = {},
    // Recusas seguidas antes da pausa.
    private val maxSorteiosSeguidos: Int = 3,
    // Espaça as voltas quando o teto bate.
    private val pausaMs: Long = 60_000L,
) {
    var codigo: String = codigoInicial
        private set
    private var recusasSeguidas = 0

    // Every new code goes through here so the screen callback always sees the current value.
    private fun sortearOutro() {
        codigo = sortear()
        aoMudarCodigo(codigo)
    }

    /**
     * O código saiu da tela: zera as recusas e sorteia um novo.
     */
    fun saiuDaTela() {
        // The count is cleared before the new code is drawn, so refusals for the old code never
        // push the new one toward a pause.
        recusasSeguidas = 0
        sortearOutro()
    }

    /**
     * Espera a ativação. A cada recusa sorteia outro código; ao bater o limite
     * seguido, pausa com `espera` e volta a esperar.
     */
    suspend fun aguardar(
        fonte: FonteAtivacao,
        chave: String,
        intervaloMs: Long = 4_000,
        espera: suspend (Long) -> Unit = { delay(it) },
    ): RespostaAtivacao.Entregue {
        // The wrapper zeroes the refusal count on any non-CodigoOcupado answer, so only refusals
        // in an unbroken run count toward the pause.
        val observada = object : FonteAtivacao {
            override suspend fun consultar(codigoTv: String, chave: String): RespostaAtivacao {
                val resposta = fonte.consultar(codigoTv, chave)
                // Qualquer resposta que não seja CodigoOcupado zera as recusas.
                if (resposta != RespostaAtivacao.CodigoOcupado) recusasSeguidas = 0
                return resposta
            }
        }
        while (true) {
            // A null result means the code was refused; a delivered answer ends the wait and
            // resets the count.
            observada.esperarAtivacao(codigo, chave, intervaloMs, espera)?.let {
                recusasSeguidas = 0
                return it
            }
            recusasSeguidas += 1
            sortearOutro()
            // With the default of 3, the third refusal in a row sorts a new code, then pauses 60
            // 000 ms and starts counting again from zero.
            if (recusasSeguidas >= maxSorteiosSeguidos) {
                recusasSeguidas = 0
                // Pausa antes de seguir sorteando.
                espera(pausaMs)
            }
        }
    }
}
