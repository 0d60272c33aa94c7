package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.conta.Decodificador
import com.brirotor.iptv.conta.Formato
import com.brirotor.iptv.conta.TamanhoBuffer
import com.brirotor.iptv.tema.EscalaTexto
import java.util.Calendar

/** Textos e ordem das linhas da tela de ajustes, na TV e no celular. */
object MenuAjustes {

    /** Se o "Modo leve" aparece no menu da TV. */
    const val MODO_LEVE_NA_TV = false

    /** Rótulo curto da escala, marcando a padrão. */
    fun textoEscala(e: EscalaTexto): String =
        "${e.pct}%" + if (e == EscalaTexto.P100) " (padrão)" else ""

    /** Descrição da escala em poucas palavras. */
    fun subEscala(e: EscalaTexto): String = when (e) {
        // The when has no else, so adding a value to EscalaTexto forces a new description here at
        // compile time.
        EscalaTexto.P100 -> "Padrão"
        EscalaTexto.P125 -> "Um pouco maior"
        EscalaTexto.P150 -> "Grande"
        EscalaTexto.P200 -> "Bem grande"
    }

    /** Formato salvo, em linguagem de usuário. */
    fun textoFormato(f: Formato?): String =
        if (f == Formato.DEITADO) "Deitado (horizontal)" else "Em pé (vertical)"

    /** Buffer escolhido e, se for o caso, o aviso de decodificador software. */
    fun textoPlayer(d: Decodificador, b: TamanhoBuffer): String {
        // The buffer label is lowercased to read as part of the sentence, e.g. "Buffer médio".
        val rotulo = b.rotulo.lowercase()
        // Only the software decoder gets a suffix; any other decoder shows the buffer alone.
        val sufixo = if (d == Decodificador.SOFTWARE) " · decodificador software" else ""
        return "Buffer $rotulo$sufixo"
    }

    /** Versão instalada e, quando houver, o aviso de nova versão. */
    fun textoVersao(atual: String, nova: String?): String {
        // Three cases: null means no update, blank means an update without a known number,
        // anything else is shown as the number.
        val sufixo = when {
            nova == null -> ""
            // Sem o número da nova versão, avisa só que existe uma.
            nova.isBlank() -> " · nova versão disponível"
            else -> " · nova $nova disponível"
        }
        // Example: atual "2.1", nova "2.2" gives "Versão 2.1 · nova 2.2 disponível".
        return "Versão $atual$sufixo"
    }

    /** Data curta em português, como "Terça, 5 de março". */
    fun dataCurta(c: Calendar): String {
        // O Calendar conta domingo como 1; a lista começa em 0.
        val dia = SEMANA[c.get(Calendar.DAY_OF_WEEK) - 1]
        // Calendar.MONTH is zero-based (January is 0), so it indexes MESES directly without
        // subtracting one.
        val mes = MESES[c.get(Calendar.MONTH)]
        // Day of month is printed unpadded, so the 5th appears as "5", not "05".
        return "$dia, ${c.get(Calendar.DAY_OF_MONTH)} de $mes"
    }

