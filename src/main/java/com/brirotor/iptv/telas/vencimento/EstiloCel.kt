/*
 * Six fixed button styles for the phone layout, whose ordinals follow declaration order.
 */
package com.brirotor.iptv.telas.vencimento

enum class EstiloCel { PRIMARIO, PRIMARIO_PEQUENO, SECUNDARIO, WHATSAPP, PEQUENO, COPIADO }
