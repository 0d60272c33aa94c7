/*
 * Builds an unlock-mode password state from the stored password and calls aoLiberar once a
 * keypress leaves that state finished. Keys from ConteudoSenha go through tecla, which replaces
 * the remembered state and then checks terminou. The state and the key handler are the same on
 * every family; only the frame around ConteudoSenha changes.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp

import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.ajustes.CorAjustes
import com.brirotor.iptv.telas.ajustes.ConteudoSenha
import com.brirotor.iptv.telas.ajustes.fundoAjustes
import com.brirotor.iptv.telas.ajustes.prendeFocoDialogo
import com.brirotor.iptv.telas.comum.EstadoSenha
import com.brirotor.iptv.telas.comum.ModoSenha
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalEscala

// Tela de senha do conteudo adulto; chama aoLiberar quando a senha termina.
// TV: dialogo com fundo escurecido sobre a coluna de ajustes.
// Demais: tela cheia com o fundo de ajustes.
@Composable
fun TelaSenhaAdulto(familia: Familia, senhaGravada: String?, aoLiberar: () -> Unit) {
    // Remembered without a key, so a different senhaGravada passed in after the first composition
    // does not rebuild the state.
    var estado by remember {
        mutableStateOf(EstadoSenha.de(ModoSenha.LIBERAR, senhaGravada))
    }
    // The new state is assigned before terminou is read, so the check sees the result of this key.
    val tecla: (String) -> Unit = { t ->
        estado = estado.tecla(t)
        if (estado.terminou) aoLiberar()
    }
    if (familia == Familia.TV) {
        // A compact category scale lifts the dialog to 30 dp from the top instead of 110 dp.
        val topo = if (LocalEscala.current.categoriasCompactas) 30.dp else 110.dp
        Box(
            Modifier
                .fillMaxSize()
                .background(Cor.fundo)
                .drawBehind {
                    // Modifiers draw in order: the base fill, then a full-height strip 240 dp
                    // wide, then the dimming layer over both.
                    drawRect(CorAjustes.colunaFundo, size = Size(240.dp.toPx(), size.height))
                }
                .background(CorAjustes.escurecer),
            contentAlignment = Alignment.TopCenter,
        ) {
            val forma = RoundedCornerShape(22.dp)
            // Shadow, clip and border share one shape, and the 34 dp inner padding comes after
            // verticalScroll, so the content scrolls together with its padding.
            Column(
                Modifier
                    .padding(top = topo, bottom = 24.dp)
                    .width(500.dp)
                    .shadow(24.dp, forma)
                    .clip(forma)
                    .background(CorAjustes.dialogo)
                    .border(1.dp, Cor.linha, forma)
                    .prendeFocoDialogo()
                    .verticalScroll(rememberScrollState())
                    .padding(34.dp),
            ) { ConteudoSenha(familia, estado, tecla, Modifier.fillMaxWidth()) }
        }
    } else {
        // This branch passes no modifier to ConteudoSenha.
        Box(Modifier.fillMaxSize().fundoAjustes(0.5f, -0.1f, 0.78f),
            contentAlignment = Alignment.TopStart) {
            ConteudoSenha(familia, estado, tecla)
        }
    }
}
