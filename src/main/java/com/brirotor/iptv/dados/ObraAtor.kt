package com.brirotor.iptv.dados

import com.brirotor.iptv.Item

/** Uma obra assistível de um ator: o item do catálogo, o ano e o papel no crédito. */
data class ObraAtor(val item: Item, val ano: String?, val papel: String?)
