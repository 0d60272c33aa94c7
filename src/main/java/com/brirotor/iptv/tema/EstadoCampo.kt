package com.brirotor.iptv.tema

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Estado de edição de um campo de texto. Na TV o campo só fica focável enquanto o usuário está editando
 * de propósito; no celular ([tv] falso) o campo é sempre focável.
 */
class EstadoCampo(private val tv: Boolean) {
    /**
     * The setter is private, so only the methods below change edit mode. On a phone, tocouTexto
     * never sets it, but abrir still does.
     */
    var editando by mutableStateOf(false)
        private set

    /** Na TV, o texto só pode receber foco durante a edição; fora da TV, sempre. */
    val textoFocavel get() = !tv || editando

    /** `true` só na TV enquanto o campo está em edição: o botão Voltar deve fechar a edição. */
    val voltarDoSistemaAtivo get() = tv && editando

    /** Ativa a edição. */
    fun abrir() { editando = true }

    /** Usuário tocou/clicou o texto do campo: ativa a edição, só na TV. */
    fun tocouTexto() { if (tv) editando = true }

    /** Campo perdeu o foco: encerra a edição. */
    fun textoPerdeuFoco() { editando = false }

    /** A caixa ganhou o foco: encerra a edição. */
    fun caixaGanhouFoco() { editando = false }

    /** O teclado fechou pelo Voltar. Devolve `true` se havia uma edição ativa para fechar. */
    fun tecladoFechou(): Boolean {
        // A false return means no edit was closed, so the caller can let Back act normally. This
        // covers a phone and a TV field that is not being edited.
        if (!voltarDoSistemaAtivo) return false
        editando = false
        return true
    }
}
