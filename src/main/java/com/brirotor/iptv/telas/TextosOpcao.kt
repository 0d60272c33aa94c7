package com.brirotor.iptv.telas

/** Os três textos que descrevem uma opção. */
internal data class TextosOpcao(val simbolo: String, val titulo: String, val sub: String)
