package com.brirotor.iptv.player

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/** Medidas da tela do player — só números, sem lógica. */
internal data class Medidas(
    // topo
    val topoX: Dp, val topoY: Dp, val voltar: Dp,
    val rotulo: TextUnit, val titulo: TextUnit, val sub: TextUnit,
    // painel de volume
    val volH: Dp, val volV: Dp, val volBarra: Dp, val volTrilho: Dp, val volBola: Dp,
    val volFonte: TextUnit, val volIcone: Dp,
    // barra de progresso + tempo
    val barraFundo: Dp, val barraX: Dp, val trilho: Dp, val bola: Dp,
    val tempoFonte: TextUnit, val tempoTopo: Dp,
    // botões
    val botoesFundo: Dp,
    val circulo: Dp, val principal: Dp, val icone: Dp,
    val rotuloBotao: TextUnit, val rotuloGap: Dp,
    // ícone de voltar
    val voltarIcone: Dp,
)
