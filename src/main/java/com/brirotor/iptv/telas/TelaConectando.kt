/*
 * Shows the connecting screen, choosing between a loading state and an error state by whether
 * `erro` is null. `TelaConectando` handles the layout for each `Familia`, picking brand sizes,
 * text sizes and spacing. It passes the message and both callbacks to the private `Estado`, which
 * lays out the message and the two buttons. `Estado` moves focus to the retry button each time the
 * error text changes, so a TV remote lands on it without extra navigation.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.R
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.CarregandoEkkoRegras
import com.brirotor.iptv.telas.pecas.CarregandoArranjado
import com.brirotor.iptv.tema.AlinhamentoMarca
import com.brirotor.iptv.tema.Botao
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.EstiloBotao
import com.brirotor.iptv.tema.MarcaNaCaixa
import com.brirotor.iptv.tema.fundoCarregando

/**
 * Tela de conexão: enquanto a conexão roda (`erro == null`) mostra o carregando; ao
 * falhar (`erro != null`) mostra a marca, a mensagem e os botões de tentar de novo e
 * de entrar com outra conta, arranjados conforme a família.
 */
@Composable
fun TelaConectando(
    familia: Familia,
    erro: String?,
    aoTentarDeNovo: () -> Unit,
    aoOutraConta: () -> Unit,
) {
    // The outer box fills the screen and centers whichever state is shown, so each branch only has
    // to size itself.
    Box(modifier = Modifier.fillMaxSize().fundoCarregando(), contentAlignment = Alignment.Center) {
        // A null error means the connection is still running. Any non-null string switches to the
        // error layout and is shown as the message exactly as given.
        if (erro == null) {
            // carregando completo, com margem fora da TV
            Box(
                modifier = if (familia == Familia.TV) Modifier else Modifier.padding(24.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The loading arrangement comes from `CarregandoEkkoRegras.completo` for the same
                // family as the layout, so the rules and the family they are drawn with stay in
                // step.
                CarregandoArranjado(
                    CarregandoEkkoRegras.completo(familia),
                    familia,
                    stringResource(R.string.conectando_carregando_ao_vivo_filmes_e_series),
                )
            }
        } else {
            // erro: marca + estado, com tamanhos e espaçamentos por família
            when (familia) {
                // On TV the column gap and the `espaco` handed to `Estado` are both 34 dp, so the
                // brand-to-message and message-to-buttons gaps match.
                Familia.TV -> Column(verticalArrangement = Arrangement.spacedBy(34.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    MarcaNaCaixa(84.sp, tamanho = 64.sp, alinhamento = AlinhamentoMarca.Centro)
                    Estado(familia, erro, texto = 20.sp, espaco = 34.dp, aoTentarDeNovo, aoOutraConta)
                }
                Familia.CEL_EM_PE -> Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    MarcaNaCaixa(153.sp, tamanho = 34.sp, alinhamento = AlinhamentoMarca.Centro)
                    // This is the same pairing as on TV, with 28 dp both between brand and state
                    // and inside the state.
                    Estado(familia, erro, texto = 15.sp, espaco = 28.dp, aoTentarDeNovo, aoOutraConta)
                }
                // deitado: marca e estado lado a lado, em linha
                Familia.CEL_DEITADO -> Row(modifier = Modifier.padding(24.dp), horizontalArrangement = Arrangement.spacedBy(40.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Here the brand also gets an explicit width, because in a row it sits beside
                    // the state instead of above it.
                    MarcaNaCaixa(64.sp, tamanho = 34.sp, largura = 345.56.sp, alinhamento = AlinhamentoMarca.Centro)
                    // Inside the row the state uses a tighter 14 dp gap, while the row keeps 40 dp
                    // between brand and state.
                    Estado(familia, erro, texto = 14.sp, espaco = 14.dp, aoTentarDeNovo, aoOutraConta)
                }
            }
        }
    }
}

@Composable
private fun Estado(
    familia: Familia,
    erro: String,
    texto: TextUnit,
    espaco: Dp,
    aoTentarDeNovo: () -> Unit,
    aoOutraConta: () -> Unit,
) {
    // o foco vai para "Tentar de novo" sempre que o erro muda
    val foco = remember { FocusRequester() }
    // Because the effect is keyed on `erro`, it reruns for each new message. It runs after
    // composition, when the retry button already carries `foco`. runCatching stops a failed focus
    // request, such as one on a requester that is not attached, from throwing out of the effect.
    LaunchedEffect(erro) { runCatching { foco.requestFocus() } }
    Column(
        verticalArrangement = Arrangement.spacedBy(espaco),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // mensagem centralizada, com no máximo 520 dp de largura
        Text(
            text = erro,
            modifier = Modifier.widthIn(max = 520.dp),
            fontSize = texto, color = Cor.texto, textAlign = TextAlign.Center,
        )
        // celular em pé: botões na largura toda, em coluna; TV: lado a lado, em linha
        val botoesW = if (familia == Familia.CEL_EM_PE) Modifier.fillMaxWidth() else Modifier
        // Only TV puts the buttons in a row. Both phone families use a column, and `botoesW`
        // decides whether that column stretches.
        if (familia == Familia.TV) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Only the retry button is bound to `foco`, so it is the one that receives focus
                // when the error changes.
                Botao(stringResource(R.string.conectando_tentar_de_novo), aoClicar = aoTentarDeNovo, modifier = Modifier.focusRequester(foco), tamanho = texto)
                Botao(stringResource(R.string.conectando_entrar_com_outra_conta), aoClicar = aoOutraConta, estilo = EstiloBotao.Vidro, tamanho = texto)
            }
        } else {
            // For CEL_DEITADO `botoesW` is an empty Modifier, so the column and its buttons wrap
            // their content instead of filling the width.
            Column(modifier = botoesW, verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // Chaining focusRequester onto `botoesW` keeps the full width on upright phones
                // while still attaching `foco`.
                Botao(stringResource(R.string.conectando_tentar_de_novo), aoClicar = aoTentarDeNovo, modifier = botoesW.focusRequester(foco), tamanho = texto)
                Botao(stringResource(R.string.conectando_entrar_com_outra_conta), aoClicar = aoOutraConta, modifier = botoesW, estilo = EstiloBotao.Vidro, tamanho = texto)
            }
        }
    }
}
