package com.brirotor.iptv.telas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Lembra em qual ladrilho do mosaico o foco estava, para ele poder voltar ali.
 *
 * @property canalFocado o canal que tem o foco agora.
 * @property alvoVolta o canal para onde o foco deve voltar.
 */
internal class VoltaDoFoco {
    /**
     * Both fields are Compose state, so composables reading them recompose on change; null means
     * no channel.
     */
    var canalFocado by mutableStateOf<String?>(null)
    /**
     * Null means there is no target to return focus to.
     */
    var alvoVolta by mutableStateOf<String?>(null)
}
