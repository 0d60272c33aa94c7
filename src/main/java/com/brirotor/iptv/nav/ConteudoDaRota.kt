/*
 * Draws the sign-in, connection, format and profile screens for whichever Rota rotaState holds,
 * and supplies the callbacks those screens fire. The class keeps no state of its own: everything
 * it reads or changes sits in the MutableState holders passed to the constructor, and callbacks
 * act only by writing to them, so a route written by a callback is picked up on the next pass
 * through lerRota. Profile work lives in the companion functions and logout in the file-level
 * sair, which keeps each remembered callback a thin forwarding call. Entrar is drawn by
 * ConteudoEntrar, Perfis by PerfisComPresenca with ConteudoPerfis, and the other routes call their
 * Tela screens directly.
 */
package com.brirotor.iptv.nav

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.brirotor.iptv.Cache
import com.brirotor.iptv.R
import com.brirotor.iptv.Store
import com.brirotor.iptv.conta.DadosDoPerfil
import com.brirotor.iptv.conta.Formato
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.conta.Perfis
import com.brirotor.iptv.conta.PrefsApp
import com.brirotor.iptv.painel.AtivacaoHttp
import com.brirotor.iptv.painel.ConfigRevenda
import com.brirotor.iptv.painel.DadosAparelho
import com.brirotor.iptv.painel.LogoMarca
import com.brirotor.iptv.painel.PainelHttp
import com.brirotor.iptv.painel.SessaoAtivacao
import com.brirotor.iptv.telas.TelaComoComecar
import com.brirotor.iptv.telas.TelaConectando
import com.brirotor.iptv.telas.TelaCriePerfil
import com.brirotor.iptv.telas.TelaEditarPerfil
import com.brirotor.iptv.telas.TelaFormato
import com.brirotor.iptv.telas.TelaNovoPerfil
import com.brirotor.iptv.tema.Avatares
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Shows the screen for the current route; callbacks are remembered and rebuilt only when their inputs change.
internal class ConteudoDaRota(
    private val estados: SaveableStateHolder,
    private val familia: Familia,
    private val ctx: Context,
    private val prefs: PrefsApp,
    private val slugFixo: String?,
    private val paisagem: Boolean,
    private val perfis: Perfis,
    private val presenca: EstadoPresenca,
    private val rotaState: MutableState<Rota>,
    private val sessaoAtivacao: SessaoAtivacao,
    private val dados: DadosAparelho,
    private val escopo: CoroutineScope,
    private val painel: PainelHttp,
    private val ativacao: AtivacaoHttp,
    private val chaveAtivacao: String,
    private val pendenteState: MutableState<Pendente?>,
    private val revendaState: MutableState<ConfigRevenda?>,
    private val erroEntrarState: MutableState<String?>,
    private val ocupadoState: MutableState<Boolean>,
    private val codigoTvState: MutableState<String>,
    private val erroConectarState: MutableState<String?>,
    private val tentativaState: MutableIntState,
    private val reconectandoState: MutableState<Boolean>,
    private val cargaState: MutableState<Job?>,
    private val logoMarcaState: MutableState<String?>,
    private val formatoState: MutableState<Formato?>,
    private val ehTv: Boolean,
    private val listaPerfisState: MutableState<List<PerfilLocal>>,
    private val perfisDaContaState: MutableState<Boolean>,
    private val erroPerfilState: MutableState<String?>,
    private val perfisDoInicioState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The ambient composer is captured once, and every group start and end, remembered slot
        // and change check in this pass goes through this one reference, so their order must match
        // from one pass to the next.
        val composer = currentComposer
        val changed = 0
        // Attaches source-position data for Compose tooling; it has no effect on what is drawn or
        // remembered.
        sourceInformation(
            composer,
            "C:AppV2.kt#slxxfc"
        )
        // The low two bits of changed equal 2 only when the caller reports no changed inputs;
        // then, if the composer is also skipping, the whole body is skipped and the previous
        // output is kept.
        if ((changed and 3) != 2 || !composer.skipping) {
            // The trace start here and the trace end at the bottom of the body each have their own
            // check, so no trace events are emitted when no trace is being recorded.
            if (isTraceInProgress()) {
                traceEventStart(
                    -324648722,
                    changed,
                    -1,
                    "com.brirotor.iptv.nav.AppV2.<anonymous>.<anonymous> (AppV2.kt:246)"
                )
            }
            // The route is read once per pass, so every branch below sees the same value even if
            // rotaState changes while this pass is running.
            val r = lerRota(rotaState)
            // Each branch opens its own replace group with a distinct key, so switching routes
            // drops the old screen's remembered values instead of reusing them by position.
            when (r) {
                Rota.Entrar -> {
                    composer.startReplaceGroup(1306744284)
                    sourceInformation(
                        composer,
                        "247@14914L2034,247@14877L2071"
                    )
                    // The sign-in content sits in a saveable provider under its own key, so values
                    // it saves are kept while another route is shown and restored when Entrar
                    // comes back, until that key's state is removed.
                    estados.SaveableStateProvider(
                        "entrar",
                        // Called directly: as a lambda value its lowered invoke is missing at run time.
                        {
                            // A fresh ConteudoEntrar is built from the current holders on each
                            // pass and run in place, so no instance outlives the pass; it also
                            // receives rotaState, the holder this block reads to choose a screen.
                            ConteudoEntrar(
                                sessaoAtivacao,
                                dados,
                                familia,
                                slugFixo,
                                escopo,
                                painel,
                                prefs,
                                ativacao,
                                chaveAtivacao,
                                pendenteState,
                                revendaState,
                                erroEntrarState,
                                ocupadoState,
                                codigoTvState,
                                rotaState
                            ).invoke()
                        },
                    )
                    // Each startReplaceGroup in this block is paired with an endReplaceGroup on
                    // every path, and nested groups close before their parent; an unmatched pair
                    // would misalign the remembered slots of every later group.
                    composer.endReplaceGroup()
                }
                Rota.Conectando -> {
                    composer.startReplaceGroup(1306809607)
                    sourceInformation(
                        composer,
                        "275@17035L15,275@17067L10,275@16980L98"
                    )
                    // The connection error is read during composition, so writing
                    // erroConectarState redraws this screen with the new message, and sair setting
                    // it to null clears it.
                    val erro = erroConectar(erroConectarState)
                    composer.startReplaceGroup(1306811284)
                    sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                    // This callback captures only state holders, which never change identity here,
                    // so it is built once and kept for every later pass.
                    var aoTentarDeNovo = composer.rememberedValue()
                    // Composer.Empty means this slot has never been filled, so the lambda is built
                    // on the first pass through this group; while the group stays in composition,
                    // later passes reuse the stored one as is.
                    if (aoTentarDeNovo === Composer.Empty) {
                        // The retry count is read at click time, not when the callback was built,
                        // so repeated clicks keep counting up: from 2, one click stores 3.
                        aoTentarDeNovo = {
                            setTentativa(
                                tentativaState,
                                lerTentativa(tentativaState) + 1
                            )
                        }
                        // Storing the lambda in the slot gives TelaConectando the same callback
                        // instance on each pass, so it sees no change in that parameter.
                        composer.updateRememberedValue(aoTentarDeNovo)
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1306812303)
                    sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                    // All four checks run with a non-short-circuiting or, so each changed call
                    // records its input for the next pass even after an earlier one reports a
                    // change.
                    val mudouSair = composer.changedInstance(ctx) or composer.changedInstance(prefs) or
                        composer.changed(slugFixo) or composer.changedInstance(estados)
                    // The slot is read even when a change was found, because reading it moves the
                    // composer to the next slot position; the stored value is then overwritten
                    // below.
                    var aoSairDaConta = composer.rememberedValue()
                    // The logout callback is rebuilt when ctx, prefs, slugFixo or estados change;
                    // the state holders it also passes are not checked because their identity
                    // stays fixed.
                    if (mudouSair || aoSairDaConta === Composer.Empty) {
                        // The logout lambda forwards ten values to sair, which performs every
                        // logout step; the lambda adds nothing of its own, so logout behaviour is
                        // changed in sair rather than here.
                        aoSairDaConta = {
                            sair(
                                ctx = ctx,
                                prefs = prefs,
                                slugFixo = slugFixo,
                                estados = estados,
                                reconectandoState = reconectandoState,
                                cargaState = cargaState,
                                pendenteState = pendenteState,
                                erroConectarState = erroConectarState,
                                logoMarcaState = logoMarcaState,
                                rotaState = rotaState
                            )
                        }
                        // Rebuilding replaces the slot's lambda so a new ctx, prefs, slugFixo or
                        // estados reaches sair; until one of them changes, the old captures stay
                        // in use.
                        composer.updateRememberedValue(aoSairDaConta)
                    }
                    composer.endReplaceGroup()
                    // Retry only increments tentativaState and this block starts no connection
                    // itself; the other-account button runs the logout path, which ends on Entrar.
                    TelaConectando(
                        familia = familia,
                        erro = erro,
                        aoTentarDeNovo = aoTentarDeNovo as () -> Unit,
                        aoOutraConta = aoSairDaConta as () -> Unit,
                    )
                    composer.endReplaceGroup()
                }
                Rota.Formato -> {
                    composer.startReplaceGroup(1306813749)
                    sourceInformation(
                        composer,
                        "276@17178L105,276@17107L176"
                    )
                    // In landscape the suggested format is DEITADO, otherwise EM_PE; this is only
                    // a suggestion passed to the screen, and nothing is saved until the user
                    // confirms.
                    val sugestao = if (paisagem) Formato.DEITADO else Formato.EM_PE
                    composer.startReplaceGroup(1306815950)
                    sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                    // prefs is the only plain object the confirm callback captures; ehTv is read
                    // from this instance, whose fields are fixed, and formatoState,
                    // listaPerfisState and perfisDaContaState are holders read when the callback
                    // runs.
                    val mudouPrefs = composer.changedInstance(prefs)
                    var aoConfirmar = composer.rememberedValue()
                    // On a change the lambda is rebuilt even though the slot already holds one, so
                    // the confirm step writes to the current prefs object.
                    if (mudouPrefs || aoConfirmar === Composer.Empty) {
                        // The chosen format is written to prefs and to formatoState before the
                        // next route is worked out, because situacao reads formatoState and prefs
                        // to decide where to go.
                        aoConfirmar = { formato: Formato ->
                            prefs.formato = formato
                            setFormato(formatoState, formato)
                            setRota(
                                rotaState = rotaState,
                                rota = Fluxo.aposFormato(
                                    situacao(
                                        ehTv = ehTv,
                                        prefs = prefs,
                                        formatoState = formatoState,
                                        listaPerfisState = listaPerfisState,
                                        perfisDaContaState = perfisDaContaState
                                    )
                                )
                            )
                        }
                        composer.updateRememberedValue(aoConfirmar)
                    }
                    composer.endReplaceGroup()
                    // inicial only seeds the picker from the orientation; the format already
                    // stored in prefs is not consulted here, so reopening Formato suggests by
                    // orientation again.
                    TelaFormato(
                        familia = familia,
                        inicial = sugestao,
                        aoContinuar = aoConfirmar as (Formato) -> Unit,
                    )
                    composer.endReplaceGroup()
                }
                Rota.ComoComecar -> {
                    composer.startReplaceGroup(1306820552)
                    sourceInformation(
                        composer,
                        "281@17392L140,282@17566L26,279@17316L291"
                    )
                    composer.startReplaceGroup(1306822833)
                    sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                    // Only perfis and ctx are checked because they are the only captured values
                    // that are not state holders.
                    val mudouPrincipal = composer.changedInstance(perfis) or composer.changedInstance(ctx)
                    var aoCriarPrincipal = composer.rememberedValue()
                    if (mudouPrincipal || aoCriarPrincipal === Composer.Empty) {
                        // The main-profile path needs no form: it creates the profile at once and
                        // lands on Inicio, while the other button only moves to CriePerfil and
                        // from there to the NovoPerfil form.
                        aoCriarPrincipal = {
                            criarPerfilPrincipal(
                                perfis = perfis,
                                ctx = ctx,
                                listaPerfisState = listaPerfisState,
                                rotaState = rotaState
                            )
                        }
                        composer.updateRememberedValue(aoCriarPrincipal)
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1306828287)
                    sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                    var aoCriarPerfil = composer.rememberedValue()
                    // This callback only writes rotaState, so it is built once and kept.
                    if (aoCriarPerfil === Composer.Empty) {
                        // Unlike the main-profile path this writes only the route, so no profile
                        // exists until the NovoPerfil form succeeds.
                        aoCriarPerfil = {
                            setRota(
                                rotaState = rotaState,
                                rota = Rota.CriePerfil
                            )
                        }
                        composer.updateRememberedValue(aoCriarPerfil)
                    }
                    composer.endReplaceGroup()
                    TelaComoComecar(
                        familia = familia,
                        aoCriarPrincipal = aoCriarPrincipal as () -> Unit,
                        aoCriarPerfil = aoCriarPerfil as () -> Unit,
                    )
                    composer.endReplaceGroup()
                }
                Rota.CriePerfil -> {
                    composer.startReplaceGroup(1306830683)
                    sourceInformation(
                        composer,
                        "284@17663L62,284@17639L86"
                    )
                    composer.startReplaceGroup(1306831427)
                    sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                    var aoContinuar = composer.rememberedValue()
                    // Any old error is cleared before opening NovoPerfil, so the form never opens
                    // showing an error from an earlier attempt.
                    if (aoContinuar === Composer.Empty) {
                        // NovoPerfil records CriePerfil as the route to go back to, so the back
                        // action on the form returns here through voltarDeNovoPerfil.
                        aoContinuar = {
                            setErroPerfil(
                                erroPerfilState = erroPerfilState,
                                erro = null
                            )
                            setRota(
                                rotaState = rotaState,
                                rota = Rota.NovoPerfil(Rota.CriePerfil)
                            )
                        }
                        composer.updateRememberedValue(aoContinuar)
                    }
                    composer.endReplaceGroup()
                    TelaCriePerfil(
                        familia = familia,
                        aoContinuar = aoContinuar as () -> Unit,
                    )
                    composer.endReplaceGroup()
                }
                is Rota.NovoPerfil -> {
                    composer.startReplaceGroup(1306834980)
                    sourceInformation(
                        composer,
                        "287@17889L295,292@18215L41,285@17760L511"
                    )
                    // The form error is read in composition, so a message written by
                    // criarPerfilNovo on failure redraws the form with it while the route stays on
                    // NovoPerfil.
                    val erro = erroPerfil(erroPerfilState)
                    // The avatar suggestion is based on the icons already in use, recomputed each
                    // pass from the current list.
                    val sugestao = Avatares.sugestao(
                        listaPerfis(listaPerfisState).map { perfil: PerfilLocal ->
                            perfil.icone
                        }
                    )
                    composer.startReplaceGroup(1306838892)
                    sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                    // perfis and ctx are the plain objects criarPerfilNovo needs; a new instance
                    // of either rebuilds the callback, so it does not keep calling into a replaced
                    // perfis.
                    val mudouCriar = composer.changedInstance(perfis) or composer.changedInstance(ctx)
                    var aoContinuar = composer.rememberedValue()
                    if (mudouCriar || aoContinuar === Composer.Empty) {
                        // The form supplies a name and an icon index; if perfis.criar throws, its
                        // message becomes the form error inside criarPerfilNovo.
                        aoContinuar = { nome: String, icone: Int ->
                            criarPerfilNovo(
                                perfis = perfis,
                                ctx = ctx,
                                listaPerfisState = listaPerfisState,
                                erroPerfilState = erroPerfilState,
                                rotaState = rotaState,
                                nome = nome,
                                icone = icone
                            )
                        }
                        composer.updateRememberedValue(aoContinuar)
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1306849070)
                    sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                    // The back callback captures r, so it is rebuilt whenever a different
                    // NovoPerfil route arrives; otherwise it would return to a stale voltaPara.
                    val mudouRota = composer.changedInstance(r)
                    var aoVoltar = composer.rememberedValue()
                    if (mudouRota || aoVoltar === Composer.Empty) {
                        // voltarDeNovoPerfil gets the r captured here, whose voltaPara is the
                        // route stored when this NovoPerfil route was made.
                        aoVoltar = {
                            voltarDeNovoPerfil(
                                r = r,
                                erroPerfilState = erroPerfilState,
                                rotaState = rotaState
                            )
                        }
                        composer.updateRememberedValue(aoVoltar)
                    }
                    composer.endReplaceGroup()
                    // erro and sugestao are plain values read on this pass, so the form redraws
                    // whenever erroPerfilState or listaPerfisState changes.
                    TelaNovoPerfil(
                        familia = familia,
                        erro = erro,
                        sugestao = sugestao,
                        aoContinuar = aoContinuar as (String, Int) -> Unit,
                        aoVoltar = aoVoltar as () -> Unit,
                    )
                    composer.endReplaceGroup()
                }
                Rota.Perfis -> {
                    composer.startReplaceGroup(1306852303)
                    sourceInformation(
                        composer,
                        "294@18347L70,294@18419L466,294@18299L586"
                    )
                    composer.startReplaceGroup(1306853323)
                    sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                    // perfis is the only plain object the selection callback captures, so only a
                    // new perfis rebuilds it; the two holders it writes keep their identity.
                    val mudouPerfis = composer.changedInstance(perfis)
                    var aoEscolher = composer.rememberedValue()
                    if (mudouPerfis || aoEscolher === Composer.Empty) {
                        // The chosen profile is selected and the start-screen profile picker is
                        // closed before the route moves to Inicio.
                        aoEscolher = { item: PerfilLocal ->
                            perfis.escolher(item.id)
                            setPerfisDoInicio(
                                perfisDoInicioState = perfisDoInicioState,
                                aberto = false
                            )
                            setRota(
                                rotaState = rotaState,
                                rota = Rota.Inicio
                            )
                        }
                        composer.updateRememberedValue(aoEscolher)
                    }
                    composer.endReplaceGroup()
                    // PerfisComPresenca receives the selection callback and a content lambda; the
                    // lambda takes ocupados and escolher from it and passes them to a
                    // ConteudoPerfis built from the current holders on every call.
                    PerfisComPresenca(
                        familia,
                        presenca,
                        aoEscolher as (PerfilLocal) -> Unit,
                        { ocupados, escolher ->
                            ConteudoPerfis(
                                perfis,
                                familia,
                                listaPerfisState,
                                perfisDoInicioState,
                                rotaState,
                                erroPerfilState
                            ).invoke(ocupados, escolher)
                        },
                    )
                    composer.endReplaceGroup()
                }
                is Rota.EditarPerfil -> {
                    composer.startReplaceGroup(1858354765)
                    sourceInformation(
                        composer,
                        ""
                    )
                    // The profile is looked up by id on every pass; if it was removed, the lookup
                    // gives null and the route is corrected instead of editing a missing profile.
                    val perfil = listaPerfis(
                        listaPerfisState = listaPerfisState
                    ).firstOrNull {
                        // Matching is by id only, so after a reload an entry whose name or icon
                        // changed is still found and the screen gets its new values.
                        it.id == r.id
                    }
                    if (perfil == null) {
                        composer.startReplaceGroup(1306878413)
                        sourceInformation(
                            composer,
                            "305@19150L22,305@19132L40"
                        )
                        composer.startReplaceGroup(1306878971)
                        sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                        // The correcting effect captures only rotaState, so it is built once.
                        var corrigirRota = composer.rememberedValue()
                        if (corrigirRota === Composer.Empty) {
                            // The effect object is created once and reused for every pass that
                            // lands on a missing profile; when it runs is decided by
                            // LaunchedEffect and its key below.
                            corrigirRota = RedirecionarParaPerfis(rotaState)
                            composer.updateRememberedValue(corrigirRota)
                        }
                        composer.endReplaceGroup()
                        // The effect is keyed on r, so it runs once per EditarPerfil route whose
                        // profile is missing, not on every pass.
                        LaunchedEffect(
                            r,
                            corrigirRota as suspend CoroutineScope.() -> Unit,
                        )
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(1306881335)
                        sourceInformation(
                            composer,
                            "308@19287L318,314@19748L329,319@20112L41,306@19194L978"
                        )
                        // The edit error is read in composition, so a failed save redraws the edit
                        // screen with the message while the route stays on EditarPerfil.
                        val erro = erroPerfil(
                            erroPerfilState = erroPerfilState
                        )
                        composer.startReplaceGroup(1306883651)
                        sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                        // Both edit callbacks depend on perfil, so after the list is reloaded with
                        // an updated entry they are rebuilt and act on the current data.
                        val mudouSalvar = composer.changedInstance(perfis) or composer.changed(perfil) or
                            composer.changedInstance(ctx)
                        var aoSalvar = composer.rememberedValue()
                        if (mudouSalvar || aoSalvar === Composer.Empty) {
                            // The save callback passes the perfil it captured; because perfil is
                            // one of the change checks, that is the entry found on the latest
                            // pass, not an older copy.
                            aoSalvar = { nome: String, icone: Int ->
                                editarPerfilSalvo(
                                    perfis = perfis,
                                    perfil = perfil,
                                    ctx = ctx,
                                    listaPerfisState = listaPerfisState,
                                    erroPerfilState = erroPerfilState,
                                    rotaState = rotaState,
                                    nome = nome,
                                    icone = icone
                                )
                            }
                            composer.updateRememberedValue(aoSalvar)
                        }
                        composer.endReplaceGroup()
                        composer.startReplaceGroup(1306898414)
                        sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                        val mudouApagar = composer.changedInstance(perfis) or composer.changed(perfil) or
                            composer.changedInstance(ctx)
                        var aoApagarPerfil = composer.rememberedValue()
                        if (mudouApagar || aoApagarPerfil === Composer.Empty) {
                            // Removal starts as soon as this callback is called; this block adds
                            // no confirmation step before it.
                            aoApagarPerfil = {
                                removerPerfil(
                                    perfis = perfis,
                                    perfil = perfil,
                                    ctx = ctx,
                                    listaPerfisState = listaPerfisState,
                                    erroPerfilState = erroPerfilState,
                                    perfisDoInicioState = perfisDoInicioState,
                                    rotaState = rotaState
                                )
                            }
                            composer.updateRememberedValue(aoApagarPerfil)
                        }
                        composer.endReplaceGroup()
                        composer.startReplaceGroup(1306909774)
                        sourceInformation(composer, "CC(remember):AppV2.kt#9igjgp")
                        var aoVoltar = composer.rememberedValue()
                        if (aoVoltar === Composer.Empty) {
                            // Going back clears any edit error first, so the list screen and any
                            // later edit start without an old message.
                            aoVoltar = {
                                setErroPerfil(
                                    erroPerfilState = erroPerfilState,
                                    erro = null
                                )
                                setRota(
                                    rotaState = rotaState,
                                    rota = Rota.Perfis
                                )
                            }
                            composer.updateRememberedValue(aoVoltar)
                        }
                        composer.endReplaceGroup()
                        // perfil is non-null here because the null case took the other branch, so
                        // the edit screen receives an entry that exists in the current list.
                        TelaEditarPerfil(
                            familia = familia,
                            perfil = perfil,
                            erro = erro,
                            aoSalvar = aoSalvar as (String, Int) -> Unit,
                            aoApagarPerfil = aoApagarPerfil as () -> Unit,
                            aoVoltar = aoVoltar as () -> Unit,
                        )
                        composer.endReplaceGroup()
                    }
                    // Closes the outer EditarPerfil group after whichever inner group ran, so both
                    // branches leave the same nesting.
                    composer.endReplaceGroup()
                }
                // Inicio draws nothing in this block; the group is still opened and closed so
                // group keys stay aligned across routes.
                Rota.Inicio -> {
                    composer.startReplaceGroup(1306913001)
                    composer.endReplaceGroup()
                }
                else -> {
                    // The group is opened and closed before the throw, keeping starts and ends
                    // matched on this path as on every other.
                    composer.startReplaceGroup(1306745797)
                    composer.endReplaceGroup()
                    // Any route not listed above ends composition with an exception rather than
                    // drawing nothing.
                    throw NoWhenBranchMatchedException()
                }
            }
            // Closes the trace section opened at the top; tracing is checked again here instead of
            // reusing the earlier result.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps every remembered callback and child group from the last pass; nothing
            // below runs again until an input or a read state changes.
            composer.skipToGroupEnd()
        }
    }

    /**
     * The profile operations the callbacks call. They take every holder as a parameter and keep no
     * state, so the same function serves any instance of the class.
     */
    companion object {
        /**
         * Creates the first profile with the localised main-profile name and icon 0, then
         * refreshes the list, asks for a sync and goes to Inicio. No failure handling here: an
         * exception from criar propagates to the caller.
         */
        @JvmStatic
        private fun criarPerfilPrincipal(
            perfis: Perfis,
            ctx: Context,
            listaPerfisState: MutableState<List<PerfilLocal>>,
            rotaState: MutableState<Rota>,
        ) {
            // The value returned by criar is not used; the new profile reaches the state only
            // through the listar reload below.
            perfis.criar(
                ctx.getString(R.string.perfil_principal),
                0
            )
            // The list is reloaded from perfis rather than appended, so the state always matches
            // what perfis stores.
            setListaPerfis(
                listaPerfisState,
                perfis.listar()
            )
            // Sync is requested after the new list is in state, with null as the second argument,
            // the same call made after every profile change below.
            Sincronia.pedir(ctx, null)
            // Moves straight to Inicio, skipping the Perfis list that the form-based creation path
            // goes to.
            setRota(
                rotaState = rotaState,
                rota = Rota.Inicio
            )
        }

        /**
         * Creates a profile from the form. On failure the exception message becomes the shown
         * error and the route stays on the form, so the user can correct the input; on success the
         * error is cleared and the route goes to Perfis.
         */
        @JvmStatic
        private fun criarPerfilNovo(
            perfis: Perfis,
            ctx: Context,
            listaPerfisState: MutableState<List<PerfilLocal>>,
            erroPerfilState: MutableState<String?>,
            rotaState: MutableState<Rota>,
            nome: String,
            icone: Int,
        ) {
            // Only criar is guarded; failures in listar or the later steps inside onSuccess are
            // not caught here.
            runCatching {
                perfis.criar(
                    nome,
                    icone
                )
            }.onSuccess {
                // The list is reloaded before the route changes, so Perfis opens with the new
                // profile already in listaPerfisState.
                setListaPerfis(
                    listaPerfisState,
                    perfis.listar()
                )
                Sincronia.pedir(ctx, null)
                setErroPerfil(
                    erroPerfilState = erroPerfilState,
                    erro = null
                )
                // Success moves to Perfis rather than to the form's voltaPara; the stored back
                // target is used only when the user backs out.
                setRota(
                    rotaState = rotaState,
                    rota = Rota.Perfis
                )
            }.onFailure { e ->
                setErroPerfil(
                    erroPerfilState = erroPerfilState,
                    erro = e.message
                )
            }
        }

        /**
         * Clears any form error and returns to the route stored in the NovoPerfil route.
         */
        @JvmStatic
        private fun voltarDeNovoPerfil(
            r: Rota.NovoPerfil,
            erroPerfilState: MutableState<String?>,
            rotaState: MutableState<Rota>,
        ) {
            // The error is cleared before navigating, so the route named by r.voltaPara opens
            // without the form's message.
            setErroPerfil(
                erroPerfilState = erroPerfilState,
                erro = null
            )
            setRota(
                rotaState = rotaState,
                rota = r.voltaPara
            )
        }

        /**
         * Saves name and icon for the profile's id. Same rules as creation: the error message is
         * shown and the route kept on failure, and the list is reloaded and the route moves to
         * Perfis on success.
         */
        @JvmStatic
        private fun editarPerfilSalvo(
            perfis: Perfis,
            perfil: PerfilLocal,
            ctx: Context,
            listaPerfisState: MutableState<List<PerfilLocal>>,
            erroPerfilState: MutableState<String?>,
            rotaState: MutableState<Rota>,
            nome: String,
            icone: Int,
        ) {
            // editar gets the id of the profile captured by the callback, so a changed name or
            // icon is saved under the same id.
            runCatching {
                perfis.editar(
                    perfil.id,
                    nome,
                    icone
                )
            }.onSuccess {
                // Same order as creation: reload, sync request, clear the error, then move to
                // Perfis, so the list already shows the edit when it opens.
                setListaPerfis(
                    listaPerfisState,
                    perfis.listar()
                )
                Sincronia.pedir(ctx, null)
                setErroPerfil(
                    erroPerfilState = erroPerfilState,
                    erro = null
                )
                setRota(
                    rotaState = rotaState,
                    rota = Rota.Perfis
                )
            }.onFailure { e ->
                setErroPerfil(
                    erroPerfilState = erroPerfilState,
                    erro = e.message
                )
            }
        }

        /**
         * Removes the profile and its local data, asks for a sync, then reloads the list. Unlike
         * creation and editing, nothing here is wrapped in runCatching, so a failure propagates.
         */
        @JvmStatic
        private fun removerPerfil(
            perfis: Perfis,
            perfil: PerfilLocal,
            ctx: Context,
            listaPerfisState: MutableState<List<PerfilLocal>>,
            erroPerfilState: MutableState<String?>,
            perfisDoInicioState: MutableState<Boolean>,
            rotaState: MutableState<Rota>,
        ) {
            // The profile is removed before its data is deleted, so perfis no longer lists the id
            // while DadosDoPerfil.apagar runs.
            perfis.remover(perfil.id)
            // The local data is deleted with the same id right after removal; if this throws, the
            // profile is already gone from perfis but the list state and route are left unchanged.
            DadosDoPerfil.apagar(
                ctx,
                perfil.id
            )
            Sincronia.pedir(ctx, null)
            // Reloading after the data deletion and the sync request means the list state shows
            // perfis as it is after the removal.
            setListaPerfis(
                listaPerfisState,
                perfis.listar()
            )
            // The error is cleared before the next route is chosen, so either destination opens
            // without a stale message.
            setErroPerfil(
                erroPerfilState = erroPerfilState,
                erro = null
            )
            // The emptiness check reads the list just reloaded, so it reflects the removal.
            val proxima: Rota = if (listaPerfis(
                    listaPerfisState = listaPerfisState
                ).isEmpty()
            ) {
                // With no profiles left the start-screen picker flag is reset and the flow returns
                // to ComoComecar to create one; otherwise it goes back to the profile list.
                setPerfisDoInicio(
                    perfisDoInicioState,
                    false
                )
                Rota.ComoComecar
            } else {
                Rota.Perfis
            }
            // Example: removing one of two profiles leaves one, so the route becomes Perfis;
            // removing the last leaves an empty list and the route becomes ComoComecar.
            setRota(
                rotaState = rotaState,
                rota = proxima
            )
        }
    }
}

