/*
 * Adapts a per-element key function into a lookup by list index, applying key to items[index].
 */
package com.brirotor.iptv

class SecaoChavePorIndice(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws if index is outside items; the key comes from the element.
        return key(items[index])
    }
}
