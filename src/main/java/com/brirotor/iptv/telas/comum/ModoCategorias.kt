package com.brirotor.iptv.telas.comum

/** Formas de mostrar a navegação entre categorias. */
enum class ModoCategorias { LATERAL, BOTAO, CHIPS }
