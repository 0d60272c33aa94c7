package com.brirotor.iptv.tema

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.DelegatableNode

/**
 * Indication que não desenha nada: cria um nó vazio para qualquer interação.
 * Único objeto reutilizado.
 */
private object SemRealce : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode =
        object : Modifier.Node() {}
    /**
     * Identity equality lets Compose treat every use as the same indication and skip recreating
     * nodes.
     */
    override fun equals(other: Any?): Boolean = other === this
    /**
     * A constant hash stays consistent with identity equality, since only one instance exists.
     */
    override fun hashCode(): Int = -1
}
