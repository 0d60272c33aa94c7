package com.brirotor.iptv.tema

/** De onde vem a logo mostrada na marca: embutida, remota ou nenhuma. */
enum class LogoNaMarca { EMBUTIDA, REMOTA, VAZIA }
