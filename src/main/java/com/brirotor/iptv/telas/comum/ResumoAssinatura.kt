package com.brirotor.iptv.telas.comum

/** Situação da lista ativa, já mastigada para o painel exibir sem decidir nada. Puro (testável). */
data class ResumoAssinatura(
    val situacao: SituacaoLista,
    /** Título da situação da assinatura. */
    val titulo: String,
    /** Texto da validade, ou null quando não há data conhecida. */
    val validade: String?,
    /** Texto do tempo que falta até vencer, ou null. */
    val falta: String?,
    /** Se a situação pede destaque de alerta. */
    val alerta: Boolean,
    /** Fração da validade que ainda resta (1 = inteira, 0 = vencida), para a barra. */
    val fracao: Float,
    /** Uma linha curta para listar a lista. */
    val linhaLista: String,
    /** Uso das conexões da assinatura, ou null. */
    val conexoes: String?,
)
