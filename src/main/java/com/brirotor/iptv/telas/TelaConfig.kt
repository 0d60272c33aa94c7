/*
 * Builds the settings screen as one scrolling column: a title, a subscription summary line, and
 * setting rows that MenuAjustes builds from a DadosMenu snapshot of DadosConfig. Tapping a row
 * either calls an AcoesConfig callback at once or sets the local dialogo state, and the when block
 * after the column then shows the matching dialog. Inside the dialogs, choices go out through
 * AcoesConfig. A card shows as selected only once the caller passes back an updated DadosConfig.
 * Closing any dialog sets dialogo back to null.
 */
package com.brirotor.iptv.telas

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.R
import com.brirotor.iptv.conta.Decodificador
import com.brirotor.iptv.conta.Formato
import com.brirotor.iptv.conta.TamanhoBuffer
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.ajustes.BotaoPronto
import com.brirotor.iptv.telas.ajustes.CartaoOpcao
import com.brirotor.iptv.telas.ajustes.ConteudoSenha
import com.brirotor.iptv.telas.ajustes.DialogoAjuste
import com.brirotor.iptv.telas.comum.DadosMenu
import com.brirotor.iptv.telas.comum.EstadoSenha
import com.brirotor.iptv.telas.comum.ItemAjuste
import com.brirotor.iptv.telas.comum.LinhaAjuste
import com.brirotor.iptv.telas.comum.MenuAjustes
import com.brirotor.iptv.telas.comum.ModoSenha
import com.brirotor.iptv.tema.Botao
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.EscalaTexto
import com.brirotor.iptv.tema.EstiloBotao
import com.brirotor.iptv.tema.focoTv
import com.brirotor.iptv.tema.fundoAzul

/** Tamanho da amostra de texto na escala da própria opção: [base] × [pct] %. */
internal fun tamanhoAmostra(base: Int, pct: Int): Int = base * pct / 100

/**
 * Configurações: o resumo da assinatura e as linhas do menu (agrupadas na TV, numa lista no
 * celular); cada linha chama a ação dela ou abre o diálogo de [DialogoConfig]. No celular,
 * [telefone] vem depois das linhas.
 */
