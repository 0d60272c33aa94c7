package com.brirotor.iptv.atualizacao

/**
 * Os dados esperados e os achados no arquivo baixado, juntos em UM resultado.
 */
data class Conferencia(
    val tamanhoEsperado: Long,
    val tamanhoBaixado: Long,
    val shaEsperado: String,
    val shaBaixado: String,
    val pacoteEsperado: String,
    val pacoteDoArquivo: String?,
    val codigoEsperado: Int,
    val codigoDoArquivo: Long?,
    /** As assinaturas da versão instalada e as do arquivo baixado. */
    val assinaturasInstaladas: Set<String>,
    val assinaturasDoArquivo: Set<String>,
)
