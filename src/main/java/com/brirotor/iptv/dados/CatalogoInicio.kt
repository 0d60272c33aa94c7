/*
 * Builds home-screen data for a profile: streaming cards from movie and series categories, plus
 * the newest movies or series from a single chosen category. Each public function rethrows
 * CancellationException so coroutine cancellation still propagates, and turns any other exception
 * into an empty list.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.comum.CartaoStreaming
import com.brirotor.iptv.telas.comum.Inicio
import com.brirotor.iptv.telas.comum.Streamings
import java.util.concurrent.CancellationException

/**
 * Dados da tela inicial: cartões de streaming e novidades de filmes/séries.
 *
 * - falhas viram lista vazia
 * - cancelamento é repassado
 */
object CatalogoInicio {

    // filtro de categorias adultas
    private val adulto: (String) -> Boolean = { AdultGate.isAdult(it) }

    /**
     * The inner tries isolate each kind, and the outer try covers a failure inside
     * Streamings.montar itself.
     */
    suspend fun cartoes(xtream: Profile): List<CartaoStreaming> = try {
        // cada tipo cai para lista vazia sozinho, sem derrubar o outro
        val movieCats = try {
            Lista.categorias(xtream, Kind.MOVIE)
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { emptyList() }
        val seriesCats = try {
            Lista.categorias(xtream, Kind.SERIES)
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { emptyList() }
        // Each category is paired with its Kind so the hidden check can be keyed by kind and id
        // together.
        Streamings.montar(
            movieCats.map { Kind.MOVIE to it } + seriesCats.map { Kind.SERIES to it },
            ehAdulto = adulto,
            oculta = { kind, id -> AppPrefs.isHidden(kind, id) }
        )
    } catch (e: CancellationException) { throw e }
    catch (e: Exception) { emptyList() }

    suspend fun novosFilmes(xtream: Profile): List<Item> = try {
        val cats = Lista.categorias(xtream, Kind.MOVIE)
        // A null result means no usable category, and the return leaves the function early with an
        // empty list.
        val cat = Inicio.categoriaNovos(cats, adulto, { AppPrefs.isHidden(Kind.MOVIE, it) })
            ?: return emptyList()
        // Only the items of that one category are fetched and then passed through the adult
        // filter.
        Inicio.novos(Lista.daCategoria(xtream, Kind.MOVIE, cat.id), adulto)
    } catch (e: CancellationException) { throw e }
    catch (e: Exception) { emptyList() }

    /**
     * Same flow as novosFilmes, with Kind.SERIES for both lookups and the hidden check.
     */
    suspend fun novasSeries(xtream: Profile): List<Item> = try {
        val cats = Lista.categorias(xtream, Kind.SERIES)
        val cat = Inicio.categoriaNovos(cats, adulto, { AppPrefs.isHidden(Kind.SERIES, it) })
            ?: return emptyList()
        Inicio.novos(Lista.daCategoria(xtream, Kind.SERIES, cat.id), adulto)
    } catch (e: CancellationException) { throw e }
    catch (e: Exception) { emptyList() }
}
