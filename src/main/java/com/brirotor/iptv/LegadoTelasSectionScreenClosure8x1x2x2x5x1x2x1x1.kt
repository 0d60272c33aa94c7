package com.brirotor.iptv

/**
 * Opens the detail view for the captured item.
 */
internal class LegadoTelasSectionScreenClosure8x1x2x2x5x1x2x1x1(
    private val onDetail: (Item) -> Unit,
    private val item: Item
) : () -> Unit {
    override fun invoke() {
        onDetail(item)
    }
}
