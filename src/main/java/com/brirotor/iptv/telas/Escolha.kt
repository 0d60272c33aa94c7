package com.brirotor.iptv.telas

import com.brirotor.iptv.Item
import com.brirotor.iptv.telas.comum.Programa

/** Escolha feita: o canal, o programa e a lista de programas. */
internal class Escolha(val canal: Item?, val programa: Programa?, val progs: List<Programa>?)
