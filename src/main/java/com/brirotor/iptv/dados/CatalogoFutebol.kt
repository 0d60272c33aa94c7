package com.brirotor.iptv.dados

import com.brirotor.iptv.Cache
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.Repo
import com.brirotor.iptv.telas.comum.Futebol
import com.brirotor.iptv.telas.comum.JogoFut

import java.util.TimeZone
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Jogos do dia: busca os canais de jogos e converte cada um em partida. */
object CatalogoFutebol {

    /** Fuso em que a lista escreve os horários. */
    val FUSO_LISTA: TimeZone = TimeZone.getTimeZone("America/Sao_Paulo")

    /**
     * Jogos do dia: canais de [Repo.jogosDoDia], sem ids repetidos, convertidos por
     * [Futebol.deCanal]; os que não viram partida ficam de fora.
     */
    suspend fun jogos(
        xtream: Profile, agora: Long = System.currentTimeMillis(),
        fusoLista: TimeZone = FUSO_LISTA, recarregar: Boolean = false,
    ): List<JogoFut> {
        // Com `recarregar`, descarta o cache das categorias de jogos antes de buscar.
        if (recarregar) esquecerCacheDosJogos()
        // Falha na busca vira lista vazia; cancelamento continua propagando.
        val canais = try {
            // Fetching runs on the IO dispatcher, so the calling coroutine may run on the main
            // thread.
            withContext(Dispatchers.IO) { Repo.jogosDoDia(xtream) }
        } catch (e: CancellationException) {
            // Rethrown before the generic catch, so a cancelled caller stops instead of getting an
            // empty list.
            throw e
        } catch (e: Exception) {
            emptyList()
        }
        // Dedup: remove canais repetidos pelo id.
        val unicos = canais.distinctBy { it.id }
        // Conversion uses the current time and the list's time zone, so the same channel can yield
        // a match or nothing depending on `agora`.
        return unicos.mapNotNull { Futebol.deCanal(it, agora, fusoLista) }
    }

    /**
     * A categoria é de jogos? Vale se o nome contém "jogos do dia", "jogo do dia",
     * "copa do mundo" ou "futebol", sem diferenciar maiúsculas.
     */
    internal fun ehCategoriaDeJogos(nome: String): Boolean {
        // "Futebol" matches "futebol", but any name containing "futebol" also counts, e.g.
        // "Futebol Americano".
        val n = nome.lowercase()
        return n.contains("jogos do dia") || n.contains("jogo do dia") ||
            n.contains("copa do mundo") || n.contains("futebol")
    }

    /**
     * Limpa os canais em cache das categorias de jogos e a lista de categorias ao vivo,
     * para forçar o recarregamento.
     */
    private fun esquecerCacheDosJogos() {
        val cats = Cache.cats[Kind.LIVE] ?: return
        // Only the cached content of game categories is removed; other live categories keep
        // theirs.
        cats.filter { ehCategoriaDeJogos(it.name) }.forEach { Cache.content.remove(Cache.key(Kind.LIVE, it.id)) }
        // The live category list is dropped last, because the loop above needs it to find the game
        // categories.
        Cache.cats.remove(Kind.LIVE)
    }
}
