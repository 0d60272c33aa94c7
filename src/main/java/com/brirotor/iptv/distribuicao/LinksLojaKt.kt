@file:JvmName("LinksLojaKt")

package com.brirotor.iptv.distribuicao

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

private fun abrir(ctx: Context, u: String) {
    val i = Intent(Intent.ACTION_VIEW, Uri.parse(u))
    // Starting from a non-Activity context requires NEW_TASK, or startActivity throws.
    if (ctx !is Activity) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    ctx.startActivity(i)
}

/**
 * Abre o endereço principal; se o celular não tem app que responda a ele
 * (loja não instalada, por exemplo), cai no da web. Nunca joga exceção na tela.
 */
internal fun abrirLoja(ctx: Context, endereco: String, reserva: String) {
    // Any failure, such as no app handling the scheme, is caught here and triggers the web
    // fallback.
    val caminho = runCatching { abrir(ctx, endereco) }
    if (caminho.isFailure) {
        val reservaCaminho = runCatching { abrir(ctx, reserva) }
        if (reservaCaminho.isFailure) {
            // Both attempts failed; this is only logged and the user sees nothing.
            Log.w("ConectaCanal", "nem loja nem navegador para abrir o link da loja")
        }
    }
}
