package com.brirotor.iptv.painel

// Um item da lista servida pelo painel do revendedor. `valor` é o identificador do item (id ou
// nome) e pode ser null quando o painel não o enviou. `apagado`=true marca item removido no painel.
data class ItemRemoto(
    val perfil: String,
    val chave: String,
    val valor: ValorItem?,
    val em: Long,
    val apagado: Boolean
)
