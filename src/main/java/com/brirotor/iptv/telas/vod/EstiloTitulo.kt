/*
 * Defines three fixed title styles, FILME, SERIE and CIANO, with no other data.
 */
package com.brirotor.iptv.telas.vod

enum class EstiloTitulo { FILME, SERIE, CIANO }
