package com.brirotor.iptv

import androidx.test.core.app.ApplicationProvider
import android.content.Context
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
}
