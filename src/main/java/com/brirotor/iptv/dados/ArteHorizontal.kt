package com.brirotor.iptv.dados

/** A arte horizontal escolhida e o que ela é. */
data class ArteHorizontal(
    val url: String?,
    /** true = é o poster vertical. */
    val ehPoster: Boolean,
)
