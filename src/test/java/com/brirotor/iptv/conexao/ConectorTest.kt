package com.brirotor.iptv.conexao

import com.brirotor.iptv.painel.DadosAparelho
import com.brirotor.iptv.painel.PainelFonte
import com.brirotor.iptv.painel.RespostaConfig
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import xtream.ServidorXtream

/** Login como a tela de conexão o faz: Conector + XtreamRepo contra o servidor de teste. */
class ConectorTest {
    private val servidor = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val host = "http://127.0.0.1:${servidor.iniciar()}"
    // O login pelo endereço do servidor não passa pelo painel.
    private val semPainel = object : PainelFonte {
        override suspend fun consultar(slug: String) = RespostaConfig.SemConexao
        // registrar and teste throw if reached, so these logins must never call the panel beyond
        // consultar.
        override suspend fun registrar(slug: String, aparelho: DadosAparelho, usuario: String, dnsId: Int?) = TODO()
        override suspend fun teste(slug: String, mac: String, chave: String) = TODO()
    }
    private val conector = Conector(semPainel, XtreamRepo, tempoPorDnsMs = 5_000)

    @After fun parar() = servidor.parar()

    @Test
    fun loginPeloEnderecoDoServidor() = runBlocking {
        // The trailing slash is dropped: Ok carries the host without it.
        assertEquals(Resultado.Ok(host, null, null, null), conector.conectar("$host/", "demo", "demo123"))
        assertEquals(Resultado.Erro(Mensagens.LOGIN_RECUSADO), conector.conectar(host, "demo", "errada"))
        // O padrão do código de provedor é um literal em branco: todo código é recusado.
        assertEquals(Resultado.Erro(Mensagens.PROVEDOR_NAO_ENCONTRADO), conector.conectar("demo", "demo", "demo123"))
        servidor.parar()
        // With the server stopped, the same good login reports SEM_CONEXAO, not a refusal.
        assertEquals(Resultado.Erro(Mensagens.SEM_CONEXAO), conector.conectar(host, "demo", "demo123"))
    }
}
