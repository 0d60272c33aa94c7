/*
 * A stateless singleton function that ignores its argument and yields null.
 */
package com.brirotor.iptv

/**
 * Default content type: null for every element.
 */
object SecaoTipoConteudoNulo : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
