package com.brirotor.iptv

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.brirotor.iptv.dados.AlarmeLembrete
import com.brirotor.iptv.desempenho.EscalaMovimento
import com.brirotor.iptv.nav.Aparelho
import com.brirotor.iptv.nav.AppV2
import com.brirotor.iptv.nav.PedidoDeAbertura
import com.brirotor.iptv.vencimento.AlarmeVencimento

class MainActivity : ComponentActivity() {
    @OptIn(ExperimentalComposeUiApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window setup runs before edge-to-edge and composition so the first frame already uses
        // the prepared window.
        Aparelho.prepararJanela(this)
        // Borda-a-borda ANTES da composição: a área do app fica sob as barras do sistema,
        // e as barras (esconderBarras) passam por cima.
        enableEdgeToEdge()
        esconderBarras()
        // Recomposer "lifecycle-aware": pros efeitos segurarem o tempo (LaunchedEffect)
        // honrarem a escala de animação do aparelho.
        val recomposer = window.decorView.createLifecycleAwareWindowRecomposer(
            EscalaMovimento,
            lifecycle,
        )
        setContent(recomposer) { AppV2(this) }
        // Only on a fresh start; after recreation the opening request was already handled, and
        // repeating it would reopen the same content.
        if (savedInstanceState == null) PedidoDeAbertura.de(intent)
        // Reagenda os alarmes de lembrete.
        if (savedInstanceState == null) AlarmeLembrete.reagendarTodos(this)
        // Arma o alarme de vencimento.
        if (savedInstanceState == null) AlarmeVencimento.armar(this)
    }

    override fun onResume() {
        super.onResume()
        // Reaplica a escala de animação do sistema.
        EscalaMovimento.escalaDoSistema(
            Settings.Global.getFloat(
                contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f,
            ),
        )
    }

    // App já aberto: o novo pedido de abertura chega direto aqui.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the newest request, not the
        // launch one.
        setIntent(intent)
        PedidoDeAbertura.de(intent)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The system may show the bars again when focus is lost, for example under a dialog, so
        // they are hidden once more on return.
        if (hasFocus) esconderBarras()
    }

    private fun esconderBarras() {
        // Mantém a tela limpa de notches ou câmeras
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Reassigning the attributes is what applies the change; editing the object in place
            // alone is not enough.
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        // Content is drawn under the bars; without this the hidden bars would still reserve space.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val c = WindowInsetsControllerCompat(window, window.decorView)
        c.hide(WindowInsetsCompat.Type.systemBars())
        // Bars reappear briefly on swipe and hide again by themselves, so playback stays
        // fullscreen.
        c.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
