/*
 * Builds the sign-in screen from shared Compose state and turns each of its three ways in (typed
 * credentials, a provider-key trial, an activation plan) into a Pendente in pendenteState,
 * followed by a switch of rotaState to Rota.Conectando. The class keeps no state of its own. Its
 * reads of pendenteState, revendaState, erroState, ocupadoState and codigoTvState recompose it,
 * and its callbacks write back to those same holders. The key path runs on escopo, asks
 * painel.teste for credentials, and saves them into prefs before routing. It uses ocupadoState as
 * a busy flag around that request, and leaving the screen notifies sessaoAtivacao.
 */
package com.brirotor.iptv.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.PrefsApp
import com.brirotor.iptv.painel.AtivacaoHttp
import com.brirotor.iptv.painel.ConfigRevenda
import com.brirotor.iptv.painel.DadosAparelho
import com.brirotor.iptv.painel.PainelHttp
import com.brirotor.iptv.painel.SessaoAtivacao
import com.brirotor.iptv.telas.TelaEntrar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders the sign-in screen and wires its callbacks to the shared states, so each callback
 * decides the next route.
 */
internal class ConteudoEntrar(
    private val sessaoAtivacao: SessaoAtivacao,
    private val dados: DadosAparelho,
    private val familia: Familia,
    private val slugFixo: String?,
    private val escopo: CoroutineScope,
    private val painel: PainelHttp,
    private val prefs: PrefsApp,
    private val ativacao: AtivacaoHttp,
    private val chaveAtivacao: String,
    private val pendenteState: MutableState<Pendente?>,
    private val revendaState: MutableState<ConfigRevenda?>,
    private val erroState: MutableState<String?>,
    private val ocupadoState: MutableState<Boolean>,
    private val codigoTvState: MutableState<String>,
    private val rotaState: MutableState<Rota>,
) : @Composable () -> Unit {
    /**
     * Reading each MutableState value inside invoke subscribes this composable to it, so a change
     * to the pending login, reseller, error, busy flag or TV code recomposes the screen with fresh
     * arguments.
     */
    @Composable
    override fun invoke() {
        // Ao sair da tela de Entrar, avisa a sessão de ativação.
        DisposableEffect(Unit) {
            // Runs once when this composable leaves composition, because the effect key Unit never
            // changes.
            onDispose { sessaoAtivacao.saiuDaTela() }
        }
        // With no pending login the provider field starts as an empty string.
        val provedor = pendenteState.value?.provedor.orEmpty()
        // The reseller config goes to TelaEntrar as revendaNome unchanged and is null until
        // something stores one in revendaState.
        val revenda = revendaState.value
        // onLogar and onLogarPlano build the same Pendente, and a set slugFixo wins over the
        // provider typed on screen: with slugFixo "abc" and typed "xyz", provedor becomes "abc".
        // The error is cleared so Conectando starts without an old message.
        TelaEntrar(
            familia = familia,
            slugFixo = slugFixo,
            provedor = provedor,
            revendaNome = revenda,
            mac = dados.mac,
            versaoApp = dados.versao,
            erro = erroState.value,
            ocupado = ocupadoState.value,
            onLogar = { prov, usuario, senha ->
                pendenteState.value = Pendente(provedor = slugFixo ?: prov, usuario = usuario, senha = senha)
                erroState.value = null
                rotaState.value = Rota.Conectando
            },
            // Entrar com a chave do provedor: pede um teste ao painel e segue para Conectando.
            onEntrarComChave = {
                if (slugFixo != null && !ocupadoState.value) escopo.launch {
                    // Set before the request so a second tap is ignored by the busy check above
                    // while it runs.
                    ocupadoState.value = true
                    // Both the success and failure branches run before the busy flag is cleared
                    // below.
                    painel.teste(slugFixo, dados.mac, chaveAtivacao)
                        .onSuccess { gratis ->
                            // Guarda a conta já com as credenciais recebidas do teste.
                            val p = Pendente(
                                provedor = gratis.dns ?: slugFixo, usuario = gratis.usuario,
                                senha = gratis.senha, slugRegistro = slugFixo
                            )
                            // Saved before the route changes, so Conectando already finds the
                            // account stored; a missing dns is stored as an empty string.
                            prefs.conta = Conta(
                                provedor = p.provedor, usuario = p.usuario, senha = p.senha,
                                host = gratis.dns ?: ""
                            )
                            // Unlike the typed-login paths, this Pendente carries slugRegistro,
                            // and its provedor is the dns from the trial when present, else
                            // slugFixo.
                            pendenteState.value = p
                            erroState.value = null
                            // The route changes last, after the pending login and the cleared
                            // error are in place, so the Conectando screen sees both once it reads
                            // them.
                            rotaState.value = Rota.Conectando
                        }
                        .onFailure { erroState.value = it.message }
                    // Cleared on either outcome, so a failed request leaves the button usable
                    // again.
                    ocupadoState.value = false
                }
            },
            // Camada de ativação.
            backendAtivacao = "https://painel-ativacao.example",
            ativacao = ativacao,
            chaveApi = chaveAtivacao,
            codigoTv = codigoTvState.value,
            sessaoAtivacao = sessaoAtivacao,
            onLogarPlano = { prov, usuario, senha ->
                pendenteState.value = Pendente(provedor = slugFixo ?: prov, usuario = usuario, senha = senha)
                erroState.value = null
                rotaState.value = Rota.Conectando
            },
        )
    }
}
