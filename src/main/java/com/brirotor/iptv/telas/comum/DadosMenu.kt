package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.conta.Decodificador
import com.brirotor.iptv.conta.Formato
import com.brirotor.iptv.conta.TamanhoBuffer
import com.brirotor.iptv.tema.EscalaTexto

/** Dados exibidos no menu. */
data class DadosMenu(
    val usuario: String,
    val perfil: String,
    val escala: EscalaTexto,
    val formato: Formato?,
    val decodificador: Decodificador,
    val buffer: TamanhoBuffer,
    val versaoApp: String,
    /** Versão mais nova disponível, ou null se não houver. */
    val versaoNova: String?,
    /** Nome do modo leve ativo, ou vazio. */
    val modoLeve: String = "",
    /** Se a senha ainda é a padrão. */
    val senhaPadrao: Boolean = false,
)