    /** Ajustes da TV, em grupos com rótulo; [comModoLeve] inclui a linha do "Modo leve". */
    fun tv(d: DadosMenu, comModoLeve: Boolean = false): List<GrupoAjustes> = listOf(
        GrupoAjustes(
            titulo = "LISTA",
            linhas = listOf(
                LinhaAjuste(
                    ItemAjuste.ATUALIZAR_LISTA, "Atualizar lista",
                    "Baixa de novo canais, filmes e séries",
                ),
                LinhaAjuste(
                    ItemAjuste.MINHAS_LISTAS, "Minhas listas",
                    "Trocar ou adicionar uma lista",
                ),
                LinhaAjuste(
                    ItemAjuste.SAIR_DA_LISTA, "Sair desta lista",
                    d.usuario, largo = true, perigo = true,
                ),
            ),
        ),
        GrupoAjustes(
            titulo = "PERFIL",
            linhas = listOf(
                LinhaAjuste(
                    ItemAjuste.TROCAR_PERFIL, "Trocar de perfil",
                    "Agora: ${d.perfil}",
                ),
                LinhaAjuste(
                    ItemAjuste.LIMPAR_HISTORICO, "Limpar histórico",
                    "Continuar assistindo, Ao vivo e buscas",
                ),
            ),
        ),
        GrupoAjustes(
            titulo = "SEGURANÇA E REPRODUÇÃO",
            linhas = listOf(
                LinhaAjuste(
                    ItemAjuste.SENHA_ADULTO, "Senha do conteúdo adulto",
                    "Categorias adultas · trocar a senha",
                ),
                LinhaAjuste(
                    ItemAjuste.PLAYER_BUFFER, "Player e buffer",
                    textoPlayer(d.decodificador, d.buffer),
                ),
            ),
        ),
        GrupoAjustes(
            titulo = "TELA",
            // Sem o "Modo leve", o "Tamanho do texto" fica sozinho e em destaque.
            linhas = if (comModoLeve) listOf(
                LinhaAjuste(
                    ItemAjuste.TAMANHO_TEXTO, "Tamanho do texto",
                    "${textoEscala(d.escala)} · títulos, capas e menus",
                ),
                LinhaAjuste(
                    ItemAjuste.MODO_LEVE, "Modo leve", d.modoLeve,
                ),
            ) else listOf(
                LinhaAjuste(
                    ItemAjuste.TAMANHO_TEXTO, "Tamanho do texto",
                    "${textoEscala(d.escala)} · títulos, capas e menus",
                    largo = true,
                ),
            ),
        ),
        GrupoAjustes(
            titulo = "APP",
            linhas = listOf(
                LinhaAjuste(
                    ItemAjuste.ATUALIZAR_APP, "Atualizar app",
                    textoVersao(d.versaoApp, d.versaoNova),
                ),
                LinhaAjuste(
                    ItemAjuste.INFO_TECNICA, "Informações técnicas",
                    "Dados do último vídeo, para o suporte",
                ),
            ),
        ),
    )

    /** Ajustes do celular, numa lista só. */
    fun celular(d: DadosMenu): List<LinhaAjuste> = listOf(
        LinhaAjuste(ItemAjuste.TAMANHO_TEXTO, "Tamanho do texto", textoEscala(d.escala)),
        LinhaAjuste(
            ItemAjuste.MODO_LEVE, "Modo leve", d.modoLeve,
        ),
        LinhaAjuste(
            ItemAjuste.ATUALIZAR_LISTA, "Atualizar lista",
            "Baixa de novo canais, filmes e séries",
        ),
        LinhaAjuste(
            ItemAjuste.MINHAS_LISTAS, "Minhas listas",
            "Trocar ou adicionar uma lista",
        ),
        LinhaAjuste(ItemAjuste.TROCAR_PERFIL, "Trocar de perfil", "Agora: ${d.perfil}"),
        LinhaAjuste(ItemAjuste.FORMATO_TELA, "Formato da tela", textoFormato(d.formato)),
        LinhaAjuste(
            ItemAjuste.SENHA_ADULTO, "Senha do conteúdo adulto",
            "Trocar a senha",
        ),
        LinhaAjuste(
            ItemAjuste.PLAYER_BUFFER, "Player e buffer",
            textoPlayer(d.decodificador, d.buffer),
        ),
        LinhaAjuste(
            ItemAjuste.LIMPAR_HISTORICO, "Limpar histórico",
            "Continuar assistindo e buscas",
        ),
        LinhaAjuste(
            ItemAjuste.ATUALIZAR_APP, "Atualizar app",
            textoVersao(d.versaoApp, d.versaoNova),
        ),
        LinhaAjuste(
            ItemAjuste.INFO_TECNICA, "Informações técnicas",
            "Versão, MAC e DNS, para o suporte",
        ),
        LinhaAjuste(
            ItemAjuste.SAIR_DA_LISTA, "Sair desta lista", d.usuario, perigo = true,
        ),
    )

    /** Chaves do histórico do perfil, no formato `chave@perfilId`. */
    fun chavesHistorico(perfilId: String): List<String> =
        listOf("canais_recentes", "buscas_recentes").map { "$it@$perfilId" }

    /**
     * Order must follow Calendar.DAY_OF_WEEK starting at Sunday; reordering shifts every weekday
     * name.
     */
    private val SEMANA = listOf(
        "Domingo", "Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado",
    )
    /**
     * Exactly twelve entries in Calendar.MONTH order; a missing month would throw
     * IndexOutOfBoundsException.
     */
    private val MESES = listOf(
        "janeiro", "fevereiro", "março", "abril", "maio", "junho",
        "julho", "agosto", "setembro", "outubro", "novembro", "dezembro",
    )
}
