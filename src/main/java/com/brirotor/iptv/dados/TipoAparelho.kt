/*
 * Converts the device kind between a boolean flag, API strings and enum values.
 */
package com.brirotor.iptv.dados

enum class TipoAparelho(val api: String) {
    TV("tv"),
    CELULAR("celular");

    companion object {
        fun de(ehTv: Boolean) = if (ehTv) TV else CELULAR
        /**
         * Any string other than CELULAR's api value, including unknown ones, falls back to TV.
         */
        fun daApi(s: String) = if (s == CELULAR.api) CELULAR else TV
    }
}
