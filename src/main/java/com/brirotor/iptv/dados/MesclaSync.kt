package com.brirotor.iptv.dados

import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.painel.ItemRemoto
import com.brirotor.iptv.painel.PerfilRemoto
import com.brirotor.iptv.painel.ValorItem

/**
 * As regras (puras) de mesclagem do sync entre o diário, as lojas do aparelho e o painel.
 * Vale a escrita mais nova (`em`); no empate, o painel ganha. O que muda aqui fica
 * `pendente` até subir.
 */
object MesclaSync {

    /**
     * Anota no diário o estado atual das lojas: item novo ou mudado entra pendente, item que
     * sumiu vira apagado pendente — ou terminado, quando está no conjunto de vistos ([visto]);
     * ficam só os [maxFim] terminados mais novos. [base]: aceita o estado atual como já
     * sincronizado (nada fica pendente e o que sumiu sai do diário).
     */
    fun notarItens(
        antes: Map<String, RegistroItem>,
        atuais: Map<String, ValorItem>,
        agora: Long,
        maxFim: Int,
        visto: (String, ValorItem) -> Boolean,
        base: Boolean,
    ): Map<String, RegistroItem> {
        val depois = LinkedHashMap<String, RegistroItem>()
        for ((k, r) in antes) {
            val v = atuais[k]
            depois[k] = when {
                // An unchanged, live item keeps its record and its old em. Anything new or
                // different gets agora and is pending unless base is set.
                v != null -> if (!r.apagado && r.valor == v) r else RegistroItem(k, v, agora, false, !base)
                // Gone from the stores but already deleted, valueless or finished: the record
                // stays untouched. A finished item stays even after it leaves progress.
                r.apagado || r.valor == null || r.valor.fim -> r
                // Under base, a vanished item simply leaves the diary instead of being marked
                // deleted.
                base -> continue
                // A vanished item found in the watched set is reported as finished, not as
                // deleted.
                visto(k, r.valor) -> RegistroItem(k, r.valor.copy(fim = true), agora, false, true)
                else -> RegistroItem(k, null, agora, true, true)
            }
        }
        for ((k, v) in atuais) if (k !in antes) depois[k] = RegistroItem(k, v, agora, false, !base)
        // Keeps the maxFim newest finished records by em. For example, with maxFim 2 and finished
        // em values 5, 9 and 7, the one at 5 is dropped.
        val velhos = depois.values.filter { it.valor?.fim == true }.sortedByDescending { it.em }.drop(maxFim)
        velhos.forEach { depois.remove(it.chave) }
        return depois
    }

    /** Anota os perfis locais no diário: novo ou editado fica pendente; o que sumiu, apagado. */
    fun notarPerfis(antes: List<RegistroPerfil>, locais: List<PerfilLocal>, agora: Long): List<RegistroPerfil> {
        val porId = antes.associateBy { it.id }
        val vivos = locais.map { l ->
            val r = porId[l.id]
            // An unchanged profile keeps its record and em. An edited one gets agora and becomes
            // pending, and it keeps its conhecido flag.
            if (r != null && !r.apagado && r.nome == l.nome && r.icone == l.icone) r
            else RegistroPerfil(l.id, l.nome, l.icone, agora, false, true, r?.conhecido ?: false)
        }
        val ids = locais.mapTo(HashSet()) { it.id }
        // A profile that vanished locally is marked deleted and pending once. A record already
        // deleted is left unchanged.
        return vivos + antes.filter { it.id !in ids }.map { if (it.apagado) it else it.copy(em = agora, apagado = true, pendente = true) }
    }

    /**
     * Depois de uma puxada completa: o que já subiu e o painel não mandou não existe mais lá —
     * sai do diário e, se estava nas lojas, delas também. O pendente fica.
     */
    fun reconciliar(antes: Map<String, RegistroItem>, vistosNoServidor: Set<String>): Aplicacao {
        // Only records that are not pending and were absent from the full pull leave. The live
        // ones among them are also taken out of the stores, and nothing is written.
        val sai = antes.values.filter { !it.pendente && it.chave !in vistosNoServidor }
        return Aplicacao(
            antes - sai.map { it.chave }.toSet(),
            emptyMap(),
            sai.filter { !it.apagado }.mapTo(HashSet()) { it.chave },
        )
    }

    /** Recusados pelo painel: deixam de ficar pendentes. */
    fun desistir(itens: Map<String, RegistroItem>, chaves: Set<String>): Map<String, RegistroItem> =
        itens.mapValues { (k, r) -> if (k in chaves) r.copy(pendente = false) else r }

