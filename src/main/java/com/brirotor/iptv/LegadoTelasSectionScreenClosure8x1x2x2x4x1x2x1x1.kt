package com.brirotor.iptv

internal class LegadoTelasSectionScreenClosure8x1x2x2x4x1x2x1x1(
    private val item: Item,
    private val onPlay: (Item, String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Items without a URL are ignored, so nothing plays.
        item.url?.let { onPlay(item, item.name, it) }
    }
}
