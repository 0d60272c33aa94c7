/*
 * Runs AtualizadorApk end to end against a local reseller panel that advertises version 14 for
 * slug demo but serves a file that is not an APK of the app. It follows procurar from finding the
 * new version, through the estado flow while downloading, to the rejected download, then checks
 * that the rejected version is not fetched again and that a null slug and a stopped panel each
 * give their own Procura result.
 */
package com.brirotor.iptv.atualizacao

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.brirotor.iptv.painel.VersaoHttp
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import revenda.PainelRevenda

@RunWith(RobolectricTestRunner::class)
class AtualizadorApkTest {
    @get:Rule val pasta = TemporaryFolder()

    @Test
    fun procuraBaixaERecusaOArquivoQueNaoPassaNaConferencia() = runBlocking {
        // O painel publica a versão 14, mas o arquivo não é um APK do app.
        pasta.newFile("app.apk").writeBytes(ByteArray(70_000) { it.toByte() })
        val dados = pasta.newFile("painel.json").apply {
            writeText("""{"revendas":{"demo":{"config":{"ativo":true},"versao":
                {"pacote":"com.brirotor.iptv","codigo":14,"nome":"2.0.12","arquivo":"app.apk"}}}}""")
        }
        val painel = PainelRevenda(dados)
        val url = "http://127.0.0.1:${painel.iniciar()}"
        val app = ApplicationProvider.getApplicationContext<Context>()
        val atualizador = AtualizadorApk(app, VersaoHttp(url))

        assertEquals(Procura.NOVA, atualizador.procurar("demo"))
        // Waits at most 20 seconds for the first state that is no longer Baixando, which is the
        // outcome of the download.
        val fim = withTimeout(20_000) { atualizador.estado.first { it !is EstadoAtualizacao.Baixando } }
        assertEquals(EstadoAtualizacao.Nada, fim)
        // The rejected download leaves no file under cacheDir/atualizacao named after version 14.
        assertFalse(File(app.cacheDir, "atualizacao/conecta-14.apk").exists())
        // A versão recusada não é baixada de novo.
        assertEquals(Procura.EM_DIA, atualizador.procurar("demo"))
        assertEquals(EstadoAtualizacao.Nada, atualizador.estado.value)
        assertEquals(Procura.SEM_PAINEL, atualizador.procurar(null))
        painel.parar()
        // After parar the panel no longer answers, so the check gives FALHOU instead of EM_DIA.
        assertEquals(Procura.FALHOU, atualizador.procurar("demo"))
    }
}
