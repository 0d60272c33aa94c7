/*
 * Holds one item's playback position, its duration and its last update time.
 */
package com.brirotor.iptv

data class Watch(val item: Item, val position: Long, val duration: Long, val updated: Long)
