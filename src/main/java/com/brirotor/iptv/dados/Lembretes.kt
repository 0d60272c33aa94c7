package com.brirotor.iptv.dados

import com.brirotor.iptv.conta.Armazem
import com.brirotor.iptv.conta.EspacoPerfil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lembretes de programa agendados pelo usuário — por **perfil**.
 *
 * Estes lembretes são locais (salvos no armazém).
 */
class Lembretes(
    private val a: Armazem,
    perfilId: String,
) {
    private val chave = EspacoPerfil.chave("lembretes", perfilId)
    private val chaveAvisados = EspacoPerfil.chave("lembretes_avisados", perfilId)

    private var memoria: List<Lembrete>? = null

    /**
     * Reads storage once; gravar then keeps the cache in sync. Marks are never cached and are read
     * again each call.
     */
    private fun todos(): List<Lembrete> = memoria ?: ler().also { memoria = it }

    /** Lembretes ainda no futuro, do mais próximo para o mais distante. */
    fun lista(agora: Long): List<Lembrete> = todos()
        .filter { it.inicio > agora }
        .sortedBy { it.inicio }

    fun tem(canalId: String, inicio: Long): Boolean =
        todos().any { it.canalId == canalId && it.inicio == inicio }

    /**
     * Liga ou desliga um lembrete no programa. devolve `true` se o programa ficou
     * com lembrete marcado.
     */
    fun alternar(l: Lembrete, agora: Long): Boolean = alternarComSaidas(l, agora).ligado

    /**
     * [alternar] + o resultado completo: além de como ficou o programa, os
     * lembretes que saíram da lista por causa do teto [MAX].
     */
    fun alternarComSaidas(l: Lembrete, agora: Long): Alternado {
        val mesmo = { x: Lembrete -> x.canalId == l.canalId && x.inicio == l.inicio }
        // Works from future reminders only, so saving also drops any past ones.
        val atuais = lista(agora)
        // Já marcado → desmarca. Senão acrescenta, mantendo só os [MAX] mais próximos.
        val nova = if (atuais.any(mesmo)) {
            atuais.filterNot(mesmo)
        } else {
            (atuais + l).sortedBy { it.inicio }.take(MAX)
        }
        gravar(nova)
        // Nos dois sentidos, a marca de avisado deste programa é tirada.
        desmarcarAvisado(l)
        // Reminders that were present and are missing after the MAX cut. On removal this is always
        // empty, since only the toggled one leaves.
        val saiu = atuais.filterNot(mesmo)
            .filter { x -> nova.none { y -> y.canalId == x.canalId && y.inicio == x.inicio } }
        return Alternado(ligado = nova.any(mesmo), saiu = saiu)
    }

    /** Marca que o alarme deste lembrete já foi emitido — a entrega é ÚNICA. */
    fun marcarAvisado(l: Lembrete, agora: Long) {
        // Só mantém as marcas das últimas 24 h, para a lista não crescer.
        val manter = lerAvisados().filter {
            (it.substringAfterLast('|').toLongOrNull() ?: 0L) > agora - 86_400
        }
        // distinct() keeps a repeat mark from adding a second copy of the same key.
        gravarAvisados((manter + chaveAviso(l)).distinct())
    }

    /**
     * Porteiro ÚNICO da notificação do lembrete: devolve `true` se o aviso
     * precisa sair agora, e já marca como avisado. `false` = já foi emitido.
     */
    fun receberAlarme(l: Lembrete, agora: Long): Boolean {
        // Check then mark is not atomic, so two callers at once could both get true.
        if (avisado(l)) return false
        marcarAvisado(l, agora)
        return true
    }

    fun avisado(l: Lembrete): Boolean = lerAvisados().contains(chaveAviso(l))

    /**
     * Os lembretes que ainda precisam de agendamento de sistema: futuros, ainda
     * não avisados e com o aviso a mais de 30 s de agora.
     */
    fun paraReagendar(agora: Long): List<Lembrete> {
        // os já avisados ficam de FORA: reagendá-los dispararia um alarme morto
        val avisados = lerAvisados().toSet()
        // Skips reminders already alarmed, and any whose alarm time (start minus ANTES_S) is 30 s
        // or less from now. E.g. start 1000, now 840: 880 > 870, kept; at now 850 it is dropped.
        return lista(agora).filter { l ->
            chaveAviso(l) !in avisados && l.inicio - ANTES_S > agora + 30
        }
    }

    /** O lembrete "na janela agora" (avisa logo antes, dura por mais alguns minutos). */
    fun proximo(agora: Long): Lembrete? = todos()
        .filter { agora >= it.inicio - ANTES_S && agora < it.inicio + DEPOIS_S }
        .minByOrNull { it.inicio }

    /**
     * Unlike alternar, leaves the avisado mark in place.
     */
    fun remover(l: Lembrete) = gravar(todos().filterNot { it.canalId == l.canalId && it.inicio == l.inicio })

    /**
     * Any parse error, including a single bad entry, gives an empty list, and the next save
     * overwrites storage.
     */
    private fun ler(): List<Lembrete> = try {
        val arr = JSONArray(a.ler(chave) ?: "[]")
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            Lembrete(
                canalId = o.getString("canal"),
                canalNome = o.optString("nome"),
                titulo = o.optString("titulo"),
                inicio = o.getLong("inicio"),
            )
        }
    } catch (e: Exception) {
        emptyList()
    }

    private fun gravar(l: List<Lembrete>) {
        memoria = l
        val arr = JSONArray()
        for (x in l) {
            arr.put(
                JSONObject()
                    .put("canal", x.canalId).put("nome", x.canalNome)
                    .put("titulo", x.titulo).put("inicio", x.inicio),
            )
        }
        a.gravar(chave, arr.toString())
    }

    /**
     * Canal id and start identify a program; the start sits after the last '|' so marcarAvisado
     * can read it back even if the id holds '|'.
     */
    private fun chaveAviso(l: Lembrete) = "${l.canalId}|${l.inicio}"

    /** Tira a marca de avisado deste lembrete, se houver. */
    private fun desmarcarAvisado(l: Lembrete) {
        val atuais = lerAvisados()
        if (chaveAviso(l) in atuais) gravarAvisados(atuais - chaveAviso(l))
    }

    private fun lerAvisados(): List<String> = try {
        val arr = JSONArray(a.ler(chaveAvisados) ?: "[]")
        (0 until arr.length()).map { i -> arr.getString(i) }
    } catch (e: Exception) {
        emptyList()
    }

    private fun gravarAvisados(l: List<String>) {
        val arr = JSONArray()
        l.forEach { arr.put(it) }
        a.gravar(chaveAvisados, arr.toString())
    }

    /** Resultado de [alternarComSaidas]: como ficou o programa e quem saiu da lista. */
    data class Alternado(val ligado: Boolean, val saiu: List<Lembrete>)

    companion object {
        /** Avisa este tanto antes do início. */
        const val ANTES_S = 120L

        /** E continua na tela por este tanto depois de começar. */
        const val DEPOIS_S = 300L

        /** Número máximo de lembretes guardados. */
        const val MAX = 50
    }
}
