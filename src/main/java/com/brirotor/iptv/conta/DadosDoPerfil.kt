package com.brirotor.iptv.conta

import android.content.Context
import androidx.core.content.edit
import com.brirotor.iptv.FavStore
import com.brirotor.iptv.ProgressStore

/**
 * O CICLO DE VIDA dos dados por perfil.
 *
 * Os favoritos e o progresso vivem por perfil ([com.brirotor.iptv.FavStore],
 * [com.brirotor.iptv.ProgressStore]):
 *
 *  - [entrar] é chamado quando um perfil entra no app. Aí o perfil passa a usar
 *    o seu espaço, e o perfil principal herda, uma vez, os favoritos/progresso antigos.
 *  - [apagar] recolhe TUDO de um perfil excluído.
 *  - [esquecerTodos] zera o espaço de TODO perfil.
 *
 * Este arquivo só MUDA o espaço ativo e dispara as migrações/limpezas.
 */
object DadosDoPerfil {
    // Os dois arquivos de preferências com chaves de dado de perfil.
    private const val PREFS_ANTIGAS = "conecta_play" // pré-perfis (a origem da migração)
    /**
     * Per-profile keys can also live here, so deleting a profile sweeps this file too.
     */
    private const val PREFS_V2 = "conecta_v2"

    /**
     * O perfil entrou no app: passa a usar o seu espaço. Na primeira entrada, o
     * perfil PRINCIPAL herda o que era a instalação antes dos perfis existirem.
     */
    fun entrar(ctx: Context, perfil: PerfilLocal, primeiroPerfilId: String?) {
        // 1) A migração, ANTES de o espaço trocar: copia o legado para as chaves do
        // perfil (uma vez).
        val sp = ctx.getSharedPreferences(PREFS_ANTIGAS, Context.MODE_PRIVATE)
        // Reads only the legacy file: both the old base keys and the profile's own keys come from
        // the same preferences.
        val m = EspacoPerfil.migracao(
            perfilId = perfil.id,
            primeiroPerfilId = primeiroPerfilId,
            jaMigrado = sp.getBoolean(EspacoPerfil.MARCA_MIGRADO, false),
            ler = { k -> sp.getString(k, null) },
        )
        // Skips the write entirely when nothing changed, so a non-first profile never touches the
        // file.
        if (m.marcarFeito || m.copiar.isNotEmpty()) {
            sp.edit {
                // Merged copies go into the legacy file under keys such as favoritos@ID; the base
                // keys stay in place.
                for ((k, v) in m.copiar) putString(k, v)
                if (m.marcarFeito) putBoolean(EspacoPerfil.MARCA_MIGRADO, true)
            }
        }
        // 2) E só agora o perfil usa o espaço dele.
        FavStore.usarPerfil(ctx, perfil.id)
        // Switching happens last so the stores see the migrated keys on their first read.
        ProgressStore.usarPerfil(ctx, perfil.id)
    }

    /** Um perfil foi EXCLUÍDO: recolhe as chaves dele nos dois arquivos. */
    fun apagar(ctx: Context, perfilId: String) =
        listOf(PREFS_ANTIGAS, PREFS_V2).forEach { nome ->
            apagarChaves(ctx, nome) { EspacoPerfil.ehDoPerfil(it, perfilId) }
        }

    /**
     * RESETAR: apaga de [PREFS_V2] as chaves de TODO perfil.
     */
    fun esquecerTodos(ctx: Context) =
        apagarChaves(ctx, PREFS_V2) { EspacoPerfil.ehDePerfil(it) }

    /**
     * Remove, num arquivo, só as chaves que [apagar] aprova. A chave por perfil
     * carrega o id no fim (`base@id`), já desenhado para casar por sufixo.
     */
    private fun apagarChaves(ctx: Context, prefs: String, apagar: (String) -> Boolean) {
        // Only keys matching the filter are removed; installation keys without an id survive.
        val sp = ctx.getSharedPreferences(prefs, Context.MODE_PRIVATE)
        // Filtering a snapshot of all keys first avoids editing while iterating.
        val chaves = sp.all.keys.filter(apagar)
        if (chaves.isNotEmpty()) sp.edit { for (k in chaves) remove(k) }
    }
}
