package com.brirotor.iptv.renovacao

import com.brirotor.iptv.dados.EstadoConta
import com.brirotor.iptv.dados.InfoConta
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Máquina de estados da renovação por PIX. Só fala com a [FonteRenovacao] e
 * com a leitura da lista do provedor (para saber se a lista já recebeu os dias
 * certos).
 *
 * O que ele orquestra: pedir os planos → gerar o PIX → mostrar → acompanhar o
 * status até pagar ou expirar. Quando o status diz que pagou, confere a lista;
 * se a validade nova ainda não veio, entra em [Passo.Liberando] e segue
 * conferindo até ela vir, e então mostra [Passo.Renovada].
 *
 * Regra de ouro: a prova de que renovou é a validade da LISTA, nunca
 * `status == paid`.
 */
class MotorRenovacao(
    private val fonte: FonteRenovacao,
    private val pedido: PedidoRenovacao,
    antes: InfoConta?,
    /** Confere a lista do provedor. */
    private val conferirLista: suspend () -> EstadoConta,
    private val escopo: CoroutineScope,
    /** Roda na TV; muda como o PIX é pago. */
    private val tv: Boolean,
    private val agora: () -> Long = { System.currentTimeMillis() },
    private val mono: () -> Long = { System.nanoTime() / 1_000_000 },
    private val novoOp: () -> String = { UUID.randomUUID().toString() },
    /** Intervalo entre consultas de status. */
    private val esperaStatusMs: Long = 4_000L,
    /** Intervalo entre conferências da lista após o pagamento. */
    private val esperaListaMs: Long = 20_000L,
) {
    private val _passo = MutableStateFlow<Passo>(Passo.Abrindo)
    val passo: StateFlow<Passo> = _passo.asStateFlow()

    /** Leitura da conta antes do pagamento; lida no abrir se não veio pronta. */
    private var leituraAntes: InfoConta? = antes

    private var planos: Planos? = null
    /** O PIX vivo de cada plano, guardado para trocar de aba sem gerar de novo. */
    private val pixDoPlano = HashMap<String, PixGerado>()

    /** Id de operação por plano+CPF, reaproveitado enquanto a resposta é incerta. */
    private val opPendente = HashMap<String, String>()

    /** Quem está sendo consultado agora e o PIX dele; some quando acaba. */
    private var emVigia: Pair<PlanoApp, PixGerado>? = null
    private var vigia: Job? = null
    private var acao: Job? = null

    /** Abre o checkout: lê a conta se preciso e pede os planos, em segundo plano. */
    fun abrir() {
        // Any previous watcher or action is cancelled so it cannot overwrite the new Abrindo
        // state.
        parar()
        _passo.value = Passo.Abrindo
        acao = escopo.launch {
            if (leituraAntes == null) {
                // Only Ok and Vencida carry account info; any other state leaves the earlier
                // reading null.
                leituraAntes = when (val e = conferirLista()) {
                    is EstadoConta.Ok -> e.info
                    is EstadoConta.Vencida -> e.info
                    else -> null
                }
            }
            _passo.value = when (val r = fonte.planos(pedido)) {
                is Resposta.Ok -> {
                    planos = r.v
                    // Prefers the plan marked as current; an empty plan list leads to the no-plans
                    // message.
                    val ap = r.v.planos.firstOrNull { it.atual } ?: r.v.planos.firstOrNull()
                    if (ap == null) Passo.SemPlanos(SEM_PLANOS) else Passo.Escolher(r.v, ap.id)
                }
                is Resposta.Nao -> Passo.SemPlanos("Não conseguimos abrir os planos desta lista agora. A revenda renova para você pelo WhatsApp.")
                Resposta.SemConexao -> Passo.SemPlanos("Sem conexão com o servidor. Tente de novo.")
            }
        }
    }

    /** Clicar numa aba: marca o plano escolhido, se não estiver gerando. */
    fun escolher(id: String) {
        val a = _passo.value as? Passo.Escolher ?: return
        if (a.gerando) return
        // Changing tabs clears the old message from the previous plan.
        _passo.value = a.copy(escolhido = id, recado = null)
    }

    /** Gerar o PIX do plano escolhido (ou o que estiver em tela). */
    fun gerar(cpf: String? = null) {
        // While an action is running, a second tap is ignored so two PIX requests are never in
        // flight at once.
        if (acao?.isActive == true) return
        val p = planos ?: return
        val plano = when (val a = _passo.value) {
            is Passo.Escolher -> p.planos.firstOrNull { it.id == a.escolhido }
            is Passo.Cpf -> a.plano
            is Passo.Venceu -> a.plano
            else -> null
        } ?: return

        // Página de renovação: o pagamento não roda aqui.
        val como = RegrasPix.comoPagar(plano, p, tv)
        if (como == ComoPagar.PAGINA_RENOVACAO) {
            // With no renewal page in the plans, the user is sent to the no-plans message instead.
            _passo.value = p.pagina?.let { Passo.Pagina(p, plano, it, null) }
                ?: Passo.SemPlanos("Não conseguimos abrir os planos desta lista agora. A revenda renova para você pelo WhatsApp.")
            return
        }
        // Um PIX já gerado para o plano é mostrado de novo, em vez de gerar outro.
        pixDoPlano[plano.id]?.let { if (_passo.value !is Passo.Venceu) { mostrar(plano, it); return } }

        if (como == ComoPagar.CPF_ANTES && cpf == null) {
            _passo.value = Passo.Cpf(p, plano)
            return
        }
        // The earlier check returned when cpf was null under CPF_ANTES, so cpf is non-null here.
        if (como == ComoPagar.CPF_ANTES && !RegrasPix.cpfValido(cpf!!)) {
            _passo.value = Passo.Cpf(p, plano, "CPF inválido. Confira os 11 números.")
            return
        }
        gerarPix(plano, cpf)
    }

    private fun gerarPix(plano: PlanoApp, cpf: String?) {
        val p = planos ?: return
        // Only the choice and CPF screens show a "generating" flag; other steps are kept
        // unchanged.
        _passo.value = when (val a = _passo.value) {
            is Passo.Escolher -> a.copy(gerando = true, recado = null)
            is Passo.Cpf -> a.copy(gerando = true, erro = null)
            else -> a
        }
        val chaveOp = plano.id + "|" + (cpf ?: "")
        // The same plan+CPF key reuses the operation id until an answer arrives, so a retry after
        // a lost connection asks for the same PIX instead of creating a second one.
        val op = opPendente.getOrPut(chaveOp) { novoOp() }
        acao = escopo.launch {
            var r = fonte.pix(pedido, p.token, plano.id, op, cpf)
            // An expired token is renewed once by fetching the plans again; if that fails the
            // result is treated as no connection, which keeps the operation id alive.
            if (r is Resposta.Nao && r.motivo == "token_expirado") {
                r = renovarToken()?.let { fonte.pix(pedido, it.token, plano.id, op, cpf) } ?: Resposta.SemConexao
            }
            // Sem conexão a chave segue viva: repetir o mesmo plano+CPF reaproveita o id.
            if (r !is Resposta.SemConexao) opPendente.remove(chaveOp)

            // renovarToken may have replaced planos while the request ran, so the newest plans are
            // used to build the next screen.
            val atual = planos ?: p
            when (val res = r) {
                is Resposta.Ok -> mostrar(plano, res.v.copy(recebidoMono = mono()))
                is Resposta.Nao -> _passo.value = when (res.motivo) {
                    "cpf_invalido" -> Passo.Cpf(atual, plano, "CPF inválido. Confira os 11 números.")
                    // Na TV vai para a página, quando existe.
                    "cpf_obrigatorio" -> if (tv) {
                        atual.pagina?.let { Passo.Pagina(atual, plano, it, null) }
                            ?: Passo.Escolher(atual, plano.id, recado = "Não foi possível gerar o PIX agora. Tente de novo ou fale com a revenda.")
                    } else {
                        Passo.Cpf(atual, plano)
                    }
                    else -> Passo.Escolher(atual, plano.id, recado = "Não foi possível gerar o PIX agora. Tente de novo ou fale com a revenda.")
                }
                // With a CPF given, the CPF screen is shown again so it is not lost.
                Resposta.SemConexao -> _passo.value = if (cpf != null) {
                    Passo.Cpf(atual, plano, "Sem conexão com o servidor. Tente de novo.")
                } else {
                    Passo.Escolher(atual, plano.id, recado = "Sem conexão com o servidor. Tente de novo.")
                }
            }
        }
    }

    /** Mostra o PIX gerado; dispara a vigília do status daquele pagamento. */
    private fun mostrar(plano: PlanoApp, pix: PixGerado) {
        val p = planos ?: return
        val cola = pix.copiaCola
        val pagina = pix.pagina
        // A copy-and-paste code is shown only if it passes the BR Code check; a page without a
        // code is the other accepted form.
        if (cola != null && BrCode.valido(cola)) {
            soEste(plano, pix)
            _passo.value = Passo.Pix(p, plano, pix, RegrasPix.recebedor(pix.beneficiario, cola))
            vigiar(plano, pix)
        } else if (cola == null && pagina != null) {
            soEste(plano, pix)
            _passo.value = Passo.Pagina(p, plano, pagina, pix.id)
            vigiar(plano, pix)
        } else {
            _passo.value = Passo.Escolher(p, plano.id, recado = "Não foi possível gerar o PIX agora. Tente de novo ou fale com a revenda.")
        }
    }

    /** Um PIX por vez: esquece os dos outros planos e as operações pendentes deles. */
    private fun soEste(plano: PlanoApp, pix: PixGerado) {
        pixDoPlano.clear()
        pixDoPlano[plano.id] = pix
        // Pending operation ids of other plans are dropped here, but those of this plan stay,
        // matching the "id|cpf" key built in gerarPix.
        opPendente.keys.removeAll { !it.startsWith(plano.id + "|") }
    }

    /** Consulta o status a cada [esperaStatusMs] e decide o próximo passo. */
    private fun vigiar(plano: PlanoApp, pix: PixGerado) {
        emVigia = plano to pix
        vigia?.cancel()
        vigia = escopo.launch {
            while (true) {
                if (!isActive) break
                // The delay comes before the first query, so the status is first checked
                // esperaStatusMs after the PIX is shown (4 s by default).
                delay(esperaStatusMs)
                // A failed status read (null) skips this round and waits again; only a decisive
                // status ends the loop.
                val s = statusAgora(pix.id) ?: continue
                if (decidir(s, pix.id)) break
            }
        }
    }

    /** Status atual do PIX; renova o token uma vez se ele expirou. */
    private suspend fun statusAgora(checkout: String): StatusPix? {
        val p = planos ?: return null
        val r = run {
            var res = fonte.status(pedido, p.token, checkout)
            if (res is Resposta.Nao && res.motivo == "token_expirado") {
                // Returning null here makes the caller treat the round as a failed read.
                val novo = renovarToken() ?: return null
                res = fonte.status(pedido, novo.token, checkout)
            }
            res
        }
        return (r as? Resposta.Ok)?.v
    }

    /** Devolve true quando a vigília deve parar. */
    private suspend fun decidir(pix: StatusPix, checkout: String): Boolean {
        when (pix.situacao) {
            // Pending or unknown status keeps the watcher running; every other status stops it.
            SituacaoPix.PENDENTE, SituacaoPix.DESCONHECIDA -> return false
            SituacaoPix.EXPIRADO, SituacaoPix.SUBSTITUIDO -> {
                naoVale(checkout)
                return true
            }
            SituacaoPix.ESTORNADO -> {
                naoVale(checkout, devolvido = true)
                return true
            }
            SituacaoPix.PAGO, SituacaoPix.PAGO_SEM_RENOVAR -> aposPagar(pix)
        }
        return true
    }

    /** Pagou: confere a lista na hora; se ainda não renovou, fica em Liberando vigiando a lista. */
    private suspend fun aposPagar(pix: StatusPix) {
        // emVigia is taken and cleared first so a second "paid" status, from the watcher or from
        // jaPaguei, finds nothing to consume; plano and gerado may then be null and are passed on
        // as such.
        val (plano, gerado) = emVigia ?: (null to null)
        emVigia = null
        // Sem renovação automática, quem libera é a revenda.
        val pelaRevenda = pix.situacao == SituacaoPix.PAGO_SEM_RENOVAR ||
            (pix.liberacao ?: planos?.liberacao) == Liberacao.PELA_REVENDA
        val pagoEm = agora()
        // The list is read once right after payment; only if the new expiry is not there yet does
        // the flow fall back to Liberando and keep polling the list, so an already renewed list
        // goes straight to Renovada.
        if (!conferirRenovacao(plano, gerado, pagoEm)) {
            _passo.value = Passo.Liberando(plano, gerado, pelaRevenda, pagoEm, agora())
            vigiarLista(plano, gerado, pagoEm)
        }
    }

    /** Lê a lista; se a validade nova veio, mostra [Passo.Renovada] e devolve true. */
    private suspend fun conferirRenovacao(plano: PlanoApp?, pix: PixGerado?, pagoEm: Long?): Boolean {
        // novaValidade compares the reading before payment with the current one; null means no new
        // expiry yet.
        val nova = Renovou.novaValidade(leituraAntes, conferirLista()) ?: return false
        _passo.value = Passo.Renovada(plano, pix?.valor, pagoEm, nova)
        return true
    }

    /** Confere a lista a cada [esperaListaMs] até a renovação aparecer. */
    private fun vigiarLista(plano: PlanoApp?, pix: PixGerado?, pagoEm: Long) {
        vigia?.cancel()
        vigia = escopo.launch {
            while (isActive) {
                delay(esperaListaMs)
                // Delay first, then check: the first list recheck happens esperaListaMs after
                // Liberando starts (20 s by default).
                if (conferirRenovacao(plano, pix, pagoEm)) return@launch
                (_passo.value as? Passo.Liberando)?.let { _passo.value = it.copy(ultimaConferencia = agora()) }
            }
        }
    }

    /** O PIX expirou, foi trocado ou devolvido: sai da tela dele. */
    private fun naoVale(checkout: String, devolvido: Boolean = false) {
        val (plano, pix) = emVigia ?: (null to null)
        emVigia = null
        // With no plans or no watched plan there is nothing to clear, so the screen is left as it
        // is.
        val p = planos ?: return
        if (plano == null) return
        pixDoPlano.remove(plano.id)
        // The screen changes only if it still shows this same checkout; if the user moved to
        // another plan or screen, it is left alone.
        val olhando = _passo.value.let {
            (it is Passo.Pix && it.pix.id == checkout) || (it is Passo.Pagina && it.checkout == checkout)
        }
        if (olhando) _passo.value = if (devolvido) {
            Passo.SemPlanos("Este pagamento foi devolvido. Fale com a sua revenda.")
        } else {
            Passo.Venceu(p, plano, pix, agora())
        }
    }

    /** O usuário disse "já paguei": confere o pagamento na hora. */
    fun jaPaguei() {
        if (acao?.isActive == true) return
        val a = _passo.value
        val plano: PlanoApp?
        val pix: PixGerado?
        when (a) {
            is Passo.Pix -> {
                plano = a.plano
                pix = a.pix
            }
            is Passo.Pagina -> {
                plano = a.plano
                pix = a.plano?.let { pixDoPlano[it.id] }
            }
            is Passo.Venceu -> {
                plano = a.plano
                pix = a.pix
            }
            else -> return
        }
        // On the page screen the checkout id comes from the screen itself; otherwise from the PIX,
        // and may be null.
        val checkout = if (a is Passo.Pagina) a.checkout else pix?.id
        verificando(true, null)
        acao = escopo.launch {
            // Sem checkout a prova é a própria lista.
            if (checkout == null) {
                if (!conferirRenovacao(plano, pix, agora())) verificando(false, AINDA_NAO)
                return@launch
            }
            val s = statusAgora(checkout)
            if (s == null) {
                verificando(false, SEM_CONEXAO)
                return@launch
            }
            when (s.situacao) {
                SituacaoPix.PAGO, SituacaoPix.PAGO_SEM_RENOVAR -> {
                    // The periodic watcher is cancelled before aposPagar so both do not handle the
                    // same payment.
                    vigia?.cancel()
                    // emVigia is restored from the screen because the watcher may already have
                    // cleared it, and aposPagar reads it.
                    if (plano != null && pix != null) emVigia = plano to pix
                    aposPagar(s)
                }
                else -> verificando(false, AINDA_NAO)
            }
        }
    }

    /** Em Liberando, confere a lista agora em vez de esperar a próxima vez. */
    fun verificarAgora() {
        val a = _passo.value as? Passo.Liberando ?: return
        if (acao?.isActive == true) return
        _passo.value = a.copy(verificando = true)
        acao = escopo.launch {
            // When the list shows renewal, the list watcher is cancelled; otherwise only the check
            // time is updated and the flag turned off.
            if (conferirRenovacao(a.plano, a.pix, a.pagoEm)) {
                vigia?.cancel()
                return@launch
            }
            (_passo.value as? Passo.Liberando)?.let {
                _passo.value = it.copy(ultimaConferencia = agora(), verificando = false)
            }
        }
    }

    /** Volta à escolha de plano, com o plano em tela marcado. */
    fun trocarPlano() {
        val p = planos ?: return
        val plano = when (val a = _passo.value) {
            is Passo.Pix -> a.plano
            is Passo.Pagina -> a.plano
            is Passo.Venceu -> a.plano
            is Passo.Cpf -> a.plano
            else -> return
        }
        // Only the action is cancelled; the status watcher keeps running for a PIX that may still
        // be paid.
        acao?.cancel()
        // A null plan falls back to the first plan, which requires a non-empty list.
        _passo.value = Passo.Escolher(p, plano?.id ?: p.planos.first().id)
    }

    /** Botão voltar: volta à escolha de plano; diz se tratou o toque. */
    fun voltar(): Boolean = when (_passo.value) {
        is Passo.Pix, is Passo.Pagina, is Passo.Venceu, is Passo.Cpf -> { trocarPlano(); true }
        else -> false
    }

    /** Corta a vigília e a ação em curso; o estado fica. */
    fun parar() {
        // Cancels jobs only; passo and the stored PIX stay, so abrir or a later screen can resume
        // from them.
        vigia?.cancel()
        acao?.cancel()
    }

    /** Liga ou desliga o aviso de verificação na tela do PIX, da página ou do vencido. */
    private fun verificando(v: Boolean, recado: String?) {
        _passo.value = when (val a = _passo.value) {
            is Passo.Pix -> a.copy(verificando = v, recado = recado)
            is Passo.Pagina -> a.copy(verificando = v, recado = recado)
            is Passo.Venceu -> a.copy(verificando = v, recado = recado)
            else -> a
        }
    }

    /** Pede os planos de novo para ter um token novo; guarda e devolve os planos. */
    private suspend fun renovarToken(): Planos? {
        // A failed plan fetch leaves the current plans and token unchanged.
        val novo = (fonte.planos(pedido) as? Resposta.Ok)?.v ?: return null
        planos = novo
        return novo
    }

    companion object {
        const val AINDA_NAO = "Ainda não recebemos o pagamento. Se você já pagou, espere uns minutos e aperte de novo."
        const val CPF_RUIM = "CPF inválido. Confira os 11 números."
        const val DEVOLVIDO = "Este pagamento foi devolvido. Fale com a sua revenda."
        const val NAO_GEROU = "Não foi possível gerar o PIX agora. Tente de novo ou fale com a revenda."
        const val SEM_CONEXAO = "Sem conexão com o servidor. Tente de novo."
        const val SEM_PLANOS = "Não conseguimos abrir os planos desta lista agora. A revenda renova para você pelo WhatsApp."
    }
}
