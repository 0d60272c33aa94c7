package com.brirotor.iptv

/**
 * Navigation destinations, compared structurally since the objects and data classes use value
 * equality.
 */
sealed interface Screen {
    data object Login : Screen
    data object Home : Screen
    /**
     * Kind selects which content section is listed.
     */
    data class Section(val kind: Kind) : Screen
    data class Detail(val item: Item) : Screen
    data object Settings : Screen
    /** [origin] = tela para onde o player deve voltar ao fechar. [resume] = true (padrão)
     *  retoma do ponto salvo; false reinicia do zero. */
    data class Play(
        val title: String, val url: String,
        val item: Item? = null, val playlist: List<Item> = emptyList(),
        val origin: Screen = Home,
        val resume: Boolean = true,
    ) : Screen
}
