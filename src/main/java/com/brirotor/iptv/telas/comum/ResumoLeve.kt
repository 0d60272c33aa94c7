/*
 * Four states: automatic on and off, plus plain on and off.
 */
package com.brirotor.iptv.telas.comum

enum class ResumoLeve { AUTO_LIGADO, AUTO_DESLIGADO, LIGADO, DESLIGADO }
