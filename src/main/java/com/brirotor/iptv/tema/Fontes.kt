/*
 * Declares two font families from bundled font resources: inter maps four weights to separate
 * files, while bebas has a single file registered as Normal weight.
 */
package com.brirotor.iptv.tema

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.brirotor.iptv.R

val inter = FontFamily(
    Font(R.font.inter_regular,    FontWeight.Normal),
    Font(R.font.inter_semibold,   FontWeight.SemiBold),
    Font(R.font.inter_bold,       FontWeight.Bold),
    Font(R.font.inter_extrabold,  FontWeight.ExtraBold),
)

val bebas = FontFamily(
    Font(R.font.bebas_neue,       FontWeight.Normal),
)
