package com.brirotor.iptv

/** Categoria do Xtream (`category_id`, `category_name`). */
data class Cat(val id: String, val name: String)
