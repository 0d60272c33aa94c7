/*
 * Click handler that hands its stored item to the detail callback on each call.
 */
package com.brirotor.iptv

/**
 * Opens the detail view for the captured item.
 */
internal class AbrirDetalheSecao(
    private val onDetail: (Item) -> Unit,
    private val item: Item
) : () -> Unit {
    override fun invoke() {
        onDetail(item)
    }
}