    /**
     * Mescla os perfis do painel com os locais. [ignorar]: perfil local recusado por ter o
     * mesmo nome de outro → juntado ao destino. [desistir]: recusados sem destino, que deixam
     * de ficar pendentes. Com [apagados], o apagado no painel sai também daqui — salvo
     * edição local mais nova, que o recria lá (os itens dele sobem de novo).
     */
    fun aplicarPerfis(
        locais: List<PerfilLocal>,
        diario: List<RegistroPerfil>,
        remotos: List<PerfilRemoto>,
        desistir: Set<String>,
        agora: Long,
        ignorar: Map<String, String>,
        apagados: Boolean,
    ): PlanoPerfis {
        val lista = locais.filter { it.id !in ignorar }.toMutableList()
        val reg = LinkedHashMap<String, RegistroPerfil>()
        // Profiles being merged away (keys of ignorar) drop out of both the list and the diary.
        // Refused ones stop being pending.
        diario.filter { it.id !in ignorar }.forEach { reg[it.id] = if (it.id in desistir) it.copy(pendente = false) else it }
        val apagar = ArrayList<String>()
        val reenviar = HashSet<String>()
        for (r in remotos) {
            if (r.id in ignorar) continue
            val meu = reg[r.id]
            // Local wins only when it is pending and strictly newer. On a tie, the panel wins.
            val localGanha = meu != null && meu.pendente && meu.em > r.em
            val i = lista.indexOfFirst { it.id == r.id }
            when {
                localGanha -> {
                    reg[r.id] = meu!!.copy(conhecido = true)
                    // The panel deleted it, but the newer local edit keeps it. It must be sent
                    // again so the panel recreates it.
                    if (r.apagado && !meu.apagado) reenviar += r.id
                }
                r.apagado -> {
                    // Without apagados, remote deletions are skipped entirely: the local list and
                    // the diary stay as they were.
                    if (!apagados) continue
                    if (i >= 0) { lista.removeAt(i); apagar += r.id }
                    reg[r.id] = RegistroPerfil(r.id, r.nome, r.icone, r.em, true, false, true)
                }
                else -> {
                    val novo = PerfilLocal(r.id, r.nome, r.icone)
                    if (i >= 0) lista[i] = novo else lista += novo
                    reg[r.id] = RegistroPerfil(r.id, r.nome, r.icone, r.em, false, false, true)
                }
            }
        }
        val juntar = ignorar.map { (de, para) ->
            if (lista.none { it.id == para }) {
                val origem = locais.firstOrNull { it.id == de }
                if (origem != null) lista += origem.copy(id = para)
            }
            // A known, non-pending record for the destination keeps it from being uploaded as a
            // new profile.
            if (para !in reg) locais.firstOrNull { it.id == de }?.let {
                reg[para] = RegistroPerfil(para, it.nome, it.icone, agora, false, false, true)
            }
            de to para
        }
        return PlanoPerfis(lista, reg.values.toList(), juntar, apagar, reenviar)
    }

    /** Leva os itens de um perfil juntado ao destino: o mais novo ganha e sobe de novo. */
    fun levarItens(destino: Map<String, RegistroItem>, origem: Map<String, RegistroItem>): Map<String, RegistroItem> {
        val m = LinkedHashMap(destino)
        for ((k, r) in origem) {
            val d = m[k]
            // Strictly newer wins. On a tie, the destination keeps its record.
            if (d == null || r.em > d.em) m[k] = r.copy(pendente = true)
        }
        return m
    }

    /** Tudo pendente de novo (o perfil foi recriado no painel). */
    fun reenviar(itens: Map<String, RegistroItem>): Map<String, RegistroItem> =
        itens.mapValues { it.value.copy(pendente = true) }

    /**
     * Aplica os itens recebidos: o mais novo ganha (no empate, o painel); o pendente local mais
     * novo fica. Devolve o diário, o que gravar nas lojas e o que tirar delas.
     */
    fun aplicarItens(diario: Map<String, RegistroItem>, recebidos: List<ItemRemoto>): Aplicacao {
        val m = LinkedHashMap(diario)
        val por = LinkedHashMap<String, ValorItem>()
        val tirar = HashSet<String>()
        for (r in recebidos) {
            val meu = m[r.chave]
            // A pending local record that is strictly newer survives. With equal em, the panel's
            // version is applied.
            if (meu != null && meu.pendente && meu.em > r.em) continue
            val valor = r.valor
            if (r.apagado || valor == null) {
                // Removal from the stores is asked for only when they held a live value.
                if (meu != null && !meu.apagado) tirar += r.chave
                // A deletion later in the same batch cancels an earlier write of the same key.
                por.remove(r.chave)
                m[r.chave] = RegistroItem(r.chave, null, r.em, true, false)
            } else {
                // The stores are written only when the value really differs. This also cancels an
                // earlier removal of the key in the batch.
                if (meu == null || meu.apagado || meu.valor != valor) { por[r.chave] = valor; tirar -= r.chave }
                m[r.chave] = RegistroItem(r.chave, valor, r.em, false, false)
            }
        }
        return Aplicacao(m, por, tirar)
    }

    /** O diário fica só com o que as lojas guardaram de fato ([ficaram]); o terminado vai
     *  para os vistos e fica. */
    fun soOQueFicou(
        diario: Map<String, RegistroItem>,
        por: Map<String, ValorItem>,
        ficaram: Set<String>,
    ): Map<String, RegistroItem> = diario.filterKeys { it !in por || it in ficaram || por.getValue(it).fim }
}
