package com.brirotor.iptv.conta

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** Reservatório de listas salvas localmente (até 10), sobre um `Armazem` qualquer. */
class Listas(private val armazem: Armazem, private val novoId: () -> String = { UUID.randomUUID().toString() }) {

    /** Todas as listas salvas, na ordem em que foram lembradas. */
    fun listar(): List<ListaSalva> = try {
        // An absent key reads as an empty array, so the first run yields no lists.
        val a = JSONArray(armazem.ler(CHAVE) ?: "[]")
        (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::ler) }
    } catch (e: Exception) {
        // Stored text that is not valid JSON is treated as no lists, and the next write overwrites
        // it.
        emptyList()
    }

    /**
     * Lembra a conta: atualiza se a "mesma conta" (provedor + usuário) já existe,
     * adiciona como nova lista caso contrário. Ao estourar o máximo, descarta a
     * lembrada há mais tempo. Devolve a lista salva resultante.
     */
    fun lembrar(conta: Conta): ListaSalva = synchronized(TRAVA) {
        val todas = listar()
        // Matching uses `mesma`, so a different password or host still updates the same entry
        // instead of adding one.
        val existente = todas.firstOrNull { mesma(it.conta, conta) }
        if (existente != null) {
            val atualizada = existente.copy(conta = conta)
            salvar(todas.map { if (it.id == existente.id) atualizada else it })
            atualizada
        } else {
            // The first list is "Lista principal", and later ones fill gaps, e.g. with "Lista 2"
            // and "Lista 4" present, the new one is "Lista 3".
            val padrao = if (todas.isEmpty()) "Lista principal" else "Lista ${proximoNumero(todas)}"
            val nova = ListaSalva(novoId(), padrao, conta)
            // Lista cheia: descarta a lembrada há mais tempo antes de incluir.
            salvar((todas + nova).takeLast(MAX))
            nova
        }
    }

    // An unknown id rewrites the same content without any change.
    fun remover(id: String) = synchronized(TRAVA) { salvar(listar().filterNot { it.id == id }) }

    /** Atualiza a validade conhecida das listas da mesma conta. */
    fun atualizarValidade(conta: Conta, venceEm: Long?) = synchronized(TRAVA) {
        val todas = listar()
        // Nothing is written when no list matches the account.
        if (todas.any { mesma(it.conta, conta) }) {
            salvar(todas.map { if (mesma(it.conta, conta)) it.copy(venceEm = venceEm) else it })
        }
    }

    /** Menor n ≥ 2 sem uso dentre "Lista n". */
    private fun proximoNumero(todas: List<ListaSalva>): Int {
        val usados = todas.mapNotNull { NUMERADA.find(it.nome)?.groupValues?.get(1)?.toIntOrNull() }.toSet()
        var n = 2
        while (n in usados) n++
        return n
    }

    // Entries missing an id, user or host are dropped on read, and the next save removes them from
    // storage.
    private fun ler(o: JSONObject): ListaSalva? {
        val id = o.optString("id")
        val usuario = o.optString("usuario")
        val host = o.optString("host")
        if (id.isBlank() || usuario.isBlank() || host.isBlank()) return null
        return ListaSalva(
            id = id,
            nome = o.optString("nome").ifBlank { "Lista" },
            conta = Conta(o.optString("provedor"), usuario, o.optString("senha"), host),
            venceEm = if (o.has("vence") && !o.isNull("vence")) o.optLong("vence") else null,
        )
    }

    private fun salvar(todas: List<ListaSalva>) {
        val a = JSONArray()
        todas.forEach { l ->
            a.put(
                JSONObject()
                    .put("id", l.id)
                    .put("nome", l.nome)
                    .put("provedor", l.conta.provedor)
                    .put("usuario", l.conta.usuario)
                    .put("senha", l.conta.senha)
                    .put("host", l.conta.host)
                    .put("vence", l.venceEm ?: JSONObject.NULL)
            )
        }
        armazem.gravar(CHAVE, a.toString())
    }

    companion object {
        private const val CHAVE = "listas_salvas"
        /**
         * One lock shared by every instance, so read-modify-write sequences never interleave.
         */
        private val TRAVA = Any()

        const val MAX = 10

        private val NUMERADA = Regex("^Lista (\\d+)$")

        /** "Mesma conta" = provedor (sem diferenciar maiúsculas) + usuário iguais. */
        fun mesma(a: Conta, b: Conta): Boolean =
            a.provedor.trim().equals(b.provedor.trim(), ignoreCase = true) &&
                a.usuario.trim() == b.usuario.trim()

        /** O selo que a lista mostra, dado se está em uso e o agora atual. */
        fun selo(l: ListaSalva, emUso: Boolean, agora: Long): SeloLista = when {
            emUso -> SeloLista.EM_USO
            l.venceEm == null -> SeloLista.SEM_DATA
            // Expiry is inclusive: venceEm equal to now already counts as VENCIDA.
            l.venceEm <= agora -> SeloLista.VENCIDA
            else -> SeloLista.EM_DIA
        }
    }
}
