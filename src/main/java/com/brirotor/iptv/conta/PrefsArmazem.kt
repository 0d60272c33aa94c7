/*
 * Backs Armazem with the app's private SharedPreferences file, storing every value as a string
 * under its key.
 */
package com.brirotor.iptv.conta

import android.content.Context

/** Armazem real (prefs do app). */
class PrefsArmazem(ctx: Context) : Armazem {
    private val sp = ctx.getSharedPreferences("conecta_v2", Context.MODE_PRIVATE)
    override fun ler(chave: String) = sp.getString(chave, null)
    /**
     * A null value removes the key, so ler returns null afterwards; apply() commits in memory at
     * once and writes to disk asynchronously.
     */
    override fun gravar(chave: String, valor: String?) { sp.edit().apply { if (valor == null) remove(chave) else putString(chave, valor) }.apply() }
}
