/*
 * Declares two alignment options for a mark: start or centre.
 */
package com.brirotor.iptv.tema

enum class AlinhamentoMarca { Inicio, Centro }
