package com.brirotor.iptv

/**
 * Default content type: null for every element.
 */
object SecaoTipoConteudoNulo : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