@Composable
fun TelaConfig(familia: Familia, dados: DadosConfig, acoes: AcoesConfig, telefone: @Composable () -> Unit) {
    // Which dialog is open lives only here, and null means none. Because it is remembered, it
    // survives recomposition but resets if TelaConfig leaves composition.
    var dialogo by remember { mutableStateOf<DialogoConfig?>(null) }
    // Back from this screen always calls acoes.voltar. This handler never closes an open dialog
    // itself.
    BackHandler(onBack = acoes.voltar)
    // DadosMenu takes positional arguments, so their order must match its constructor. The modo
    // leve summary is built ahead of time by resumoModoLeve, and the last argument is true when no
    // adult password is set.
    val menu = DadosMenu(
        dados.usuario, dados.perfilNome, dados.escala, dados.formato, dados.decodificador, dados.buffer,
        dados.versaoApp, dados.versaoNova, resumoModoLeve(dados.leve, dados.ficha), dados.senhaAdulto == null,
    )
    // Both branches yield pairs of group title and rows, so the column renders TV and phone the
    // same way. On TV there are several titled groups, and elsewhere one group titled with
    // config_ajustes.
    val grupos = if (familia == Familia.TV) {
        MenuAjustes.tv(menu, MenuAjustes.MODO_LEVE_NA_TV).map { it.titulo to it.linhas }
    } else {
        listOf(stringResource(R.string.config_ajustes) to MenuAjustes.celular(menu))
    }
    val tocar: (LinhaAjuste) -> Unit = { l ->
        when (l.item) {
            // These four items act at once; every other item only picks a dialog.
            ItemAjuste.ATUALIZAR_LISTA -> acoes.aoAtualizarLista()
            ItemAjuste.MINHAS_LISTAS -> acoes.aoMinhasListas()
            ItemAjuste.TROCAR_PERFIL -> acoes.aoTrocarPerfil()
            ItemAjuste.ATUALIZAR_APP -> acoes.aoAtualizarApp()
            // Leaving the list and clearing history both go through a confirmation before their
            // callbacks run.
            ItemAjuste.SAIR_DA_LISTA -> dialogo = DialogoConfig.SAIR
            ItemAjuste.LIMPAR_HISTORICO -> dialogo = DialogoConfig.LIMPAR
            ItemAjuste.SENHA_ADULTO -> dialogo = DialogoConfig.SENHA
            ItemAjuste.PLAYER_BUFFER -> dialogo = DialogoConfig.PLAYER
            ItemAjuste.TAMANHO_TEXTO -> dialogo = DialogoConfig.TEXTO
            ItemAjuste.MODO_LEVE -> dialogo = DialogoConfig.LEVE
            ItemAjuste.FORMATO_TELA -> dialogo = DialogoConfig.FORMATO
            ItemAjuste.INFO_TECNICA -> dialogo = DialogoConfig.INFO
        }
    }
    // padding comes after verticalScroll, so it scrolls with the content. The TV groups and the
    // phone-only telefone block share this one scroll state.
    Column(Modifier.fillMaxSize().fundoAzul().verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(stringResource(R.string.config_configuracoes), color = Cor.texto, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        // The summary turns the error color when the subscription flags an alert. A title A and a
        // list line B show as "A · B".
        Text("${dados.assinatura.titulo} · ${dados.assinatura.linhaLista}", color = if (dados.assinatura.alerta) Cor.erro else Cor.textoSuave, fontSize = 14.sp)
        grupos.forEach { (titulo, linhas) ->
            Text(titulo, color = Cor.rotulo, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
            linhas.forEach { l -> Linha(l) { tocar(l) } }
        }
        // telefone is never shown on TV.
        if (familia != Familia.TV) telefone()
    }
    // fechar only clears dialogo. The confirm actions call it first and then their callback.
    val fechar = { dialogo = null }
    // LEVE has its own DialogoModoLeve. Every other value shares a DialogoAjuste with 640.dp and
    // 80.dp, and the inner when picks its content.
    when (dialogo) {
        null -> Unit
        DialogoConfig.LEVE -> DialogoModoLeve(familia, dados.leve, dados.ficha, acoes.aoMudarLeve, fechar)
        else -> DialogoAjuste(familia, fechar, 640.dp, 80.dp) {
            // dialogo is read again here. Of the values tocar can set, only INFO reaches the else
            // branch.
            when (dialogo) {
                DialogoConfig.SAIR -> Confirmar(stringResource(R.string.config_sair_desta_lista), stringResource(R.string.config_a_lista_sai_deste_aparelho_e_voce_volta), stringResource(R.string.config_sair_da_lista), fechar) { fechar(); acoes.aoSairDaLista() }
                DialogoConfig.LIMPAR -> Confirmar(stringResource(R.string.config_limpar_historico), stringResource(R.string.config_apaga_o_continuar_assistindo_os_canais_r), stringResource(R.string.config_limpar), fechar) { fechar(); acoes.aoLimparHistorico() }
                DialogoConfig.SENHA -> {
                    // The state is remembered inside this branch, so each time SENHA opens it
                    // starts fresh in TROCAR mode from dados.senhaAdulto.
                    var estado by remember { mutableStateOf(EstadoSenha.de(ModoSenha.TROCAR, dados.senhaAdulto)) }
                    ConteudoSenha(familia, estado, { t ->
                        val antes = estado
                        estado = estado.tecla(t)
                        estado.senhaNova?.takeIf { estado.acabouDeTrocar(antes) }?.let(acoes.aoTrocarSenha)
                    })
                    BotaoPronto(stringResource(R.string.config_pronto), familia, fechar)
                }
                DialogoConfig.TEXTO -> {
                    Text(stringResource(R.string.config_tamanho_do_texto), color = Cor.texto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    // There is one card per EscalaTexto entry, and the card that matches
                    // dados.escala is selected. ConteudoOpcaoTamanhoTexto(e) returns a content
                    // lambda that runs with the card's receiver scope.
                    EscalaTexto.entries.forEach { e ->
                        CartaoOpcao(e == dados.escala, { acoes.aoMudarEscala(e) }) { ConteudoOpcaoTamanhoTexto(e)(this) }
                    }
                    BotaoPronto(stringResource(R.string.config_pronto), familia, fechar)
                }
                DialogoConfig.FORMATO -> {
                    Text(stringResource(R.string.config_formato_da_tela), color = Cor.texto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    // Each Formato option is paired with a title resource and a description
                    // resource, and both are resolved inside its card.
                    listOf(
                        Formato.EM_PE to (R.string.config_em_pe_vertical to R.string.config_menu_embaixo_capas_em_3_colunas),
                        Formato.DEITADO to (R.string.config_deitado_horizontal to R.string.config_igual_a_tv_capas_grandes),
                    ).forEach { (f, textos) ->
                        val escolhido = f == dados.formato
                        CartaoOpcao(escolhido, { acoes.aoMudarFormato(f) }) {
                            ConteudoOpcaoFormato(f, escolhido, stringResource(textos.first), stringResource(textos.second))(this)
                        }
                    }
                    BotaoPronto(stringResource(R.string.config_pronto), familia, fechar)
                }
                DialogoConfig.PLAYER -> {
                    Text(stringResource(R.string.config_player_e_buffer), color = Cor.texto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.config_decodificador), color = Cor.rotulo, fontSize = 13.sp)
                    // aoMudarPlayer always takes both values. Changing the decoder resends the
                    // current buffer, and changing the buffer resends the current decoder.
                    Decodificador.entries.forEach { d ->
                        CartaoOpcao(d == dados.decodificador, { acoes.aoMudarPlayer(d, dados.buffer) }) { Text(d.rotulo); Text(d.detalhe, fontSize = 12.sp) }
                    }
                    Text(stringResource(R.string.config_buffer), color = Cor.rotulo, fontSize = 13.sp)
                    TamanhoBuffer.entries.forEach { b ->
                        CartaoOpcao(b == dados.buffer, { acoes.aoMudarPlayer(dados.decodificador, b) }) { Text(b.rotulo); Text(b.detalhe, fontSize = 12.sp) }
                    }
                    BotaoPronto(stringResource(R.string.config_pronto), familia, fechar)
                }
                else -> {
                    // Each infoTecnica pair (k, v) shows as "k: v". The DNS and image blocks below
                    // report their changes through their own callbacks.
                    dados.infoTecnica.forEach { (k, v) -> Text("$k: $v", color = Cor.textoSuave, fontSize = 13.sp) }
                    BlocoDnsSeguro(familia, dados.dnsSeguro, acoes.aoMudarDns)
                    BlocoImagemCompativel(familia, dados.imagem, dados.imagemCompativel, dados.fichaGrafica, acoes.aoMudarImagem)
                    BotaoPronto(stringResource(R.string.config_pronto), familia, fechar)
                }
            }
        }
    }
}

@Composable
private fun Linha(l: LinhaAjuste, aoClicar: () -> Unit) {
    // The focus outline and the background share one shape, so both follow the same 12 dp corners.
    val forma = RoundedCornerShape(12.dp)
    // padding comes last, so the whole padded card is clickable, and the focus and background
    // cover that full rounded area.
    Column(Modifier.fillMaxWidth().focoTv(forma).background(Cor.card, forma).clickable(onClick = aoClicar).padding(14.dp)) {
        Text(l.titulo, color = if (l.perigo) Cor.erro else Cor.texto, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // An empty subtitle adds no second line.
        if (l.subtitulo.isNotEmpty()) Text(l.subtitulo, color = Cor.textoSuave, fontSize = 13.sp)
    }
}

/**
 * Shows a title, an explanation, then a Vidro-style cancel button beside the action button.
 * cancelar and confirmar pass through unchanged, so the caller decides what each one does.
 */
@Composable
private fun Confirmar(titulo: String, texto: String, acao: String, cancelar: () -> Unit, confirmar: () -> Unit) {
    Text(titulo, color = Cor.texto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    Text(texto, color = Cor.textoSuave, fontSize = 14.sp)
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Botao(stringResource(R.string.config_cancelar), cancelar, estilo = EstiloBotao.Vidro)
        Botao(acao, confirmar)
    }
}
