package com.brirotor.iptv.distribuicao

import com.brirotor.iptv.atualizacao.Canal

/**
 * Decide o papel de cada canal de distribuição na atualização do app.
 */
object RegrasCanal {

    /**
     * APK próprio baixa e instala; Amazon e Play não baixam o APK.
     *
     * @return true para baixar e instalar pelo próprio app.
     */
    fun instalaApkProprio(c: Canal): Boolean = c == Canal.APK

    /**
     * `true` só na Play fora da TV, onde a atualização corre pela própria Play.
     */
    fun atualizaPelaPlay(c: Canal, ehTv: Boolean): Boolean =
        c == Canal.PLAY && !ehTv

    /**
     * `true` na Amazon e na Play-TV: abre a loja para atualizar.
     */
    fun abreALojaParaAtualizar(c: Canal, ehTv: Boolean): Boolean = when {
        // AMAZON is checked first, so it opens the store on both phone and TV.
        c == Canal.AMAZON -> true   // celular ou TV: ambas atualizam pela loja.
        c == Canal.PLAY && ehTv -> true
        // Play on a phone updates through Play itself, which is why it must not open the store.
        c == Canal.PLAY && !ehTv -> false
        else -> false
    }

    /**
     * `true` em canais de loja, isto é, fora do APK.
     */
    fun lojaVazia(c: Canal): Boolean = c != Canal.APK
}
