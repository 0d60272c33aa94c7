package com.brirotor.iptv.telas.comum

/** Um pedaço da linha de um canal no guia: um programa (ou nenhum) e o peso da largura
 *  que ele ocupa. */
data class BlocoGrade(val programa: Programa?, val peso: Float)
