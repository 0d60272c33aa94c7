/*
 * Holds four buffer timings in milliseconds, with no range checks.
 */
package com.brirotor.iptv.conta

data class NumerosBuffer(
    val minimoMs: Int,
    val maximoMs: Int,
    val paraTocarMs: Int,
    val aposTravarMs: Int,
)