// Os estados de AppV2 lidos e gravados pelas rotas acima.
private fun lerRota(rotaState: MutableState<Rota>): Rota = rotaState.value
/**
 * Writing rotaState is what switches screens: the next pass of the route block reads the new value
 * through lerRota and opens the matching group.
 */
private fun setRota(rotaState: MutableState<Rota>, rota: Rota) { rotaState.value = rota }
private fun erroConectar(erroConectarState: MutableState<String?>): String? = erroConectarState.value
/**
 * The retry counter lives in a MutableIntState and is read and written through intValue, which
 * avoids boxing the Int.
 */
private fun lerTentativa(tentativaState: MutableIntState): Int = tentativaState.intValue
private fun setTentativa(tentativaState: MutableIntState, tentativa: Int) { tentativaState.intValue = tentativa }
/**
 * Only non-null formats are written here, though the holder itself also accepts null.
 */
private fun setFormato(formatoState: MutableState<Formato?>, formato: Formato) { formatoState.value = formato }
private fun erroPerfil(erroPerfilState: MutableState<String?>): String? = erroPerfilState.value
/**
 * null clears the shown profile error; any string replaces it.
 */
private fun setErroPerfil(erroPerfilState: MutableState<String?>, erro: String?) { erroPerfilState.value = erro }
private fun listaPerfis(listaPerfisState: MutableState<List<PerfilLocal>>): List<PerfilLocal> = listaPerfisState.value
/**
 * Replaces the whole list; callers pass a fresh listar result rather than editing the old list in
 * place.
 */
