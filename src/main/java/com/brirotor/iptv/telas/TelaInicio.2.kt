package com.brirotor.iptv.telas

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.brirotor.iptv.Item
import com.brirotor.iptv.dados.Destaque
import com.brirotor.iptv.telas.comum.CartaoStreaming

// Getters and setters for the TelaInicio screen's delegated state values
// (counters, lists, the featured item and the focus flag).
private var MutableIntState.recarga: Int
    get() = intValue
    set(v) {
        // Writing intValue goes through Compose snapshot state, so any composable that read
        // recarga during composition is recomposed after this assignment.
        intValue = v
    }
internal var MutableState<List<CartaoStreaming>>.cartoes: List<CartaoStreaming>
    get() = value
    set(v) {
        // Replacing the whole list, not mutating it, is what triggers recomposition; MutableState
        // compares values with structural equality by default, so an equal list causes no update.
        value = v
    }
internal var MutableState<List<Item>>.novos: List<Item>
    get() = value
    set(v) {
        value = v
    }
internal var MutableState<List<Item>>.series: List<Item>
    get() = value
    set(v) {
        value = v
    }
private var MutableState<Destaque>.destaque: Destaque
    get() = value
    set(v) {
        value = v
    }
private var MutableIntState.giro: Int
    get() = intValue
    set(v) {
        intValue = v
    }
/**
 * Same snapshot semantics as the other setters.
 */
private var MutableState<Boolean>.focoNoAssistir: Boolean
    get() = value
    set(v) {
        value = v
    }
