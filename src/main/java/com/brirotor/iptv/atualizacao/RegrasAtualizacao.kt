package com.brirotor.iptv.atualizacao

import com.brirotor.iptv.painel.LeitorVersao
import com.brirotor.iptv.painel.VersaoApp

/** As regras puras da atualização. */
object RegrasAtualizacao {

    /** O resultado de uma procura: falha não vira "em dia". */
    fun procura(consultou: Boolean, r: Result<VersaoApp?>, codigoInstalado: Int): Procura = when {
        // Without a successful query the result is never "up to date".
        !consultou || r.isFailure -> Procura.FALHOU
        LeitorVersao.ehNova(r.getOrNull(), codigoInstalado) -> Procura.NOVA
        else -> Procura.EM_DIA
    }

    /** Baixa só versão nova e que não seja a mesma (código e hash) já recusada. */
    fun deveBaixar(v: VersaoApp, codigoInstalado: Int, recusada: Pair<Int, String>?): Boolean =
        LeitorVersao.ehNova(v, codigoInstalado) && recusada != (v.codigo to v.sha256)

    /**
     * Disponivel, Instalando and Nada ask for nothing.
     */
    fun acaoAgora(e: EstadoAtualizacao): AcaoAgora = when (e) {
        is EstadoAtualizacao.Baixando -> AcaoAgora.ESPERAR_DOWNLOAD
        is EstadoAtualizacao.Pronta -> AcaoAgora.INSTALAR
        is EstadoAtualizacao.Falhou -> AcaoAgora.BAIXAR_DE_NOVO
        else -> AcaoAgora.NADA
    }

    /** A versão do estado; null em [EstadoAtualizacao.Nada]. */
    fun versao(e: EstadoAtualizacao): VersaoNova? = when (e) {
        EstadoAtualizacao.Nada -> null
        is EstadoAtualizacao.Disponivel -> e.versao
        is EstadoAtualizacao.Baixando -> e.versao
        is EstadoAtualizacao.Instalando -> e.versao
        is EstadoAtualizacao.Falhou -> e.versao
        is EstadoAtualizacao.Pronta -> e.versao
    }

    /** A marca guardada ao ir liberar a instalação. */
    fun marcaInstalar(v: VersaoNova): String = v.codigo.toString()

    /** Instala ao voltar só se a marca é da versão pronta e a instalação já foi liberada. */
    fun instalarAoVoltar(marca: String?, versaoPronta: VersaoNova, podeInstalar: Boolean): Boolean =
        podeInstalar && marca == marcaInstalar(versaoPronta)

    /** Na API 28+ pede também os certificados com o histórico de rotação. */
    fun flagsArquivo(sdk: Int, getSignatures: Int, getSigningCertificates: Int): Int =
        if (sdk >= 28) getSignatures or getSigningCertificates else getSignatures

    /**
     * signingInfo is used only on API 28+; otherwise, or when absent, signatures.
     */
    fun origemCertificados(sdk: Int, temSigningInfo: Boolean, temSignatures: Boolean): OrigemCertificados = when {
        sdk >= 28 && temSigningInfo -> OrigemCertificados.SIGNING_INFO
        temSignatures -> OrigemCertificados.SIGNATURES
        else -> OrigemCertificados.NENHUMA
    }

    /** O motivo da recusa do arquivo baixado, ou null se ele é mesmo a versão publicada. */
    fun conferir(c: Conferencia): String? = when {
        // Checks run in order and the first mismatch gives the reason: size, sha256
        // (case-insensitive), package, versionCode.
        c.tamanhoBaixado != c.tamanhoEsperado -> "tamanho diferente do publicado"
        !c.shaBaixado.equals(c.shaEsperado, ignoreCase = true) -> "sha256 diferente do publicado"
        c.pacoteDoArquivo != c.pacoteEsperado -> "pacote ${c.pacoteDoArquivo}"
        // The expected code is widened to Long before comparing.
        c.codigoDoArquivo != c.codigoEsperado.toLong() -> "versionCode ${c.codigoDoArquivo}"
        // Passes when at least one installed signature is among the file's.
        c.assinaturasInstaladas.none { it in c.assinaturasDoArquivo } -> "assinatura diferente"
        else -> null
    }

    /** O popup sobe no Início, sem "mais tarde", e não durante um download em segundo plano. */
    fun deveMostrarPopup(e: EstadoAtualizacao, naInicio: Boolean, adiado: Boolean): Boolean =
        naInicio && !adiado && e != EstadoAtualizacao.Nada &&
            !(e is EstadoAtualizacao.Baixando && !e.instalarAoTerminar)

    /** Instala sem perguntar quando a versão pronta já foi pedida, mas nunca no player. */
    fun instalarSozinho(e: EstadoAtualizacao, noPlayer: Boolean): Boolean =
        !noPlayer && e is EstadoAtualizacao.Pronta && e.instalarJa
}
