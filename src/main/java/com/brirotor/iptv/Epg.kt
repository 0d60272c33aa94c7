/*
 * One guide entry; timestamps default to 0L, description to empty.
 */
package com.brirotor.iptv

data class Epg(
    val title: String,
    val start: String,
    val end: String,
    val startTs: Long = 0L,
    val endTs: Long = 0L,
    val desc: String = ""
)
