package com.brirotor.iptv.conta

import com.brirotor.iptv.tema.Avatares
import java.util.UUID

/**
 * Perfis LOCAIS (até 4) + o ativo — o "quem está usando" deste celular. Guardado localmente
 * no aparelho. Trocar de perfil = escolher outro ativo.
 */
class Perfis(
    private val armazem: Armazem,
    private val novoId: () -> String = { UUID.randomUUID().toString() },
) {
    companion object {
        const val MAX = 4
        private const val CHAVE = "perfis"
        private const val ATIVO = "perfil_ativo"
        private const val SEP_ITEM = '\u001E' // entre perfis
        private const val SEP_CAMPO = '\u001F' // entre id/nome/ícone de um perfil
    }

    fun listar(): List<PerfilLocal> =
        (armazem.ler(CHAVE).orEmpty()).split(SEP_ITEM).filter { it.isNotEmpty() }.mapNotNull {
            val c = it.split(SEP_CAMPO)
            if (c.size == 3) PerfilLocal(c[0], c[1], c[2].toIntOrNull() ?: 0) else null
        }

    private fun salvar(lista: List<PerfilLocal>) =
        armazem.gravar(CHAVE, lista.joinToString("$SEP_ITEM") { "${it.id}$SEP_CAMPO${it.nome}$SEP_CAMPO${it.icone}" })

    /** Cria um perfil. 1º perfil vira o ativo. Lança IllegalArgumentException se o nome é inválido ou já chegou no teto (4). */
    fun criar(nome: String, icone: Int): PerfilLocal {
        val limpo = nome.replace("$SEP_CAMPO", " ").replace("$SEP_ITEM", " ").trim().take(16)
        require(limpo.isNotEmpty()) { "Digite um nome para o perfil." }
        val atual = listar()
        require(atual.size < MAX) { "Já tem $MAX perfis. Apague um para criar outro." }
        val p = PerfilLocal(novoId(), limpo, Avatares.normal(icone))
        salvar(atual + p)
        if (armazem.ler(ATIVO) == null) escolher(p.id)
        return p
    }

    /** Edita nome e ícone de um perfil existente. */
    fun editar(id: String, nome: String, icone: Int): PerfilLocal {
        val limpo = nome.replace("$SEP_CAMPO", " ").replace("$SEP_ITEM", " ").trim().take(16)
        require(limpo.isNotEmpty()) { "Digite um nome para o perfil." }
        val atual = listar()
        require(atual.any { it.id == id }) { "Esse perfil não existe mais." }
        val p = PerfilLocal(id, limpo, Avatares.normal(icone))
        salvar(atual.map { if (it.id == id) p else it })
        return p
    }

    fun remover(id: String) {
        val restantes = listar().filterNot { it.id == id }
        salvar(restantes)
        if (armazem.ler(ATIVO) == id) armazem.gravar(ATIVO, listar().firstOrNull()?.id)
    }

    fun escolher(id: String) {
        if (listar().any { it.id == id }) armazem.gravar(ATIVO, id)
    }

    fun gravarTodos(lista: List<PerfilLocal>) {
        val limpos = lista.distinctBy { it.id }.mapNotNull { perfil ->
            val nome = perfil.nome.replace("$SEP_CAMPO", " ").replace("$SEP_ITEM", " ").trim().take(16)
            if (perfil.id.isBlank() || perfil.id.contains(SEP_CAMPO) || perfil.id.contains(SEP_ITEM) || nome.isEmpty()) null
            else PerfilLocal(perfil.id, nome, Avatares.normal(perfil.icone))
        }
        salvar(limpos)
        if (limpos.none { it.id == armazem.ler(ATIVO) }) armazem.gravar(ATIVO, null)
    }

    /** Perfil ativo (o do "quem está usando"); cai no 1º se o ativo não existe mais. null = nenhum ainda. */
    fun ativo(): PerfilLocal? {
        val l = listar()
        return l.firstOrNull { it.id == armazem.ler(ATIVO) } ?: l.firstOrNull()
    }
}
