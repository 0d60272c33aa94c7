package com.brirotor.iptv.painel

/** Onde a consulta de ativação é feita de fato. */
interface FonteAtivacao {
    suspend fun consultar(codigoTv: String, chave: String): RespostaAtivacao
}
