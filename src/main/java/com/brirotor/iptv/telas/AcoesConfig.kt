package com.brirotor.iptv.telas

import com.brirotor.iptv.conta.Decodificador
import com.brirotor.iptv.conta.Formato
import com.brirotor.iptv.conta.TamanhoBuffer
import com.brirotor.iptv.desempenho.EscolhaImagem
import com.brirotor.iptv.desempenho.EscolhaLeve
import com.brirotor.iptv.telas.comum.MenuTopo
import com.brirotor.iptv.tema.EscalaTexto

/** Todas as ações da tela, agrupadas em um só objeto. */
class AcoesConfig(
    val aoMenu: (MenuTopo) -> Unit,
    val aoTrocarPerfil: () -> Unit,
    val aoAtualizarLista: () -> Unit,
    val aoMinhasListas: () -> Unit,
    val aoSairDaLista: () -> Unit,
    val aoLimparHistorico: () -> Unit,
    val aoMudarEscala: (EscalaTexto) -> Unit,
    val aoMudarFormato: (Formato) -> Unit,
    val aoMudarPlayer: (Decodificador, TamanhoBuffer) -> Unit,
    val aoTrocarSenha: (String) -> Unit,
    val aoAtualizarApp: () -> Unit,
    val voltar: () -> Unit,
    val aoMudarLeve: (EscolhaLeve) -> Unit = {},
    val aoMudarImagem: (EscolhaImagem) -> Unit = {},
    val aoMudarDns: (Boolean) -> Unit = {},
)
