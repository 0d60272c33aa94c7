package com.brirotor.iptv.telas

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brirotor.iptv.Item
import com.brirotor.iptv.R
import com.brirotor.iptv.telas.comum.FileiraStreaming
import com.brirotor.iptv.telas.comum.GeneroStreaming
import com.brirotor.iptv.telas.comum.GenerosStreaming
import com.brirotor.iptv.telas.comum.PaginaStreaming
import com.brirotor.iptv.telas.pecas.MemoriaFoco

/**
 * Fileiras de baixo da tela de streaming: continuar assistindo, séries e filmes atualizados e as
 * fileiras de categorias de filmes e de séries, na ordem decidida pela página.
 */
@Composable
private fun FileirasDeBaixo(
    estado: EstadoStreaming,
    medidas: MedidasFileiras,
    abrir: (Item) -> Unit,
    abrirGenero: (GeneroStreaming) -> Unit,
    memoria: MemoriaFoco? = null,
    rolarPara: ((fileira: Int, item: Int) -> Unit)? = null,
) {
    val conteudo = estado.conteudo
    val continuar = estado.continuar
    // A null conteudo or genre list becomes an empty list, so the branches below never receive
    // null.
    val series = conteudo?.seriesAtualizadas ?: emptyList()
    val filmes  = conteudo?.filmesAtualizados ?: emptyList()
    val generos = estado.generos ?: emptyList()
    // Genre splits are recomputed only when the genre list changes. The row order above is keyed
    // on whether continuar is empty, not on its items, so new progress entries leave the order
    // alone.
    val generosFilmes = remember(generos) { GenerosStreaming.deFilmes(generos) }
    val generosSeries = remember(generos) { GenerosStreaming.deSeries(generos) }
    // A página decide a ordem das prateleiras.
    val fileiras = remember(conteudo, generos, continuar.isNotEmpty()) {
        // A prateleira Top 10 fica oculta.
        val pagina = PaginaStreaming.fileiras(conteudo, generos, continuar.isNotEmpty())
        pagina.filter { it != FileiraStreaming.TOP_10 }
    }
    // This is null only when the page yields no rows, or only the Top 10 row. That is the case
    // that adds the end spacer.
    val ultima = fileiras.lastOrNull()
    // When there are no film genres, the series category row counts as the first category row.
    // This value is passed unchanged to every section.
    val primeiraCategoria = if (generosFilmes.isNotEmpty()) FileiraStreaming.CATEGORIAS_FILMES else FileiraStreaming.CATEGORIAS_SERIES

    // Both category rows use this same title and differ only by subtitle, so it is resolved once
    // here.
    val tituloFilmes  = stringResource(R.string.streaming_categorias)

    // key(fileira) ties each section's remembered state to its row kind rather than its position,
    // so that state follows the row when the page reorders or drops rows.
    fileiras.forEach { fileira -> key(fileira) { when (fileira) {
        FileiraStreaming.TOP_10 -> Unit
        FileiraStreaming.CONTINUAR -> {
            val titulo = stringResource(R.string.streaming_continuar_assistindo)
            FileirasDeBaixoSecao(rolarPara, ultima, medidas, primeiraCategoria, memoria, fileira, titulo) { aoFocar ->
                // Fração já assistida de cada item, indexada pelo nome do tipo seguido do id.
                val fracoes = remember(continuar) { continuar.associate { (it.item.kind.name + it.item.id to it.fracao) } }
                // Each row passes its own string tag ("cont", "seg", "fil", "genf", "gens"). Keep
                // them distinct when adding rows.
                FileiraPaisagem(estado.xtream, continuar.map { it.item }, medidas.cardL, medidas.cardA, medidas.margem, medidas.gap, abrir, memoria, aoFocar, "cont", fracoes)
            }
        }
        FileiraStreaming.SERIES_ATUALIZADAS -> FileirasDeBaixoSecao(rolarPara, ultima, medidas, primeiraCategoria, memoria, fileira, stringResource(R.string.streaming_series_atualizadas)) { aoFocar ->
            FileirasDeBaixoFileiraAtualizados(medidas, abrir, memoria, estado, series, fileira, "seg", aoFocar)
        }
        FileiraStreaming.FILMES_ATUALIZADOS -> FileirasDeBaixoSecao(rolarPara, ultima, medidas, primeiraCategoria, memoria, fileira, stringResource(R.string.streaming_filmes_atualizados)) { aoFocar ->
            FileirasDeBaixoFileiraAtualizados(medidas, abrir, memoria, estado, filmes, fileira, "fil", aoFocar)
        }
        // As fileiras de etiquetas têm título fixo; o subtítulo diz se são de filmes ou de séries.
        FileiraStreaming.CATEGORIAS_FILMES -> FileirasDeBaixoSecao(rolarPara, ultima, medidas, primeiraCategoria, memoria, fileira, tituloFilmes, stringResource(R.string.streaming_categorias_filmes)) { aoFocar ->
            FileirasDeBaixoFileiraGeneros(medidas, estado, memoria, abrirGenero, generosFilmes, "genf", aoFocar)
        }
        FileiraStreaming.CATEGORIAS_SERIES -> FileirasDeBaixoSecao(rolarPara, ultima, medidas, primeiraCategoria, memoria, fileira, tituloFilmes, stringResource(R.string.streaming_categorias_series)) { aoFocar ->
            FileirasDeBaixoFileiraGeneros(medidas, estado, memoria, abrirGenero, generosSeries, "gens", aoFocar)
        }
    } } }
    // Espaço final quando não há fileira alguma nem memória de foco.
    if (ultima == null && memoria == null) Spacer(Modifier.height(medidas.fim))
}
