package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.atualizacao.Canal
import com.brirotor.iptv.distribuicao.AvisosNaLoja
import com.brirotor.iptv.distribuicao.CanalDoBuild
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.painel.AcaoAviso
import com.brirotor.iptv.painel.AvisoPainel
import com.brirotor.iptv.painel.FormatoAviso
import com.brirotor.iptv.painel.TipoValor

/**
 * O que fazer quando o usuário toca num botão de um aviso.
 *
 * Na TV o WhatsApp e o link saem em QR Code: a pessoa aponta a câmera do
 * celular e abre por lá. No celular eles abrem fora do app.
 */
object AcaoDoAviso {

    /** Quanto tempo a frase de "não deu pra abrir" fica na tela. */
    const val RECADO_MS = 3_000L

    /**
     * Shown when a content button's item is missing from the loaded list.
     */
    const val NAO_ACHOU = "Conteúdo não encontrado nesta lista"
    const val NAO_ABRIU = "Não deu para abrir neste aparelho."

    /**
     * Abre o destino de um aviso. [ehTv] diz onde a pessoa está: celular ou TV.
     * [canal] é o do build.
     */
    fun passo(aviso: AvisoPainel, ehTv: Boolean, canal: Canal = CanalDoBuild.atual): PassoAviso {
        // The button is resolved for this build's channel first, so the action and value below may
        // differ from the ones typed into the notice.
        val botao = AvisosNaLoja.botao(canal, aviso.botao)
        return when (botao.acao) {
            AcaoAviso.FECHAR -> PassoAviso.Fechar
            // A number with fewer than 8 digits gives null, and the notice just closes.
            AcaoAviso.WHATSAPP -> whatsapp(botao.valor)?.let { link ->
                if (ehTv) PassoAviso.MostrarQr(link, "Aponte a câmera do celular para falar no WhatsApp.")
                else PassoAviso.AbrirFora(link)
            } ?: PassoAviso.Fechar
            // Only http and https links are opened or turned into a QR; any other value closes the
            // notice.
            AcaoAviso.LINK -> botao.valor.takeIf { it.startsWith("https://") || it.startsWith("http://") }?.let { link ->
                if (ehTv) PassoAviso.MostrarQr(link, "Aponte a câmera do celular para abrir o link.")
                else PassoAviso.AbrirFora(link)
            } ?: PassoAviso.Fechar
            AcaoAviso.CANAL -> procurar(Kind.LIVE, botao.valor, botao.tipo)
            AcaoAviso.FILME -> procurar(Kind.MOVIE, botao.valor, botao.tipo)
            AcaoAviso.SERIE -> procurar(Kind.SERIES, botao.valor, botao.tipo)
        }
    }

    /**
     * A blank value, or a type of NENHUM, has nothing to search for, so the notice closes; the
     * value is trimmed and the ID type turns on the search by id.
     */
    private fun procurar(kind: Kind, valor: String, tipo: TipoValor): PassoAviso =
        if (valor.isBlank() || tipo == TipoValor.NENHUM) PassoAviso.Fechar
        else PassoAviso.Procurar(kind, valor.trim(), tipo == TipoValor.ID)

    /** O número sai só com dígitos no link. Exige pelo menos 8 dígitos:
     *  com menos, não abre nada. */
    fun whatsapp(numero: String): String? {
        val digitos = numero.filter { it.isDigit() }
        return if (digitos.length < 8) null else "https://wa.me/$digitos"
    }

    /** Para onde um achado do botão de conteúdo leva. Filme e série têm a
     *  tela deles; canal vai direto pro Player. */
    fun destino(item: Item): Tela = when (item.kind) {
        Kind.LIVE -> Tela.Player(item)
        Kind.MOVIE -> Tela.FilmeDetalhe(item)
        Kind.SERIES -> Tela.SerieDetalhe(item)
    }

    /** A dica que aparece embaixo do aviso, escrita pro controle remoto. */
    fun dicaTv(acao: AcaoAviso): String = when (acao) {
        AcaoAviso.FECHAR -> "OK ou Voltar fecha"
        AcaoAviso.WHATSAPP -> "OK mostra o QR do WhatsApp · Voltar fecha"
        AcaoAviso.LINK -> "OK mostra o QR do link · Voltar fecha"
        AcaoAviso.CANAL -> "OK abre o canal · Voltar fecha"
        AcaoAviso.FILME -> "OK abre o filme · Voltar fecha"
        AcaoAviso.SERIE -> "OK abre a série · Voltar fecha"
    }

    /**
     * O rótulo do botão que só fecha, pros formatos que o têm. `null` no FAIXA.
     */
    fun textoFechar(formato: FormatoAviso): String? = when (formato) {
        FormatoAviso.CANTO -> "Fechar"
        FormatoAviso.TELA_CHEIA -> "Agora não"
        FormatoAviso.FAIXA -> null
    }

    /**
     * Quantos botões o aviso mostra: 2 quando a vista é de botões e o formato
     * tem o botão que só fecha; senão 1.
     */
    fun botoes(formato: FormatoAviso, vista: VistaAviso): Int =
        if (vista == VistaAviso.Botoes && textoFechar(formato) != null) 2 else 1

    /**
     * Se a posição `i` de [botoes] é o botão do próprio aviso: o primeiro,
     * quando a vista é de botões.
     */
    fun ehBotaoDoAviso(vista: VistaAviso, i: Int): Boolean =
        vista == VistaAviso.Botoes && i == 0

    /**
     * O texto da faixa: título + corpo numa linha só, o corpo achatado (quebra
     * de linha vira espaço).
     */
    fun textoFaixa(aviso: AvisoPainel): String {
        // Spaces around each line break collapse into a single space, so "a \n  b" becomes "a b";
        // an empty body leaves only the title, with no dash.
        val corpo = aviso.mensagem.replace(Regex("""\s*\n\s*"""), " ").trim()
        return if (corpo.isEmpty()) aviso.titulo else aviso.titulo + " — " + corpo
    }
}
