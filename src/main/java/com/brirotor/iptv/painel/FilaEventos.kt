/*
 * Keeps a bounded list of notice events in the Armazem as one encoded string under a single key.
 * guardar and tirar read the whole list through listar, change it, then rewrite it through gravar.
 */
package com.brirotor.iptv.painel

import com.brirotor.iptv.conta.Armazem

/**
 * A fila de eventos de aviso guardada no [Armazem], com no máximo [MAX] itens;
 * quando passa disso, saem os mais antigos.
 */
class FilaEventos(private val armazem: Armazem) {

    fun listar(): List<EventoGuardado> {
        val valor = armazem.ler(CHAVE).orEmpty()
        return valor.split(*charArrayOf()).mapNotNull { item ->
            val partes = item.split(*charArrayOf())
            val id = partes.getOrNull(1)?.toIntOrNull()
            val evento = EventoAviso.entries.firstOrNull { it.valor == partes.getOrNull(2) }
            // Entries with the wrong field count, an unknown event or a non-integer id are dropped
            // rather than failing the read.
            if (partes.size != 4 || !SLUG.matches(partes[0]) || id == null || evento == null)
                null
            else
                EventoGuardado(partes[0], id, evento, partes[3].toLongOrNull())
        }
    }

    fun guardar(e: EventoGuardado) {
        // An equal entry is removed before appending, so a duplicate moves to the end; takeLast
        // keeps the newest MAX, e.g. 51 become the last 50.
        gravar((listar().filter { it != e } + e).takeLast(MAX))
    }

    fun tirar(e: EventoGuardado) {
        gravar(listar().filter { it != e })
    }

    private fun gravar(itens: List<EventoGuardado>) {
        // A null quando is written as an empty field, which toLongOrNull reads back as null.
        val codificado = itens.joinToString(";") { "${it.slug}|${it.id}|${it.evento.valor}|${it.quando ?: ""}" }
        // An empty list is stored as null.
        armazem.gravar(CHAVE, codificado.ifEmpty { null })
    }

    companion object {
        private const val CHAVE = "avisos_eventos"
        const val MAX = 50
        private val SLUG = Regex("")
    }
}
