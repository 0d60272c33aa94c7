/*
 * Holds the state of the live channels screen. The remember function builds one EstadoCanais per
 * account, profile and requested category, then runs three effects: a base load of categories and
 * index, a load of the selected category, and a search. All fields are Compose state, and the
 * category list and visible channels are derived from them. Changing catSel or bumping tentativa
 * makes the matching effect run again.
 */
package com.brirotor.iptv.telas.aovivo

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Cat
import com.brirotor.iptv.FavStore
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.NavMemo
import com.brirotor.iptv.R
import com.brirotor.iptv.Store
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.dados.CanaisRecentes
import com.brirotor.iptv.dados.catalogoAoVivo
import com.brirotor.iptv.telas.comum.CarregandoEkkoRegras
import com.brirotor.iptv.telas.comum.CatAoVivo
import com.brirotor.iptv.telas.comum.EstadoAoVivo
import com.brirotor.iptv.telas.comum.IndiceAoVivo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Mantém a base + ZAPPING + busca. Uma instância por
 * (conta, perfil, categoria pedida) — trocar qualquer uma delas recria o estado.
 */
@Suppress("LongParameterList")
@Composable
internal fun rememberEstadoCanais(
    conta: Conta,
    perfilId: String,
    catPedida: String?,
    tv: Boolean,
): EstadoCanais {
    val contexto = LocalContext.current
    // `catPedida` entra na identidade: outra categoria pedida recria o estado.
    val e = remember(conta, perfilId, catPedida) { EstadoCanais(contexto.applicationContext, conta, perfilId, catPedida, tv) }
    // Keyed on tentativa, so each tentarDeNovo call cancels and restarts the base load.
    LaunchedEffect(e, e.tentativa) { e.carregarBase() }
    // Recarrega a categoria quando a seleção muda ou há nova tentativa.
    LaunchedEffect(e, e.catSel, e.tentativa) { e.carregarCategoria() }
    // Refaz a busca quando mudam o termo, o índice ou o bloqueio adulto.
    LaunchedEffect(e, e.busca, e.indice, e.bloqueado) { e.buscar() }
    return e
}

/**
 * Estado da tela Ao Vivo: categorias, canais visíveis, busca e o bloqueio adulto.
 */
