/*
 * Optional episode data: still, summary and minutes, each defaulting to null.
 */
package com.brirotor.iptv.dados

data class EpTmdb(val still: String? = null, val resumo: String? = null, val minutos: Int? = null)