private fun setListaPerfis(listaPerfisState: MutableState<List<PerfilLocal>>, lista: List<PerfilLocal>) {
    listaPerfisState.value = lista
}
private fun setPerfisDoInicio(perfisDoInicioState: MutableState<Boolean>, aberto: Boolean) {
    perfisDoInicioState.value = aberto
}

/** A mesma situação que AppV2 monta, lida dos estados. */
private fun situacao(
    ehTv: Boolean,
    prefs: PrefsApp,
    formatoState: MutableState<Formato?>,
    listaPerfisState: MutableState<List<PerfilLocal>>,
    perfisDaContaState: MutableState<Boolean>,
) = Situacao(ehTv, formatoState.value, listaPerfisState.value.size, prefs.conta != null, perfisDaContaState.value)

/** Sai da conta e volta pra Entrar, como o `sair` de AppV2. */
private fun sair(
    ctx: Context,
    prefs: PrefsApp,
    slugFixo: String?,
    estados: SaveableStateHolder,
    reconectandoState: MutableState<Boolean>,
    cargaState: MutableState<Job?>,
    pendenteState: MutableState<Pendente?>,
    erroConectarState: MutableState<String?>,
    logoMarcaState: MutableState<String?>,
    rotaState: MutableState<Rota>,
) {
    // Logout runs in a fixed order: Sincronia is told first, then reconnect and load are halted,
    // then account, cache and login are cleared, and the route changes last.
    Sincronia.sair(ctx)
    reconectandoState.value = false
    // The current load job, if any, is cancelled and the holder set to null, so later code sees no
    // load in progress.
    cargaState.value?.cancel()
    cargaState.value = null
    // The account and the cache are cleared together under travaCache, so code that holds the same
    // lock sees both cleared or neither.
    synchronized(travaCache) {
        prefs.conta = null
        Cache.clear()
    }
    // The stored login is cleared through Store after the lock is released, outside the
    // synchronized block.
    Store.limparLogin(ctx)
    // The pending state and the connection error are reset so the sign-in screen opens without
    // leftovers from this account.
    pendenteState.value = null
    erroConectarState.value = null
    // LogoMarca.aoSair picks the logo to keep from the stored one and whether a fixed slug exists;
    // it is written to both prefs and logoMarcaState so the two agree.
    val logo = LogoMarca.aoSair(prefs.logoMarca, slugFixo != null)
    prefs.logoMarca = logo
    logoMarcaState.value = logo
    // Removing the state saved under ESTADO_ENTRAR means the Entrar provider starts without
    // restored values the next time it is composed.
    estados.removeState(ESTADO_ENTRAR)
    // The route changes last, after every holder is reset, so Entrar composes against the cleared
    // values.
    rotaState.value = Rota.Entrar
}
