package com.brirotor.iptv.renovacao

/**
 * Estados da tela de renovação, pra que o Compose saiba, em cada tela,
 * exatamente o que ela deve estar desenhando.
 */
sealed interface Passo {
    /** Abrindo a renovação, ainda sem os planos. */
    data object Abrindo : Passo

    /** Não tem como renovar por aqui; o recado explica o motivo. */
    data class SemPlanos(val recado: String) : Passo

    /** Escolher o plano. */
    data class Escolher(
        val planos: Planos,
        val escolhido: String,
        val gerando: Boolean = false,
        val recado: String? = null,
    ) : Passo

    /** Informando o CPF pro plano escolhido. */
    data class Cpf(
        val planos: Planos,
        val plano: PlanoApp,
        val erro: String? = null,
        val gerando: Boolean = false,
    ) : Passo

    /** Pix gerado, aguardando o pagamento. */
    data class Pix(
        val planos: Planos,
        val plano: PlanoApp,
        val pix: PixGerado,
        val recebedor: String?,
        val verificando: Boolean = false,
        val recado: String? = null,
    ) : Passo

    /** Página de pagamento aberta por link. */
    data class Pagina(
        val planos: Planos,
        val plano: PlanoApp?,
        val link: String,
        val checkout: String?,
        val verificando: Boolean = false,
        val recado: String? = null,
    ) : Passo

    /** Pagamento confirmado, esperando a conta ser liberada. */
    data class Liberando(
        val plano: PlanoApp?,
        val pix: PixGerado?,
        val pelaRevenda: Boolean,
        val pagoEm: Long,
        /** Momento da última conferência do pagamento. */
        val ultimaConferencia: Long,
        val verificando: Boolean = false,
    ) : Passo

    /** Conta liberada de novo. */
    data class Renovada(
        val plano: PlanoApp?,
        val valorPago: Long?,
        val pagoEm: Long?,
        val novaValidade: Long,
    ) : Passo

    /** O pagamento venceu em [quando]. */
    data class Venceu(
        val planos: Planos,
        val plano: PlanoApp,
        val pix: PixGerado?,
        val quando: Long,
        val verificando: Boolean = false,
        val recado: String? = null,
    ) : Passo
}
