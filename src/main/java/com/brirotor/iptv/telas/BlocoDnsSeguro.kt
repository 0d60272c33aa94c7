/*
 * Renders the secure DNS setting as a heading, an explanatory paragraph and a row of two
 * equal-width option cards, one for on and one for off. The card whose value equals ligado is
 * drawn as chosen. Tapping a card only passes its Boolean to aoEscolher, so the caller holds the
 * state and must recompose with the new value. Text is larger on the TV family.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.R
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.ajustes.CartaoOpcao
import com.brirotor.iptv.tema.Cor

/**
 * Interruptor do DNS seguro: título, explicação e dois cartões
 * (ligado/desligado); a escolha é repassada a [aoEscolher].
 */
@Composable
internal fun BlocoDnsSeguro(
    familia: Familia,
    ligado: Boolean,
    aoEscolher: (Boolean) -> Unit,
) {
    // TV gets the larger font sizes; every other family gets the smaller ones.
    val tv = familia == Familia.TV

    Text(
        stringResource(R.string.dns_titulo),
        fontSize = if (tv) 18.sp else 15.sp,
        fontWeight = FontWeight.ExtraBold,
        modifier = Modifier.padding(top = if (tv) 16.dp else 16.dp),
    )
    Text(
        stringResource(R.string.dns_explica),
        color = Cor.textoSuave,
        fontSize = if (tv) 14.sp else 12.sp,
        lineHeight = if (tv) 20.sp else 17.sp,
        modifier = Modifier.padding(top = 6.dp),
    )

    // Each card takes weight(1f), so the two split the row width equally, with 8.dp between them.
    Row(
        modifier = Modifier.padding(top = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Só dois estados (ligado/desligado), o rótulo já diz tudo.
        val opcoes = listOf(
            true to R.string.dns_ligado,
            false to R.string.dns_desligado,
        )
        // At most one card is marked chosen, since ligado matches only one value; for example,
        // ligado = false marks the second card.
        opcoes.forEach { (valor, rotulo) ->
            CartaoOpcao(
                escolhida = valor == ligado,
                aoEscolher = { aoEscolher(valor) },
                modifier = Modifier.weight(1f),
                raio = 12.dp,
                borda = 2.dp,
                padding = PaddingValues(10.dp),
                arranjo = 4.dp,
            ) {
                // The label is centered inside its card.
                Text(
                    stringResource(rotulo),
                    fontSize = if (tv) 15.sp else 13.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
