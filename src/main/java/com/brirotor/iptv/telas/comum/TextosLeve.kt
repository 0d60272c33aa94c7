package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.desempenho.EscolhaLeve
import com.brirotor.iptv.desempenho.FichaAparelho
import com.brirotor.iptv.desempenho.RegraLeve
import java.util.Locale

/** Textos legíveis por trás da escolha de desempenho. */
object TextosLeve {

    /** Opções na ordem de exibição. */
    val opcoes: List<EscolhaLeve> =
        listOf(EscolhaLeve.AUTOMATICO, EscolhaLeve.LIGADO, EscolhaLeve.DESLIGADO)

    /**
     * Summary keeps automatic mode apart from a manual choice, so the text can say what the rule
     * decided.
     */
    fun resumo(escolha: EscolhaLeve, ficha: FichaAparelho): ResumoLeve = when (escolha) {
        EscolhaLeve.LIGADO -> ResumoLeve.LIGADO
        EscolhaLeve.DESLIGADO -> ResumoLeve.DESLIGADO
        // Automatic counts as on exactly when RegraLeve gives a non-null reason for this device.
        EscolhaLeve.AUTOMATICO ->
            if (RegraLeve.motivo(ficha) != null) ResumoLeve.AUTO_LIGADO
            else ResumoLeve.AUTO_DESLIGADO
    }

    /** `6748` → "6,6": MB em GB, com vírgula. */
    fun gb(mb: Long): String =
        String.format(Locale("pt", "BR"), "%.1f", mb / 1024.0)
}
