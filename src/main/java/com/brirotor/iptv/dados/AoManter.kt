/*
 * Two-valued outcome, Segue or Perdeu, with no behaviour of its own.
 */
package com.brirotor.iptv.dados

enum class AoManter {
    Segue,

    Perdeu,
}
