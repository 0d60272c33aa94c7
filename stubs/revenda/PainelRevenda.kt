/*
 * Stand-in for the reseller panel (the `/api/app/...` API that the app's `painel` package calls).
 * Written for this build from the app's own callers; it is not the real panel. It does the work
 * from its data file: config by slug, notices and their events, profile and item sync (cursor,
 * refusals), presence (one device per profile, with expiry), version lookup and APK download,
 * and the renewal by Pix (plans with prices and new expiry dates, a charge with a BR Code).
 * As a licence service it grants nothing by itself: device registration always answers blocked,
 * the free trial is always refused, and a TV activation code is only delivered after [ativar]
 * (a person on the activation page) was called for it. As a payment service a Pix charge stays
 * unpaid until [pagar] is called for it; it never moves the list's expiry itself.
 */
package revenda

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URL
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class PainelRevenda(dados: File, private val dns: String? = null) {

    private val revendas: JSONObject = JSONObject(dados.readText()).getJSONObject("revendas")
    private val pasta = dados.absoluteFile.parentFile
    private var servidor: HttpServer? = null
    private var endereco = ""

    /** Eventos de avisos recebidos: slug, id, mac, tipo. */
    val eventos = mutableListOf<List<String>>()

    private class Ativacao(var chave: String? = null, var usuario: String? = null, var senha: String? = null)
    private val ativacoes = HashMap<String, Ativacao>()

    private class Registro(val dados: JSONObject, val em: Long, val seq: Long, val apagado: Boolean)
    private class ContaSync { val perfis = LinkedHashMap<String, Registro>(); val itens = LinkedHashMap<Pair<String, String>, Registro>() }
    private val contas = HashMap<String, ContaSync>()
    private var seq = 0L

    private class Vaga(val aparelho: String, val tipo: String, val ate: Long)
    private val vagas = HashMap<String, Vaga>()

    /** Cobranças Pix geradas, por id; só [pagar] as dá por pagas. */
    class Cobranca(val id: String, val usuario: String, val op: String, val expira: Long, var paga: Boolean = false)
    val cobrancas = LinkedHashMap<String, Cobranca>()
    private val tokens = HashMap<String, String>()

    fun iniciar(porta: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", porta), 0)
        s.createContext("/") { ex -> try { responder(ex) } finally { ex.close() } }
        s.start()
        servidor = s
        endereco = "http://127.0.0.1:${s.address.port}"
        return s.address.port
    }

    fun parar() {
        servidor?.stop(0)
    }

    /** A pessoa na página de ativação liberou o [codigo] com estas credenciais Xtream. */
    @Synchronized
    fun ativar(codigo: String, usuario: String, senha: String) {
        ativacoes.getOrPut(codigo.replace("-", "").uppercase()) { Ativacao() }.apply {
            this.usuario = usuario; this.senha = senha
        }
    }

    /** Quem paga a cobrança [id] (o banco, num teste). */
    @Synchronized
    fun pagar(id: String) { cobrancas.getValue(id).paga = true }

    @Synchronized
    private fun responder(ex: HttpExchange) {
        val p = ex.requestURI.rawPath.trim('/').split('/')
        val corpo = ex.requestBody.readBytes().decodeToString()
        val json = { runCatching { JSONObject(corpo) }.getOrNull() }
        val consulta = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        if (p.size == 2 && p[0] == "apk") return apk(ex, p[1])
        if (p.size < 3 || p[0] != "api" || p[1] != "app") return enviar(ex, 404, erro("não encontrado"))
        if (p[2] == "ativacao" && ex.requestMethod == "POST") return ativacao(ex, json())
        val revenda = revendas.optJSONObject(p[2]) ?: return enviar(ex, 404, erro("revenda não encontrada"))
        val slug = p[2]
        when (p.drop(3).joinToString("/") + " " + ex.requestMethod) {
            "config GET" -> enviar(ex, 200, config(revenda))
            "registro POST" -> enviar(ex, 200, JSONObject().put("bloqueado", true)
                .put("mensagem", "Este painel de testes não libera aparelhos."))
            "teste POST" -> enviar(ex, 403, erro("Teste grátis indisponível neste painel."))
            "avisos GET" -> enviar(ex, 200, avisos(revenda))
            "versao GET" -> enviar(ex, 200, versao(revenda, slug, consulta["pacote"]))
            "sync GET" -> puxar(ex, slug, ex.requestHeaders.getFirst("X-Conta"), consulta["desde"] ?: "")
            "sync POST" -> json()?.let { enviar(ex, 200, receber(slug, it)) } ?: enviar(ex, 400, erro("corpo"))
            "sync/presenca POST" -> json()?.let { presenca(ex, slug, it) } ?: enviar(ex, 400, erro("corpo"))
            "sync/presenca/lista POST" -> json()?.let { enviar(ex, 200, lista(slug, it)) } ?: enviar(ex, 400, erro("corpo"))
            "renovacao/planos POST", "renovacao/pix POST", "renovacao/status POST" ->
                enviar(ex, 200, renovacao(revenda, p[4], json() ?: JSONObject()))
            else -> if (p.size == 6 && p[3] == "avisos" && p[5] == "evento" && ex.requestMethod == "POST") {
                evento(ex, slug, revenda, p[4], json())
            } else enviar(ex, 404, erro("não encontrado"))
        }
    }

    // ---- config e avisos ----------------------------------------------------------------------

    private fun config(revenda: JSONObject): JSONObject {
        val c = JSONObject(revenda.getJSONObject("config").toString())
        if (dns != null) c.optJSONArray("dns")?.let { a -> (0 until a.length()).forEach { a.getJSONObject(it).put("url", dns) } }
        return c.put("avisos", vigentes(revenda).length())
    }

    private fun vigentes(revenda: JSONObject): JSONArray {
        val todos = revenda.optJSONArray("avisos") ?: JSONArray()
        val agora = System.currentTimeMillis()
        return JSONArray((0 until todos.length()).map { todos.getJSONObject(it) }
            .filter { it.optLong("ate", 0) == 0L || it.optLong("ate") > agora })
    }

    private fun avisos(revenda: JSONObject) = JSONObject().put("contrato", 1)
        .put("agora", System.currentTimeMillis()).put("avisos", vigentes(revenda)).put("ignorados", JSONArray())

    private fun evento(ex: HttpExchange, slug: String, revenda: JSONObject, id: String, c: JSONObject?) {
        val existe = vigentes(revenda).let { a -> (0 until a.length()).any { a.getJSONObject(it).optString("id") == id } }
        val tipo = c?.optString("tipo")
        if (!existe) return enviar(ex, 404, erro("aviso não encontrado"))
        if (c == null || c.optString("mac").isBlank() || tipo !in setOf("visto", "clique")) return enviar(ex, 400, erro("evento"))
        eventos += listOf(slug, id, c.getString("mac"), tipo!!)
        enviar(ex, 204, null)
    }

    // ---- ativação da TV -----------------------------------------------------------------------

    private fun ativacao(ex: HttpExchange, c: JSONObject?) {
        val codigo = c?.optString("codigo_tv").orEmpty()
        val chave = c?.optString("chave").orEmpty()
        if (!Regex("^[2-9A-HJ-NP-Z]{8}$").matches(codigo) || chave.isBlank()) return enviar(ex, 400, erro("pedido"))
        val a = ativacoes.getOrPut(codigo) { Ativacao() }
        if (a.chave == null) a.chave = chave
        if (a.chave != chave) return enviar(ex, 403, erro("código em uso por outro aparelho"))
        if (a.usuario == null) return enviar(ex, 204, null)
        ativacoes.remove(codigo)
        enviar(ex, 200, JSONObject().put("codigo", codigo).put("usuario", a.usuario).put("senha", a.senha))
    }

    // ---- versão e APK -------------------------------------------------------------------------

    private fun versao(revenda: JSONObject, slug: String, pacote: String?): JSONObject {
        val v = revenda.optJSONObject("versao") ?: return JSONObject()
        val arquivo = File(pasta, v.getString("arquivo"))
        if (pacote != v.optString("pacote") || !arquivo.isFile) return JSONObject()
        val sha = MessageDigest.getInstance("SHA-256").digest(arquivo.readBytes()).joinToString("") { "%02x".format(it) }
        return JSONObject().put("versao", JSONObject().put("codigo", v.getInt("codigo")).put("nome", v.optString("nome"))
            .put("tamanho", arquivo.length()).put("sha256", sha).put("apk", "$endereco/apk/$slug")
            .put("mudancas", v.optJSONArray("mudancas") ?: JSONArray()))
    }

    private fun apk(ex: HttpExchange, slug: String) {
        val arquivo = revendas.optJSONObject(slug)?.optJSONObject("versao")?.let { File(pasta, it.getString("arquivo")) }
        if (arquivo == null || !arquivo.isFile) return enviar(ex, 404, erro("sem arquivo"))
        ex.sendResponseHeaders(200, arquivo.length())
        arquivo.inputStream().use { it.copyTo(ex.responseBody) }
    }

    // ---- sync ---------------------------------------------------------------------------------

    private fun puxar(ex: HttpExchange, slug: String, conta: String?, desde: String) {
        val de = if (desde.isEmpty()) 0L else desde.toLongOrNull() ?: return enviar(ex, 400, erro("cursor"))
        if (conta.isNullOrBlank()) return enviar(ex, 400, erro("conta"))
        val c = contas["$slug|$conta"]
        val completo = desde.isEmpty()
        val todos = c?.let { it.perfis.values + it.itens.values }.orEmpty()
            .filter { it.seq > de && !(completo && it.apagado) }.sortedBy { it.seq }
        val pagina = todos.take(PAGINA)
        val (itens, perfis) = pagina.partition { it.dados.has("chave") }
        enviar(ex, 200, base(c != null).put("cursor", (pagina.lastOrNull()?.seq ?: maxOf(de, seq)).toString())
            .put("mais", todos.size > PAGINA).put("completo", completo)
            .put("perfis", JSONArray(perfis.map(::remoto))).put("itens", JSONArray(itens.map(::remoto))))
    }

    private fun receber(slug: String, lote: JSONObject): JSONObject {
        val codigo = lote.optString("conta")
        val c = contas.getOrPut("$slug|$codigo") { ContaSync() }
        // O código anterior da conta é entregue: o que ele tinha passa para o novo.
        lote.optString("anterior").takeIf { it.isNotEmpty() && it != codigo }?.let { contas.remove("$slug|$it") }?.let { velha ->
            velha.perfis.forEach { (k, v) -> guardar(c.perfis, k, v.dados, v.em, v.apagado) }
            velha.itens.forEach { (k, v) -> guardar(c.itens, k, v.dados, v.em, v.apagado) }
        }
        val r = base(true).put("perfis", JSONArray()).put("itens", JSONArray()).put("recusados", JSONArray())
        val recusar = { perfil: String, chave: String?, motivo: String, para: String? ->
            r.getJSONArray("recusados").put(JSONObject().put("perfil", perfil).put("chave", chave ?: JSONObject.NULL)
                .put("motivo", motivo).put("para", para ?: JSONObject.NULL))
        }
        eachObj(lote.optJSONArray("perfis")) { p ->
            val id = p.optString("id")
            val apagado = p.optBoolean("apagado")
            val vivos = c.perfis.filterValues { !it.apagado }
            val xara = vivos.keys.firstOrNull { it != id && vivos[it]!!.dados.optString("nome").equals(p.optString("nome"), true) }
            val motivo = when {
                !ID.matches(id) || (!apagado && p.optString("nome").isBlank()) -> "invalido"
                apagado || id in vivos -> null
                xara != null -> "mesmo_nome"
                vivos.size >= MAX_PERFIS -> "limite_perfis"
                else -> null
            }
            if (motivo != null) recusar(id, null, motivo, xara.takeIf { motivo == "mesmo_nome" })
            else r.getJSONArray("perfis").put(remoto(guardar(c.perfis, id, p, p.optLong("em"), apagado)))
        }
        eachObj(lote.optJSONArray("itens")) { i ->
            val perfil = i.optString("perfil"); val chave = i.optString("chave")
            when {
                c.perfis[perfil]?.apagado != false -> recusar(perfil, chave, "sem_perfil", null)
                chave.isBlank() || (!i.optBoolean("apagado") && i.optJSONObject("valor") == null) -> recusar(perfil, chave, "invalido", null)
                else -> r.getJSONArray("itens").put(remoto(guardar(c.itens, perfil to chave, i, i.optLong("em"), i.optBoolean("apagado"))))
            }
        }
        return r
    }

    /** O mais novo (pelo `em`) vence; o que fica é devolvido. */
    private fun <K> guardar(m: MutableMap<K, Registro>, k: K, dados: JSONObject, em: Long, apagado: Boolean): Registro {
        val atual = m[k]
        if (atual != null && atual.em >= em) return atual
        return Registro(dados, em, ++seq, apagado).also { m[k] = it }
    }

    private fun remoto(r: Registro): JSONObject = JSONObject(r.dados.toString()).put("em", r.em).put("apagado", r.apagado)
        .apply { if (r.apagado && has("chave")) put("valor", JSONObject.NULL) }

    // ---- presença -----------------------------------------------------------------------------

    private fun presenca(ex: HttpExchange, slug: String, c: JSONObject) {
        val chave = "$slug|${c.optString("conta")}|${c.optString("perfil")}"
        val aparelho = c.optString("aparelho")
        val agora = System.currentTimeMillis()
        val vaga = vagas[chave]?.takeIf { it.ate > agora }
        val outro = vaga != null && vaga.aparelho != aparelho
        val r = base(true).put("dono", false).put("perdeu", false)
        if (outro) r.put("ocupante", JSONObject().put("tipo", vaga!!.tipo).put("ate", vaga.ate))
        when (c.optString("acao")) {
            "entrar" -> if (!outro || c.optBoolean("forcar")) {
                vagas[chave] = Vaga(aparelho, c.optString("tipo"), agora + VALIDADE_MS)
                r.put("dono", true).remove("ocupante")
            }
            "renovar" -> if (outro) r.put("perdeu", true) else {
                vagas[chave] = Vaga(aparelho, c.optString("tipo"), agora + VALIDADE_MS)
                r.put("dono", true)
            }
            "sair" -> if (!outro) vagas.remove(chave)
            else -> return enviar(ex, 400, erro("acao"))
        }
        enviar(ex, 200, r)
    }

    private fun lista(slug: String, c: JSONObject): JSONObject {
        val prefixo = "$slug|${c.optString("conta")}|"
        val agora = System.currentTimeMillis()
        val ocupados = vagas.filter { (k, v) -> k.startsWith(prefixo) && v.ate > agora && v.aparelho != c.optString("aparelho") }
            .map { (k, v) -> JSONObject().put("perfil", k.removePrefix(prefixo)).put("tipo", v.tipo).put("ate", v.ate) }
        return base(true).put("ocupados", JSONArray(ocupados))
    }

    // ---- renovação por Pix --------------------------------------------------------------------

    private fun renovacao(revenda: JSONObject, passo: String, c: JSONObject): JSONObject {
        val nao = { motivo: String -> JSONObject().put("ok", false).put("motivo", motivo) }
        val pix = revenda.optJSONObject("pix") ?: return nao("indisponivel")
        val usuario = c.optString("usuario")
        val senha = revenda.optJSONObject("clientes")?.optString(usuario, null) ?: return nao("nao_encontrado")
        if (c.optString("prova") != sha256("ekko-renovar:v1:${usuario.trim().lowercase()}:$senha")) return nao("nao_encontrado")
        val agora = System.currentTimeMillis()
        val ok = JSONObject().put("ok", true).put("agora", agora).put("beneficiario", pix.getString("beneficiario"))
        if (passo == "planos") {
            val token = UUID.randomUUID().toString().also { tokens[it] = usuario }
            val vence = venceNoXtream(revenda, usuario, senha)?.takeIf { it.isAfter(LocalDate.now()) } ?: LocalDate.now()
            val planos = revenda.getJSONArray("planos")
            val mensal = planos.getJSONObject(0).let { it.getDouble("valor") / it.getInt("meses") }
            return ok.put("token", token).put("token_expira_em", agora + 600_000)
                .put("cliente", JSONObject().put("primeiro_nome", usuario).put("vencimento", vence.toString()))
                .put("planos", JSONArray((0 until planos.length()).map { i ->
                    val pl = JSONObject(planos.getJSONObject(i).toString())
                    val (meses, valor) = pl.getInt("meses") to pl.getDouble("valor")
                    pl.put("valor_a_pagar", valor).put("taxa", 0).put("por_mes", valor / meses)
                        .put("economia", maxOf(0.0, mensal * meses - valor)).put("nova_validade", vence.plusMonths(meses.toLong()).toString())
                })).put("pix_no_app", true).put("gateway", "pix").put("cpf_acima_de", pix.opt("cpf_acima_de"))
                .put("liberacao", pix.optString("liberacao", "automatica"))
        }
        if (tokens[c.optString("token")] != usuario) return nao("token_expirado")
        if (passo == "status") {
            val cob = cobrancas[c.optString("checkout")]?.takeIf { it.usuario == usuario } ?: return nao("nao_encontrado")
            val status = if (cob.paga) "pago" else if (agora > cob.expira) "expirado" else "pendente"
            return ok.put("status", status).put("liberacao", pix.optString("liberacao", "automatica"))
        }
        val plano = revenda.getJSONArray("planos").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .firstOrNull { it.getString("plano") == c.optString("plano") } ?: return nao("nao_encontrado")
        val valor = plano.getDouble("valor")
        val cpf = c.optString("cpf").takeIf { !c.isNull("cpf") && it.isNotEmpty() }
        if (cpf == null && pix.has("cpf_acima_de") && valor > pix.getDouble("cpf_acima_de")) return nao("cpf_obrigatorio")
        if (cpf != null && !Regex("^\\d{11}$").matches(cpf)) return nao("cpf_invalido")
        // O mesmo op devolve a mesma cobrança: repetir o pedido não gera outra.
        val cob = cobrancas.values.firstOrNull { it.op == c.optString("op") && it.usuario == usuario }
            ?: Cobranca(UUID.randomUUID().toString().replace("-", "").take(25), usuario, c.optString("op"), agora + 30 * 60_000L)
                .also { cobrancas[it.id] = it }
        return ok.put("id", cob.id).put("valor", valor).put("valor_a_pagar", valor).put("taxa", 0).put("expira_em", cob.expira)
            .put("copia_cola", brCode(pix, valor, cob.id))
    }

    /** O Pix copia e cola (BR Code, campos EMV e o CRC16 no fim). */
    private fun brCode(pix: JSONObject, valor: Double, txid: String): String {
        fun campo(id: String, v: String) = id + "%02d".format(v.length) + v
        val semCrc = campo("00", "01") +
            campo("26", campo("00", "br.gov.bcb.pix") + campo("01", pix.getString("chave"))) +
            campo("52", "0000") + campo("53", "986") + campo("54", "%.2f".format(Locale.US, valor)) + campo("58", "BR") +
            campo("59", pix.getString("beneficiario").take(25)) + campo("60", pix.getString("cidade").take(15)) +
            campo("62", campo("05", txid)) + "6304"
        return semCrc + com.brirotor.iptv.renovacao.BrCode.crc16(semCrc)
    }

    /** A validade atual da lista, lida no servidor Xtream da revenda; null se ele não responde. */
    private fun venceNoXtream(revenda: JSONObject, usuario: String, senha: String): LocalDate? = runCatching {
        val host = dns ?: revenda.getJSONObject("config").getJSONArray("dns").getJSONObject(0).getString("url")
        val con = URL("$host/player_api.php?username=$usuario&password=$senha").openConnection().apply { connectTimeout = 2000; readTimeout = 3000 }
        val seg = JSONObject(con.getInputStream().use { it.readBytes().decodeToString() }).getJSONObject("user_info").getString("exp_date").toLong()
        Instant.ofEpochSecond(seg).atZone(ZoneId.of("America/Sao_Paulo")).toLocalDate()
    }.getOrNull()

    private fun sha256(t: String) = MessageDigest.getInstance("SHA-256").digest(t.toByteArray()).joinToString("") { "%02x".format(it) }

    // ---- comum --------------------------------------------------------------------------------

    private fun base(existe: Boolean) = JSONObject().put("contrato", 1).put("agora", System.currentTimeMillis()).put("existe", existe)

    private fun erro(m: String) = JSONObject().put("erro", m)

    private fun eachObj(a: JSONArray?, f: (JSONObject) -> Unit) {
        for (i in 0 until (a?.length() ?: 0)) a!!.optJSONObject(i)?.let(f)
    }

    private fun enviar(ex: HttpExchange, codigo: Int, corpo: JSONObject?) {
        val bytes = corpo?.toString()?.toByteArray() ?: ByteArray(0)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(codigo, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    companion object {
        const val PAGINA = 200
        const val MAX_PERFIS = 5
        const val VALIDADE_MS = 90_000L
        private val ID = Regex("^[A-Za-z0-9_-]{1,40}$")
    }
}

/** `main [dados.json] [url do Xtream para o dns] [porta]`: sobe o painel e mostra o endereço. */
fun main(args: Array<String>) {
    val painel = PainelRevenda(File(args.getOrElse(0) { "stubs/revenda/painel.json" }), args.getOrNull(1))
    val porta = painel.iniciar(args.getOrNull(2)?.toInt() ?: 0)
    println("painel da revenda em http://127.0.0.1:$porta (-Dbrirotor.painel=http://127.0.0.1:$porta)")
}
