package com.brirotor.iptv.telas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brirotor.iptv.telas.comum.FileiraStreaming
import com.brirotor.iptv.telas.comum.GeneroStreaming
import com.brirotor.iptv.telas.pecas.MemoriaFoco
import com.brirotor.iptv.tema.Cor
import kotlin.math.roundToInt

/**
 * Seção das fileiras de baixo: título, subtítulo opcional e a fileira. Mede o topo e a altura
 * do bloco para que a fileira, ao receber o foco, possa pedir a rolagem até ele.
 */
@Composable
private fun FileirasDeBaixoSecao(
    m: MedidasFileiras,
    cat: FileiraStreaming,
    ultima: FileiraStreaming,
    primeiraCategoria: FileiraStreaming?,
    rolarPara: ((Int, Int) -> Unit)?,
    memoria: MemoriaFoco?,
    titulo: String,
    subtitulo: String? = null,
    fileira: @Composable (aoFocar: (() -> Unit)?) -> Unit,
) {
    // topo e altura do bloco, em px relativos ao pai
    var topo by remember { mutableIntStateOf(0) }
    // Both values stay 0 until the first layout pass, and when rolarPara is null they are never
    // measured.
    var altura by remember { mutableIntStateOf(0) }
    Column(
        (if (rolarPara != null) Modifier.onGloballyPositioned { c ->
            topo = c.positionInParent().y.roundToInt()
            // The height comes from the measured size, so it includes the bottom padding the last
            // row gets from m.fim.
            altura = c.size.height
        } else Modifier)
            .padding(bottom = if (cat == ultima) m.fim else 0.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // Sem subtítulo, todo título abre a seção; com subtítulo, só a primeira categoria mostra o título.
        if (subtitulo == null || cat == primeiraCategoria) {
            // When a subtitle follows, the title has no bottom padding and the gap to the cards
            // comes after the subtitle.
            Text(
                titulo,
                Modifier.padding(
                    start = m.margem, top = m.antesTitulo,
                    bottom = if (subtitulo == null) m.tituloCards else 0.dp
                ),
                fontSize = m.titulo, fontWeight = m.peso
            )
        }
        if (subtitulo != null) {
            // The subtitle is three quarters of the title size: a 20.sp title gives a 15.sp
            // subtitle.
            val tamSub = m.titulo * 0.75f
            Text(
                subtitulo,
                Modifier.padding(
                    start = m.margem, top = if (cat == primeiraCategoria) 4.dp else m.antesTitulo / 2,
                    bottom = m.tituloCards
                ),
                color = Cor.textoSuave, fontSize = tamSub, fontWeight = FontWeight.Bold
            )
        }
        // Com memória de foco e rolagem disponíveis, a fileira rola até o bloco ao receber o foco.
        val rolar = if (memoria != null && rolarPara != null) remember(rolarPara) { { rolarPara(topo, altura) } } else null
        fileira(rolar)
    }
}

@Composable
private fun FileirasDeBaixoFileiraGeneros(
    m: MedidasFileiras,
    e: EstadoStreaming,
    memoria: MemoriaFoco?,
    abrirGenero: (GeneroStreaming) -> Unit,
    lista: List<GeneroStreaming>,
    prefixo: String,
    aoFocar: () -> Unit,
) {
    ComMargemNasPontas(m.margem) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = m.margem, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(m.gap)
        ) {
            // The genre name is the item key, so two genres with the same name in the list would
            // make LazyRow fail. The same name plus prefixo also forms the focus-memory key.
            items(lista, key = { it.nome }) { g ->
                PilulaGenero(
                    g.nome, e, memoria, chave = prefixo + g.nome,
                    paddingVertical = m.iconeGen, fontSize = m.titulo,
                    onFoco = aoFocar, onClique = { abrirGenero(g) }
                )
            }
        }
    }
}
