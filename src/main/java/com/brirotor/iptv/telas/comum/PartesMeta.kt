package com.brirotor.iptv.telas.comum

/** As partes da linha de metadados do hero. */
data class PartesMeta(
    val tipo: String,
    val ano: String?,
    val duracao: String?,
    val nota: String?,
    val genero: String?,
    val temporadas: Int? = null,
) {
    /** O primeiro gênero da lista, sem espaços nas pontas — é o que aparece na linha curta. */
    val generoCurto: String? get() =
        genero?.split(',', '/', '|')?.firstOrNull { it.trim().isNotEmpty() }?.trim()

    /** "Série · 2022 · 2 Temporadas · ★ 8.4 · Sci-Fi" */
    fun linhaCurta(textoTemporadas: String? = null): String = listOfNotNull(
        tipo,
        ano,
        textoTemporadas ?: duracao,
        nota?.let { "★ $it" },
        generoCurto,
    ).joinToString(" · ")
}
