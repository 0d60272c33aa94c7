package com.brirotor.iptv

/**
 * Default content type: null for every element.
 */
object LegadoTelasSectionScreenInvokeLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure8x26x25x10x9x1 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
