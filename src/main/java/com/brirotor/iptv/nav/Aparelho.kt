package com.brirotor.iptv.nav

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.view.WindowManager
import com.brirotor.iptv.Store
import com.brirotor.iptv.painel.DadosAparelho

/** O que o app sabe do aparelho: se é TV, a identidade que o painel vê e a janela. */
object Aparelho {

    /** O MAC e a chave do aparelho, o modelo e a versão do app. */
    fun dados(ctx: Context): DadosAparelho = DadosAparelho(
        mac = Store.deviceMac(ctx),
        chave = Store.deviceKey(ctx),
        modelo = "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
        versao = "2.0.11",
    )

    /** TV: modo de interface de televisão ou recurso leanback. */
    fun ehTv(ctx: Context): Boolean =
        ctx.getSystemService(UiModeManager::class.java)?.currentModeType ==
            Configuration.UI_MODE_TYPE_TELEVISION ||
            ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    /** Antes do primeiro quadro: na TV a tela não apaga sozinha. */
    fun prepararJanela(activity: Activity) {
        // The flag only holds while this window is shown. Non-TV devices keep the system screen
        // timeout.
        if (ehTv(activity)) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
