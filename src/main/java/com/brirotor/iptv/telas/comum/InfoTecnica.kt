package com.brirotor.iptv.telas.comum

/**
 * Painel "Info técnica": versão, MAC, modelo/Android e dados da assinatura
 * reunidos em um lugar, para suporte. Função pura: as linhas saem de dados já
 * lidos, então a regra fica testável sem Compose nem android.Build.
 */
object InfoTecnica {
    /**
     * No platform calls, so a test can pass plain strings and check every row.
     */
    fun linhas(
        versao: String,
        codigo: Int,
        mac: String,
        modelo: String,
        android: String,
        provedor: String,
        dns: String,
        assinatura: ResumoAssinatura,
        player: String,
        ultimoVideo: String?,
    ): List<Pair<String, String>> {
        // The order here is the on-screen order of the panel.
        return listOf(
            "Versão do app" to "$versao ($codigo)",
            "Este aparelho" to mac,
            "Modelo" to modelo,
            "Android" to android,
            "Provedor" to provedor.ifBlank { "—" },
            "DNS em uso" to dns,
            "Validade" to (assinatura.validade ?: assinatura.linhaLista),
            "Conexões" to (assinatura.conexoes ?: "—"),
            "Player" to player,
            "Último vídeo" to (ultimoVideo ?: "Nenhum vídeo nesta sessão"),
        )
    }
}
