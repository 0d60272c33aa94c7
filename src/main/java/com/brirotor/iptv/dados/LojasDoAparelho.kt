/*
 * Implements the sync's view of local data on top of a single SharedPreferences file, with each
 * value stored under a per-profile key built by EspacoPerfil.chave. Reads turn the stored text
 * into sync maps through ItensSync, and writes turn the merged maps back into text. Every write
 * goes out with a synchronous commit. When the written profile is the one set by setPerfilNaTela,
 * the in-memory FavStore, ProgressStore and VistosVod are then reloaded. aplicar and juntarPerfil
 * write nothing while PrefsApp has no account.
 */
package com.brirotor.iptv.dados

import android.content.Context
import androidx.core.content.edit
import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.FavStore
import com.brirotor.iptv.ProgressStore
import com.brirotor.iptv.conta.DadosDoPerfil
import com.brirotor.iptv.conta.EspacoPerfil
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.conta.Perfis
import com.brirotor.iptv.conta.PrefsApp
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.painel.ValorItem

/**
 * As lojas deste aparelho para o sync: os perfis de [Perfis], os favoritos de [FavStore], o
 * progresso de [ProgressStore] e os vistos de [VistosVod], lidos e gravados nas mesmas
 * preferências; o perfil na tela recarrega as lojas em memória quando muda.
 */
class LojasDoAparelho(ctx: Context) : LojasSync {
    private val app = ctx.applicationContext
    private val armazem = PrefsArmazem(app)
    private val perfis = Perfis(armazem)
    private val sp = app.getSharedPreferences(VistosVod.PREFS, Context.MODE_PRIVATE)

    /**
     * Volatile makes a value set on one thread visible to gravar on another. It stays null until
     * setPerfilNaTela is called, and until then no write reloads any in-memory store.
     */
    @Volatile private var perfilNaTela: String? = null

    fun setPerfilNaTela(id: String) { perfilNaTela = id }

    private fun ler(base: String, perfilId: String) = sp.getString(EspacoPerfil.chave(base, perfilId), null)

    private fun gravar(perfilId: String, vararg valores: Pair<String, String>) {
        // commit = true writes synchronously, so the usarPerfil reloads below read the values just
        // written rather than the old ones.
        sp.edit(commit = true) { valores.forEach { putString(EspacoPerfil.chave(it.first, perfilId), it.second) } }
        // Only the profile on screen has its memory stores refreshed; writes for any other profile
        // change the preferences alone.
        if (perfilId == perfilNaTela) {
            FavStore.usarPerfil(app, perfilId)
            ProgressStore.usarPerfil(app, perfilId)
            VistosVod.usarPerfil(app, perfilId)
        }
    }

    /**
     * A streamFormat of "default" or blank falls back to "ts"; any other value, such as "m3u8", is
     * passed through unchanged.
     */
    private fun extCanal() = AppPrefs.streamFormat.takeUnless { it == "default" || it.isBlank() } ?: "ts"

    override fun perfis(): List<PerfilLocal> = perfis.listar()

    override fun gravarPerfis(lista: List<PerfilLocal>, juntados: Map<String, String>) {
        // The active id is read before gravarTodos rewrites the list. If juntados maps it, e.g.
        // active "a" with {"a" to "b"}, then "b" becomes the chosen profile.
        val ativo = perfis.ativo()?.id
        perfis.gravarTodos(lista)
        juntados[ativo]?.let { perfis.escolher(it) }
    }

    override fun apagarPerfil(id: String) {
        perfis.remover(id)
        // Removes the profile from the list first, then deletes the data stored under its id.
        DadosDoPerfil.apagar(app, id)
    }

    /**
     * When a key appears in both maps, Map plus keeps the progress value, because the right-hand
     * map wins.
     */
    override fun itens(perfilId: String): Map<String, ValorItem> =
        ItensSync.dosFavoritos(ler(FAV, perfilId)) + ItensSync.doProgresso(ler(PROG, perfilId))

    /**
     * Only the key is checked against the stored vistos text; the valor argument is not used.
     */
    override fun visto(perfilId: String, chave: String, valor: ValorItem): Boolean =
        ItensSync.visto(ler(VistosVod.CHAVE, perfilId), chave)

    override fun aplicar(perfilId: String, por: Map<String, ValorItem>, tirar: Set<String>, em: Map<String, Long>) {
        // Without an account nothing is written, not even the vistos.
        val conta = PrefsApp(armazem).conta ?: return
        gravar(
            perfilId,
            FAV to ItensSync.aplicarFavoritos(ler(FAV, perfilId), por, tirar, conta, extCanal()),
            PROG to ItensSync.aplicarProgresso(ler(PROG, perfilId), por, tirar, conta, em),
            VistosVod.CHAVE to ItensSync.comVistos(ler(VistosVod.CHAVE, perfilId), por.filterValues { it.fim }.keys),
        )
    }

    /**
     * Reads from de and merges into para with an empty tirar, so nothing in para is removed and de
     * itself is left untouched.
     */
    override fun juntarPerfil(de: String, para: String) {
        val conta = PrefsApp(armazem).conta ?: return
        gravar(
            para,
            FAV to ItensSync.aplicarFavoritos(ler(FAV, para), ItensSync.dosFavoritos(ler(FAV, de)), emptySet(), conta, extCanal()),
            PROG to ItensSync.aplicarProgresso(ler(PROG, para), ItensSync.doProgresso(ler(PROG, de)), emptySet(), conta),
            VistosVod.CHAVE to ItensSync.juntarVistos(ler(VistosVod.CHAVE, para), ler(VistosVod.CHAVE, de)),
        )
    }

    private companion object {
        const val FAV = "favoritos"
        const val PROG = "progresso"
    }
}