class EstadoCanais(
    private val ctx: Context,
    private val conta: Conta,
    perfilId: String,
    private val catPedida: String?,
    private val tv: Boolean
) {
    private val recentesGuardados = CanaisRecentes(PrefsArmazem(ctx), perfilId, conta)

    val pinAdulto = Store.adultPin(ctx)
    /**
     * Starts from cached categories, so they can show before carregarBase returns.
     */
    var cats by mutableStateOf<List<Cat>>(Cache.cats[Kind.LIVE] ?: emptyList()); private set
    var indice by mutableStateOf(catalogoAoVivo.indiceGuardado()); private set
    /**
     * A requested category wins over the remembered one. If both are null, carregarBase picks the
     * initial category.
     */
    var catSel by mutableStateOf<String?>(catPedida ?: NavMemo.cat[Kind.LIVE]); private set
    var daCat by mutableStateOf<List<Item>?>(null); private set
    var busca by mutableStateOf(NavMemo.busca[Kind.LIVE] ?: "")
    var achados by mutableStateOf<List<Item>>(emptyList()); private set
    var recentes by mutableStateOf<List<String>>(recentesGuardados.lista()); private set

    private var erroBase by mutableStateOf<String?>(null)
    private var erroCat by mutableStateOf<String?>(null)
    var tentativa by mutableIntStateOf(0); private set

    val listaCats by derivedStateOf {
        val ind = indice
        val total = EstadoAoVivo.totais(ind, favoritos, recentes, bloqueado, EhAdultoNosTotais(AdultGate))
        EstadoAoVivo.categorias(cats, ind?.contagem, total.todos, total.favoritos, total.recentes, !tv,
        { AppPrefs.isHidden(Kind.LIVE, it) } ,
        EhAdultoNasCategorias(AdultGate)
    )
    }

    val canais by derivedStateOf {
        // When locked and the current category is adult, nothing is shown, whatever daCat or
        // achados hold.
        if (bloqueado && catAtual?.adulta == true) {
            emptyList()
        } else {
            EstadoAoVivo.canais(
                catSel.orEmpty(),
                daCat.orEmpty(),
                indice,
                favoritos,
                recentes,
                achados,
                bloqueado,
                EhAdultoNosCanais(AdultGate)
            )
        }
    }
    /**
     * Locked only if a PIN exists and the gate is still locked. With no PIN the screen is never
     * locked.
     */
    val bloqueado: Boolean get() = pinAdulto != null && !AdultGate.unlocked
    val favoritos: List<Item> get() = FavStore.items.filter { it.kind == Kind.LIVE }

    /**
     * A real category reports its own load error. Special ids or no selection report the base
     * error.
     */
    val erro: String? get() {
        val c = catSel
        return if (c != null && !EstadoAoVivo.especial(c)) erroCat else erroBase
    }
    val numeros: Map<String, Int> get() = indice?.numeros ?: emptyMap()

    val catAtual: CatAoVivo? get() = listaCats.firstOrNull { it.id == catSel }
    /**
     * A null selection means the base load has neither set a category nor failed yet. Search, all
     * and recents wait for the index, favourites never load, and other categories wait for daCat
     * or an error.
     */
    val carregando: Boolean get() = when (catSel) {
        null -> erroBase == null
        "__buscar", "__all", "__recentes" -> indice == null && erroBase == null
        "__fav" -> false
        else -> daCat == null && erroCat == null
    }
    val primeiraCarga: Boolean get() = CarregandoEkkoRegras.telaCheia(cats.size, carregando, erro != null)

    fun escolherCat(id: String) {
        trocarCat(id)
        // Leaving search clears the term. That reruns the search effect, which empties achados.
        if (id != "__buscar") busca = ""
        recentes = recentesGuardados.lista()
    }

    private fun trocarCat(id: String?) {
        // Choosing the same id returns early, so daCat is kept and no reload is triggered.
        if (id == catSel) return
        catSel = id
        daCat = null
        erroCat = null
    }

    fun registrarRecente(canal: Item) {
        recentesGuardados.registrar(canal.id)
        // While recents is shown, its list is not refreshed. The next escolherCat rereads it.
        if (catSel != "__recentes") recentes = recentesGuardados.lista()
    }

    fun tentarDeNovo() {
        erroBase = null
        erroCat = null
        tentativa++
    }

    internal suspend fun carregarBase() {
        try {
            cats = catalogoAoVivo.categorias(conta)
            // Valida a categoria inicial contra as categorias visíveis.
            val inicial = EstadoAoVivo.categoriaInicialValida(
                catSel,
                null,
                cats.filterNot { AppPrefs.isHidden(Kind.LIVE, it.id) },
                bloqueado,
                EhAdultoNaInicial(AdultGate)
            )
            // catSel is a key of the category effect, so a change here starts carregarCategoria.
            // The index loads afterwards, so categories can appear first.
            trocarCat(inicial)
            indice = catalogoAoVivo.indice(conta)
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) {
            erroBase = ctx.getString(R.string.estado_canais_erro_canais)
            // With no selection, falls back to "__all" so carregando stops and the error can show.
            if (catSel == null) catSel = "__all"
        }
    }

    internal suspend fun carregarCategoria() {
        val id = catSel ?: return
        // The selection is remembered even for special ids, which then return without a fetch.
        NavMemo.cat[Kind.LIVE] = id
        if (EstadoAoVivo.especial(id)) return
        erroCat = null
        // Clearing daCat first makes carregando true during the fetch.
        daCat = null
        daCat = try{
            catalogoAoVivo.daCategoria(conta, id)
        }catch (e: CancellationException) { throw e }catch(_:Exception) {
            erroCat = ctx.getString(R.string.estado_canais_erro_categoria)
            // A failed category shows an empty list with erroCat set.
            emptyList()
        }
    }

    internal suspend fun buscar() {
        val termo = busca
        NavMemo.busca[Kind.LIVE] = termo
        // With no index yet, achados is left as is. The effect is keyed on indice and runs again
        // once it arrives.
        val idx = indice ?: return
        if (EstadoAoVivo.normalizar(termo).isEmpty()) {
            achados = emptyList()
            return
        }

        // Debounce: every change to busca restarts the effect and cancels this delay, so only a
        // 250 ms pause runs the query.
        delay(250)
        // The lock state is read here and passed in, so the query on Dispatchers.Default uses that
        // value.
        val bloqueadoAgora = bloqueado
        achados = withContext(Dispatchers.Default, BuscarCanais(idx, termo, bloqueadoAgora))
    }
}
