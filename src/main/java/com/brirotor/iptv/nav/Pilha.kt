package com.brirotor.iptv.nav

/**
 * Histórico de telas.
 *
 * Cada entrada carrega um id crescente que nunca se reusa; ao sair da pilha,
 * o id é passado para [aoDescartar].
 */
class Pilha(
    inicial: Tela,
    primeiroId: Long = 0,
    private val aoDescartar: (Long) -> Unit = {},
) {
    private class Entrada(
        val tela: Tela,
        val id: Long,
    )

    private var proximoId = primeiroId

    private val itens =
        mutableListOf(
            Entrada(inicial, proximoId++),
        )

    val atual: Tela get() = itens.last().tela
    val idAtual: Long get() = itens.last().id
    val tamanho: Int get() = itens.size

    fun ir(t: Tela) {
        // Going to the current screen again adds no entry and takes no id.
        if (t == atual) return
        if (t == Tela.Inicio) {
            // Inicio is never stacked: if it is the root, unwind to it; otherwise it becomes the
            // new root.
            if (itens.first().tela == Tela.Inicio) voltarParaRaiz() else raiz(t)
            return
        }
        itens += Entrada(t, proximoId++)
        // Acima do máximo, descarta a entrada mais antiga depois da raiz.
        if (itens.size > MAX) aoDescartar(itens.removeAt(1).id)
    }

    /** Falso quando já está na raiz. */
    fun voltar(): Boolean {
        if (itens.size <= 1) return false
        aoDescartar(itens.removeAt(itens.lastIndex).id)
        return true
    }

    /**
     * Até a raiz, descartando uma entrada por vez.
     */
    fun voltarParaRaiz() {
        while (itens.size > 1) aoDescartar(itens.removeAt(itens.lastIndex).id)
    }

    /**
     * Volta à raiz e vai para [t].
     */
    fun trocarAba(t: Tela) {
        voltarParaRaiz()
        ir(t)
    }

    /** Descarta tudo e começa uma pilha nova com [t]; os ids seguem crescendo. */
    fun raiz(t: Tela) {
        // Every old entry, root included, is reported before clearing, so no id escapes
        // aoDescartar.
        itens.forEach { aoDescartar(it.id) }
        itens.clear()
        itens += Entrada(t, proximoId++)
    }

    companion object {
        const val MAX = 40
    }
}
