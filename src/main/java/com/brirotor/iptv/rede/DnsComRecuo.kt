package com.brirotor.iptv.rede

import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

/**
 * Decide quem resolve: o DNS protegido responde, ou o do aparelho o substitui
 * quando não houve resposta. O relógio e o interruptor chegam por parâmetro.
 */
class DnsComRecuo(
    private val doh: Dns,
    private val sistema: Dns = Dns.SYSTEM,
    private val ligado: () -> Boolean = { true },
    private val agora: () -> Long = { System.currentTimeMillis() },
    private val aoFalhar: () -> Unit = {},
) : Dns {

    @Volatile
    private var pausadoAte: Long = 0L

    override fun lookup(hostname: String): List<InetAddress> {
        // Local names, the switch turned off, or an active pause skip the protected DNS entirely,
        // so a down server costs one timeout per minute, not one per lookup.
        if (!ligado() || ehLocal(hostname) || agora() < pausadoAte) {
            return sistema.lookup(hostname)
        }
        val achados = try {
            doh.lookup(hostname)
        } catch (e: Exception) {
            // Só falha de rede pausa o DNS protegido; nome inexistente não.
            if (e.ehFalhaDeRede()) {
                // Later lookups within the next 60 s go straight to the device DNS; a lookup at
                // t=10 000 pauses until t=70 000.
                pausadoAte = agora() + PAUSA_MS
                aoFalhar()
            }
            // An empty list falls through to the device DNS below, so a missing name is still
            // asked of it once.
            emptyList()
        }
        // Sem resposta do DNS protegido, o do aparelho tenta.
        return achados.ifEmpty { sistema.lookup(hostname) }
    }

    /**
     * UnknownHostException sem causa é "esse nome não existe"; qualquer outra
     * falha conta como queda da rede.
     */
    private fun Exception.ehFalhaDeRede(): Boolean =
        this !is UnknownHostException || cause != null

    /** IP e nome sem ponto resolvem direto pelo DNS do aparelho. */
    private fun ehLocal(nome: String): Boolean {
        // A colon marks an IPv6 literal; a name without a dot, such as a local host, has no public
        // record to ask for.
        if (nome.contains(':') || !nome.contains('.')) return true
        return IPV4.matches(nome)
    }

    companion object {
        private val IPV4 = Regex("""\d{1,3}(\.\d{1,3}){3}""")

        /** Quanto o DNS do aparelho responde sozinho depois de uma queda. */
        const val PAUSA_MS: Long = 60_000
    }
}
