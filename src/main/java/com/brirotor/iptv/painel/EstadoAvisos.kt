package com.brirotor.iptv.painel

import com.brirotor.iptv.dados.LinhaXtream

/**
 * O estado das buscas de avisos entre aberturas: quando foi a última tentativa,
 * quantas falhas seguidas, se o painel mandou parar e a configuração da sessão.
 * A hora vem de [mono]; a linha no ar e a ida ao painel vêm de fora.
 */
class EstadoAvisos(
    val controle: ControleAvisos,
    private val mono: () -> Long,
) {
    private var abriu = false
    private var saiuEm: Long? = null
    private var ultimaTentativa: Long? = null
    private var falhas = 0
    private var parado = false
    private var config: ConfigAvisos? = null
    private val linha = UltimaLinha()

    /**
     * Uma abertura da tela. Na primeira, ou quando [AgendaAvisos.novaAbertura]
     * julga que já é outra sessão, zera o estado e avisa o [controle].
     * Devolve se a abertura foi nova.
     */
    fun abrir(): Boolean {
        val nova = !abriu || AgendaAvisos.novaAbertura(saiuEm, mono())
        abriu = true
        saiuEm = null
        if (nova) {
            // Marcos frescos: uma linha do tempo nova não herda a antiga.
            ultimaTentativa = null
            falhas = 0
            config = null
            parado = false
            controle.novaAbertura()
        }
        return nova
    }

    /** A tela saiu: guarda quando, para a próxima abertura decidir se é sessão nova. */
    fun saiu() {
        saiuEm = mono()
    }

    /** Quanto esperar até a próxima busca; sem fim se o painel mandou parar. */
    fun espera(): Long =
        if (parado) Long.MAX_VALUE else AgendaAvisos.espera(ultimaTentativa, falhas, mono())

    /**
     * Uma ida ao painel. Marca a tentativa, conta as falhas seguidas e se a busca
     * foi parada. Devolve se a busca deu certo.
     */
    suspend fun buscar(
        host: String,
        versaoApp: Int,
        lerLinha: suspend () -> LinhaXtream?,
    ): Boolean {
        val b = umaBusca(host, versaoApp, lerLinha)
        ultimaTentativa = mono()
        falhas = if (b == Busca.FALHOU) falhas + 1 else 0
        parado = b == Busca.PARADA
        return b == Busca.BOA
    }

    private suspend fun umaBusca(
        host: String,
        versaoApp: Int,
        lerLinha: suspend () -> LinhaXtream?,
    ): Busca {
        val cfg = config ?: controle.config()?.also { config = it } ?: return Busca.FALHOU
        // Sem avisos na configuração: nada a buscar.
        if (cfg.avisos < 1) {
            controle.semAvisos()
            return Busca.BOA
        }
        val l = linha.atualizar(lerLinha(), mono())
        return controle.buscar(ConsultaAvisos(controle.mac, versaoApp, true, cfg.dnsDa(host), l))
    }
}
