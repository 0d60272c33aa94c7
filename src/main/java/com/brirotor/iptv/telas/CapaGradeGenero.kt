/*
 * Draws one cover of a genre grid as the grid's item content. For an index it takes that item from
 * items, wraps abrir into a click callback, and passes both to CapaVod with estilo, a series flag
 * and a year read from the name. Only index 0 carries focoGrade, so a focus request on the grid
 * lands on its first cover.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.pecas.MemoriaFoco
import com.brirotor.iptv.telas.pecas.lembrarFoco
import com.brirotor.iptv.telas.vod.CapaVod
import com.brirotor.iptv.telas.vod.EstiloCapa

internal class CapaGradeGenero(
    private val items: List<Item>,
    private val estilo: EstiloCapa,
    private val abrir: (Item) -> Unit,
    private val focoGrade: FocusRequester,
    private val memoria: MemoriaFoco,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Keyed on abrir and item, so the click lambda is rebuilt only when either changes, not on
        // every recomposition.
        val aoAbrir = remember(abrir, item) { { abrir(item) } }
        // Each cover saves its focus in memoria under capa plus kind name plus id, with no
        // separator, so a SERIES item with id 42 gets capa:SERIES42.
        val modifier = Modifier
        // Só o primeiro item da grade recebe o foco inicial
        CapaVod(
            item,
            estilo,
            aoAbrir,
            (if (index == 0) modifier.focusRequester(focoGrade) else modifier)
                .lembrarFoco(memoria, "capa:" + item.kind.name + item.id),
            serie = item.kind == Kind.SERIES,
            ano = Formatos.anoDoNome(item.name),
        )
    }
}
