package com.brirotor.iptv

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.brirotor.iptv.nav.Aparelho
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecursosTest {
    @Test
    fun osIdsDoRJavaCommitadoAchamOsRecursos() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("Ajustes", ctx.getString(R.string.abas_ajustes))
        assertEquals("3 temporadas", ctx.resources.getQuantityString(R.plurals.inicio_temporadas, 3, 3))
    }

    @Test
    fun oManifestoTemAVersaoQueOAppMostra() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val pacote = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        // A versão dos ajustes e do aparelho, e o build 13 de que o atualizador parte.
        assertEquals(Aparelho.dados(ctx).versao to 13L, pacote.versionName to pacote.longVersionCode)
    }
}
