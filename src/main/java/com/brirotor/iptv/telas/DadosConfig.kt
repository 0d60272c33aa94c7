package com.brirotor.iptv.telas

import com.brirotor.iptv.conta.Decodificador
import com.brirotor.iptv.conta.Formato
import com.brirotor.iptv.conta.TamanhoBuffer
import com.brirotor.iptv.desempenho.Desempenho
import com.brirotor.iptv.desempenho.EscolhaImagem
import com.brirotor.iptv.desempenho.EscolhaLeve
import com.brirotor.iptv.desempenho.FichaAparelho
import com.brirotor.iptv.desempenho.FichaGrafica
import com.brirotor.iptv.telas.comum.ResumoAssinatura
import com.brirotor.iptv.tema.EscalaTexto

/** Dados montados da configuração. */
data class DadosConfig(
    val perfilNome: String,
    val perfilIcone: Int,
    val usuario: String,
    val provedor: String,
    val mac: String,
    val versaoApp: String,
    val versaoNova: String?,
    val assinatura: ResumoAssinatura,
    val escala: EscalaTexto,
    val formato: Formato?,
    val decodificador: Decodificador,
    val buffer: TamanhoBuffer,
    val senhaAdulto: String?,
    val infoTecnica: List<Pair<String, String>>,
    val leve: EscolhaLeve = Desempenho.escolha,
    /** Ficha do aparelho. */
    val ficha: FichaAparelho = Desempenho.ficha,
    /** Jeito escolhido para a imagem do app. */
    val imagem: EscolhaImagem = Desempenho.escolhaImagem,
    /** Compatibilidade da imagem no aparelho. */
    val imagemCompativel: Boolean = Desempenho.imagemCompativel,
    /** Testes da placa de vídeo. */
    val fichaGrafica: FichaGrafica = Desempenho.fichaGrafica,
    /** Se o DNS seguro está ativo. */
    val dnsSeguro: Boolean = true,
) {
    // Mostra só parte dos campos (sem mac, senha e dados técnicos).
    override fun toString(): String =
        "DadosConfig(perfilNome=$perfilNome, usuario=$usuario, provedor=$provedor, versaoApp=$versaoApp, " +
            "versaoNova=$versaoNova, assinatura=$assinatura, escala=$escala, formato=$formato, " +
            "decodificador=$decodificador, buffer=$buffer)"
}
