/*
 * Binds one item to a play callback, passing the item, its name and its URL when invoked.
 */
package com.brirotor.iptv

internal class TocarItemSecao(
    private val item: Item,
    private val onPlay: (Item, String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Items without a URL are ignored, so nothing plays.
        item.url?.let { onPlay(item, item.name, it) }
    }
}
