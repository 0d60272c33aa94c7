package com.brirotor.iptv

// ============ Modelos de conteúdo ============
enum class Kind { LIVE, MOVIE, SERIES }
