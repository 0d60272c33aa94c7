package com.brirotor.iptv.tema

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.brirotor.iptv.ConectaTheme

/** Indica que a interface roda na TV (layout de largura fixa). Desligado por padrão. */
val LocalTv = staticCompositionLocalOf { false }

/** De onde vem a logo da marca: um endereço http(s) ou a logo embutida no app. */
sealed interface FonteLogo {
    data class Remota(val url: String) : FonteLogo
    data object Embutida : FonteLogo
}

/** Escala de movimento sempre 1: a rodinha segue girando mesmo com o modo leve zerando as animações. */
object EscalaFixa : MotionDurationScale {
    override val scaleFactor: Float get() = 1f
}

/**
 * Raiz do tema: provê a [escala] de texto do usuário (os sp saem multiplicados por `fator`,
 * que `semEscala()` desfaz), o modo TV e as cores escuras do Material. Com [largura], o layout
 * é medido como se a tela tivesse essa largura em dp (1280 na TV), qualquer que seja o aparelho.
 */
@Composable
fun TemaV2(escala: EscalaTexto, largura: Int? = null, conteudo: @Composable () -> Unit) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val base = LocalDensity.current
        val densidade = if (largura != null && constraints.hasBoundedWidth) {
            constraints.maxWidth.toFloat() / largura
        } else {
            base.density
        }
        CompositionLocalProvider(
            LocalEscala provides escala,
            LocalTv provides (largura != null),
            LocalDensity provides DensidadeEscalada(densidade, base, escala.fator),
        ) {
            ConectaTheme(conteudo)
        }
    }
}

/**
 * A densidade do tema: os sp passam pela conversão do sistema e depois pelo [fator] do usuário, em
 * linha reta, para que dividir por ele (`semEscala()`) devolva o tamanho de antes.
 */
private class DensidadeEscalada(override val density: Float, private val base: Density, private val fator: Float) : Density {
    override val fontScale: Float get() = base.fontScale * fator

    override fun TextUnit.toDp(): Dp {
        val sp = this
        return base.run { sp.toDp() } * fator
    }

    override fun Dp.toSp(): TextUnit {
        val dp = this
        return base.run { (dp / fator).toSp() }
    }
}
