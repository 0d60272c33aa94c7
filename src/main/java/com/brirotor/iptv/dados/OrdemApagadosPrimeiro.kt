/*
 * Comparator that puts RegistroPerfil entries with the greater apagado value first.
 */
package com.brirotor.iptv.dados

import java.util.Comparator

/** Ordena os perfis apagados primeiro. */
class OrdemApagadosPrimeiro<T> : Comparator<T> {
    /**
     * The arguments are swapped so that the order is descending; an element that is not a
     * RegistroPerfil throws ClassCastException.
     */
    override fun compare(a: T, b: T) =
        compareValues((b as RegistroPerfil).apagado, (a as RegistroPerfil).apagado)
}
