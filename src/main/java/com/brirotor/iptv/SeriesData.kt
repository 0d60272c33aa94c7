/*
 * Pairs a series' Meta with its episodes, listed per season label.
 */
package com.brirotor.iptv

data class SeriesData(val meta: Meta, val seasons: List<Pair<String, List<Episode>>>)
