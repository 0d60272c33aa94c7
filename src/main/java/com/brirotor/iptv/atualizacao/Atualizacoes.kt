package com.brirotor.iptv.atualizacao

import android.content.Context
import com.brirotor.iptv.distribuicao.FabricaAtualizador

/**
 * Acesso único ao [Atualizador] desta instalação. Quem só quer ler usa [atual]; quem precisa
 * dele criado usa [de].
 */
object Atualizacoes {

    @Volatile
    private var instancia: Atualizador? = null

    val maisTarde = MaisTarde()

    /** Cria o [Atualizador] do canal da instalação. Trocar isto muda o que [de] cria. */
    var fabrica: (Context) -> Atualizador = { ctx -> FabricaAtualizador.criar(ctx) }

    /** Devolve o [Atualizador] da instalação, criando-o sob demanda na primeira chamada. */
    fun de(ctx: Context): Atualizador {
        // Fast path without a lock; @Volatile makes a published instance visible to every thread,
        // so later calls skip synchronization.
        instancia?.let { return it }
        return synchronized(this) {
            // Checked again under the lock so two first callers never both run fabrica and end up
            // with different instances.
            instancia ?: fabrica(ctx).also { instancia = it }
        }
    }

    /** O [Atualizador] já instanciado, sem criar um novo; null se ainda não foi criado. */
    val atual: Atualizador? get() = instancia
}
