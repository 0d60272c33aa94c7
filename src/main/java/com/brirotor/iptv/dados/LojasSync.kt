package com.brirotor.iptv.dados

import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.painel.ValorItem

/** As lojas locais (perfis, favoritos, progresso, vistos) como o [Sincronizador] as vê. */
interface LojasSync {
    /**
     * The merge rules live in MesclaSync. These methods only read and write what they are given,
     * per profile.
     */
    fun perfis(): List<PerfilLocal>

    /** Regrava a lista; [juntados] (de → para) diz para onde vai o perfil ativo juntado. */
    fun gravarPerfis(lista: List<PerfilLocal>, juntados: Map<String, String>)

    /** Apaga o perfil e os dados dele. */
    fun apagarPerfil(id: String)

    /** Favoritos e progresso do perfil, nas chaves do sync ([ItensSync]). */
    fun itens(perfilId: String): Map<String, ValorItem>

    /** A chave de progresso está no conjunto de vistos do perfil? */
    fun visto(perfilId: String, chave: String, valor: ValorItem): Boolean

    /** Grava [por] e tira [tirar]; [em] dá a ordem do progresso. Terminados vão para os vistos. */
    fun aplicar(perfilId: String, por: Map<String, ValorItem>, tirar: Set<String>, em: Map<String, Long>)

    /** Junta os dados do perfil [de] aos de [para]. */
    fun juntarPerfil(de: String, para: String)
}
