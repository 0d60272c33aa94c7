/*
 * Two card format values, RETRATO and PAISAGEM, with no data.
 */
package com.brirotor.iptv.telas.comum

enum class FormatoCartao { RETRATO, PAISAGEM }
