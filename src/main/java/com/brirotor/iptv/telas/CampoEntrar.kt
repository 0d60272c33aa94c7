package com.brirotor.iptv.telas

/** Os campos da tela "Entrar". */
internal enum class CampoEntrar { Provedor, Usuario }
