/*
 * Declares a three-value enum that is private, so only this file sees it.
 */
package com.brirotor.iptv.telas

private enum class Faixa { Inteira, Junta, SoInicio }
