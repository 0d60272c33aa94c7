/*
 * Picks the phone login layout by orientation. When deitado is true it shows EntrarCelularDeitado,
 * otherwise EntrarCelularEmPe. Every constructor value is passed unchanged to whichever layout
 * runs. The object itself is the composable.
 */
package com.brirotor.iptv.telas

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

/**
 * Celular. Com o aparelho deitado usa o layout de EntrarCelularDeitado;
 * em pé, o de EntrarCelularEmPe.
 */
internal class TelaEntrarConteudo(val deitado: Boolean, val campos: @Composable (FocusRequester) -> Unit, val entrar: () -> Unit, val ocupado: Boolean, val comTeste: Boolean, val link: String, val endereco: String, val codigoNaTela: String, val mac: String, val versao: String, val aoTesteGratis: () -> Unit) : @Composable (() -> Unit) {
  @Composable
  override fun invoke() {
   // Both branches take the same named arguments, so any new field must be added to both calls.
   if (deitado) {
    EntrarCelularDeitado(campos = campos, entrar = entrar, ocupado = ocupado, comTeste = comTeste, link = link, endereco = endereco, codigoNaTela = codigoNaTela, mac = mac, versao = versao, aoTesteGratis = aoTesteGratis)
   } else {
    EntrarCelularEmPe(campos = campos, entrar = entrar, ocupado = ocupado, comTeste = comTeste, link = link, endereco = endereco, codigoNaTela = codigoNaTela, mac = mac, versao = versao, aoTesteGratis = aoTesteGratis)
   }
  }
}
