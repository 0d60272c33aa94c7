/*
 * Turns a per-element content-type function into a lookup by list index, applying contentType to
 * items[index].
 */
package com.brirotor.iptv

class SecaoTipoPorIndice(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Same indexing rule as the key lookup; index must be within items.
        return contentType(items[index])
    }
}
