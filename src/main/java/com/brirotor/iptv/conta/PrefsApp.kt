package com.brirotor.iptv.conta

/** Preferências do app além da conta: formato do vídeo, tamanho dos textos, logo da marca e conta IPTV-API. */
class PrefsApp(private val armazem: Armazem) {

    /** Formato padrão do vídeo na tela cheia. null = nenhum salvo. */
    var formato: Formato?
        get() = armazem.ler("formato")?.let { n -> Formato.entries.firstOrNull { it.name == n } }
        set(v) = armazem.gravar("formato", v?.name)

    /** Tamanho dos textos do app. Padrão 100%. */
    var escala: com.brirotor.iptv.tema.EscalaTexto
        get() = com.brirotor.iptv.tema.EscalaTexto.de(armazem.ler("escala")?.toIntOrNull() ?: 100)
        set(v) = armazem.gravar("escala", v.pct.toString())

    /** Logo da marca no topo. null = nenhum salvo. */
    var logoMarca: String?
        get() = armazem.ler("logo_marca")
        set(v) = armazem.gravar("logo_marca", v)

    /** null = sem conta IPTV-API salva. */
    var conta: Conta?
        get() {
            val host = armazem.ler("conta_host") ?: return null
            return Conta(armazem.ler("conta_provedor").orEmpty(), armazem.ler("conta_usuario").orEmpty(), armazem.ler("conta_senha").orEmpty(), host)
        }
        set(v) {
            armazem.gravar("conta_provedor", v?.provedor)
            armazem.gravar("conta_usuario", v?.usuario)
            armazem.gravar("conta_senha", v?.senha)
            armazem.gravar("conta_host", v?.host)
        }
}
