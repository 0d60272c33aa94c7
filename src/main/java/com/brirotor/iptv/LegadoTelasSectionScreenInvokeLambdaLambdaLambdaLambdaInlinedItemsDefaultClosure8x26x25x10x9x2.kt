package com.brirotor.iptv

class LegadoTelasSectionScreenInvokeLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure8x26x25x10x9x2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws if index is outside items; the key comes from the element.
        return key(items[index])
    }
}
