package com.brirotor.iptv.painel

/**
 * O fio dessa função: quando aparece, por quanto tempo, quem entra depois de quem, e o
 * que acontece quando a rede não responde. Os prazos correm no relógio monotônico `mono`.
 */
class ControleAvisos(
    private val fonte: FonteAvisos,
    private val memoria: MemoriaAvisos,
    private val eventos: FilaEventos,
    val slug: String,
    val mac: String,
    private val mono: () -> Long,
) {
    private class NaFila(val aviso: AvisoPainel, val fimMono: Long?)   // null: não tem até

    private var fila = listOf<NaFila>()
    private var atual: NaFila? = null
    private var horaPainel: Long? = null    // agoraMs da última resposta boa
    private var monoDaBusca: Long = 0       // o mono de quando mediu lá de cima
    private var reenviando = false          // a fila não anda duas vezes ao mesmo tempo

    // Só vira true quando o painel respondeu OK ao evento do aviso na tela. Sem isso, o
    // aviso na tela que o painel deixou de mandar sai da tela na próxima busca.
    private var vistoConfirmado: Boolean = false

    // Avisos já mostrados nesta abertura: não voltam na mesma abertura. Zera em
    // novaAbertura().
    private val mostradosNaSessao = HashSet<Int>()

    val pendentes: List<AvisoPainel>
        get() = fila.map { it.aviso }

    val naTela: AvisoPainel?
        get() = atual?.aviso

    /** Até quando dura o aviso, no relógio mono; null se não tem fim. */
    private fun fim(a: AvisoPainel, agoraPainel: Long, m: Long): Long? =
        if (a.ateMs > 0) m + (a.ateMs - agoraPainel) else null

    /** Hora do painel agora, ou null se ainda não houve resposta boa. */
    fun horaDoPainel(): Long? {
        val h = horaPainel ?: return null
        // Example: the good response said agoraMs=1,000,000 and mono has advanced 5,000 since
        // then, so the panel clock now reads 1,005,000.
        return h + (mono() - monoDaBusca)
    }

    suspend fun config() = fonte.config(slug)

    /** Consulta o painel e troca a fila toda de uma vez. */
    suspend fun buscar(consulta: ConsultaAvisos): Busca {
        when (val r = fonte.avisos(slug, consulta)) {
            ResultadoAvisos.Repetir -> {
                // Rede fora não apaga a fila antiga: só os avisos vencidos saem dela.
                tirarVencidos()
                return Busca.FALHOU
            }
            ResultadoAvisos.Parar -> {
                // O painel mandou parar: nada de avisos.
                semAvisos()
                return Busca.PARADA
            }
            is ResultadoAvisos.Lista -> {
                val painel = r.resposta
                // Contrato mais novo que o conhecido: some com tudo em vez de interpretar
                // o que não foi combinado.
                if (painel.contrato > 1) {
                    semAvisos()
                    return Busca.BOA
                }
                // Primeiro o relógio: é a bússola das horas dali pra frente.
                val m = mono()
                horaPainel = painel.agoraMs
                monoDaBusca = m

                // O atual continua se o painel ainda manda ele, com o fim novo. Se não manda,
                // sai da tela quando for SEMPRE ou quando o visto ainda não foi confirmado.
                atual?.let { meu ->
                    val agora = painel.avisos.firstOrNull { it.id == meu.aviso.id }
                    // If the panel still sends the current notice, it keeps the object shown on
                    // screen and only the end time comes from the new copy.
                    atual =
                        if (agora != null) NaFila(meu.aviso, fim(agora, painel.agoraMs, m))
                        else if (meu.aviso.frequencia == FrequenciaAviso.SEMPRE || !vistoConfirmado)
                            null
                        else meu
                }

                // Fila, pela seleção dos próprios avisos, sem o que já está na tela.
                fila =
                    SelecaoAvisos.paraMostrar(painel.avisos, painel.agoraMs, memoria,
                        mostradosNaSessao)
                        .filter { it.id != atual?.aviso?.id }
                        .map { NaFila(it, fim(it, painel.agoraMs, m)) }
                return Busca.BOA
            }
        }
    }

    fun semAvisos() {
        fila = emptyList()
        atual = null
    }

    private fun tirarVencidos() {
        val t = mono()
        // Entries with no end (null) never expire here.
        fila = fila.filter { it.fimMono == null || it.fimMono > t }
    }

    /** O próximo da fila, sem tirá-lo dela — só se não houver um na tela. */
    fun espiar(): AvisoPainel? {
        if (atual != null) return null
        tirarVencidos()
        return fila.firstOrNull()?.aviso
    }

    /** O próximo da fila entra na tela e na conta, sem pensar duas vezes. */
    fun proximo(): AvisoPainel? {
        if (atual != null) return null
        tirarVencidos()
        val prox = fila.firstOrNull() ?: return null
        fila = fila.drop(1)
        atual = prox
        vistoConfirmado = false
        // Marca já na sessão: o proprio sorteio da fila, se entrar de novo na mesma
        // abertura, corta quem ja foi mostrado (mesmo que ninguém feche a tela).
        mostradosNaSessao.add(prox.aviso.id)
        val hora = horaDoPainel()
        // Without a good response yet there is no panel clock, so memoria is not marked; the
        // session still holds the id.
        if (hora != null) memoria.marcar(prox.aviso, hora)
        return prox.aviso
    }

    fun fechar() {
        atual = null
    }

    /** Quanto falta pro aviso na tela acabar; null se não tem fim. */
    fun restanteNaTela(): Long? {
        val fimMono = atual?.fimMono ?: return null
        // Once the deadline has passed, this returns 0 instead of a negative number.
        return (fimMono - mono()).coerceAtLeast(0)
    }

    /** O tempo do aviso na tela acabou: ele sai da tela, na hora. */
    fun venceuNaTela(): Boolean {
        val fimMono = atual?.fimMono ?: return false
        if (mono() < fimMono) return false
        atual = null
        return true
    }

    /** Manda o evento do aviso; se for pra repetir, guarda pra reenviar depois. */
    suspend fun contar(id: Int, evento: EventoAviso) {
        val quando = horaDoPainel()
        when (fonte.evento(slug, id, mac, evento, quando)) {
            // OK only confirms the view if the id is still the one on screen; a late reply for a
            // notice already closed changes nothing.
            RetornoEvento.OK -> if (atual?.aviso?.id == id) vistoConfirmado = true
            // quando travels with the stored event, so a later resend reports the original time
            // and not the time of the resend.
            RetornoEvento.REPETIR -> eventos.guardar(EventoGuardado(slug, id, evento, quando))
            RetornoEvento.DESCARTAR -> Unit
        }
    }

    /** Nova abertura: os avisos já mostrados podem voltar. */
    fun novaAbertura() = mostradosNaSessao.clear()

    /**
     * Manda os eventos guardados, de um em um, e para no primeiro que pedir pra repetir.
     * Cada evento só sai da fila depois de enviado; os velhos demais saem sem envio.
     */
    suspend fun reenviar() {
        // A second call while the first is suspended inside fonte.evento returns at once, so the
        // same event is never sent twice in parallel.
        if (reenviando) return
        reenviando = true
        try {
            val agora = horaDoPainel()
            for (e in eventos.listar()) {
                // Without a panel clock (agora null) or an event time (e.quando null), the age
                // can't be measured, so the event is still sent. One older than EVENTO_VALE_MS (48
                // h = 172,800,000 ms) is removed without being sent.
                val velho = agora != null && e.quando != null && agora - e.quando > EVENTO_VALE_MS
                // On REPETIR the loop stops before tirar, so this event and every later one stay
                // queued in order for the next call.
                if (!velho && fonte.evento(e.slug, e.id, mac, e.evento, e.quando)
                    == RetornoEvento.REPETIR
                ) break
                eventos.tirar(e)
            }
        } finally {
            // The finally block releases the flag even if the send throws; otherwise reenviar
            // would never run again.
            reenviando = false
        }
    }

    companion object {
        /** Idade máxima de um evento guardado pra ainda ser reenviado. */
        const val EVENTO_VALE_MS = 48L * 60 * 60 * 1000
    }
}
