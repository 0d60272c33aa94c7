/*
 * Predicate for a scroll-in-progress flow that keeps only the moments scrolling has stopped.
 */
package com.brirotor.iptv

/**
 * Returns the negation of its argument, so applying it flips a flag.
 */
internal class RolagemParada : suspend (Boolean) -> Boolean {
    override suspend operator fun invoke(value: Boolean): Boolean = !value
}
