package com.brirotor.iptv.desempenho

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.MotionDurationScale

/**
 * Redutor de movimento. O app compõe a animação sobre [scaleFactor] e, com o
 * modo leve ligado, [modoLeve] zera a escala e o movimento para de vez.
 */
object EscalaMovimento : MotionDurationScale {

    /** Fator aplicado à escala da api de animações do compose. */
    private val fator: MutableFloatState = mutableFloatStateOf(1f)

    /** A escala real de animações do sistema, para restaurar ao desligar o modo leve. */
    private var sistema: Float = 1f

    /**
     * Read on every frame by Compose; 0 ends animations immediately, 1 keeps normal speed.
     */
    override val scaleFactor: Float get() = fator.floatValue

    /** Liga (zera) ou desliga (devolve a escala real do sistema) o redutor. */
    fun modoLeve(ligado: Boolean) {
        leve = ligado
        atualizar()
    }

    /** Guarda a escala real do sistema, para devolver quando o modo leve desligar. */
    fun escalaDoSistema(valor: Float) {
        // Negative values are clamped to 0 so the restored scale is never negative.
        sistema = valor.coerceAtLeast(0f)
        atualizar()
    }

    private fun atualizar() {
        // Light mode takes priority: while it is on, a new system scale is stored but only used
        // once it is turned off.
        fator.floatValue = if (leve) 0f else sistema
    }

    /**
     * Starts off, so until modoLeve is called the factor follows the system scale.
     */
    private var leve = false
}
