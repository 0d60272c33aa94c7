package com.brirotor.iptv.nav

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.dados.TipoAparelho

/**
 * Estado local do aviso de presença na área de perfis.
 */
class EstadoPresenca {
    /** Perfil e tipo do aparelho, enquanto o usuário decide. Nulo = sem aviso. */
    var dialogo by mutableStateOf<Pair<PerfilLocal, TipoAparelho>?>(null)

    /** Marca que um desfecho do aviso já foi tomado. */
    var avisoTomado by mutableStateOf(false)

    /**
     * Only ever starts at zero here; it is an int state so Compose can observe any change to it.
     */
    @Suppress("unused")
    internal var montagem by mutableIntStateOf(0)
}
