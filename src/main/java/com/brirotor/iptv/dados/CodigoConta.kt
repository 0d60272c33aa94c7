package com.brirotor.iptv.dados

import com.brirotor.iptv.conta.Conta
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Derivação da **identidade de sincronização** da conta.
 *
 * Código = `PBKDF2-SHA256(senha, salt, 20000)`, com a senha em minúsculas como chave e o
 * `salt` formado pela versão do formato + slug + usuário. Determinístico: a mesma conta
 * reproduz o mesmo código em qualquer aparelho.
 *
 * PBKDF2 é implementado à mão com `HmacSHA256`, gerando só o primeiro bloco (32 bytes).
 */
object CodigoConta {

    /** Custo computacional do PBKDF2. */
    const val ITERACOES = 20_000

    private val SLUG = Regex("^[a-z0-9]{3,20}$")

    /**
     * Slug **fixo** da conta, ou, na falta dele, o [Conta.provedor] normalizado, desde que
     * sirva de slug (3 a 20 letras minúsculas ou dígitos). `null` ⇒ nenhum dos dois serve,
     * e [de] cai no modo local.
     */
    fun slugDe(conta: Conta, slugFixo: String?): String? {
        // An invalid fixed slug is ignored silently and the provider is tried instead.
        val fixo = slugFixo?.trim()?.lowercase()?.takeIf { SLUG.matches(it) }
        if (fixo != null) return fixo
        val auto = conta.provedor.trim().lowercase()
        return auto.takeIf { SLUG.matches(it) }
    }

    /**
     * A identidade da conta, ou `null` quando não há usuário ou senha a partir dos quais
     * derivar.
     *
     * Com slug (ver [slugDe]), o código é derivado da senha ([codigo]). Na falta do slug,
     * cai no **modo local**: slug vazio, `usuario` = provedor + `|` + usuário, e o código é
     * `local:` seguido do SHA-256 disso — não depende da senha.
     */
    fun de(conta: Conta, slugFixo: String?): ContaSync? {
        val usuario = conta.usuario.trim().lowercase()
        // Both checks run before any derivation; an empty password returns null even in local
        // mode, although the local code ignores it.
        if (usuario.isEmpty() || conta.senha.isEmpty()) return null
        val slug = slugDe(conta, slugFixo)
        if (slug == null) {
            val lista = conta.provedor.trim().lowercase().trimEnd('/') + "|" + usuario
            return ContaSync(
                slug = "",
                usuario = lista,
                codigo = "local:" + sha256("conecta-local:1\n" + lista),
            )
        }
        return ContaSync(slug, usuario, codigo(slug, usuario, conta.senha))
    }

    /** Código (hex, 64 caracteres) de uma conta já identificada por [slug] + [usuario]. */
    fun codigo(slug: String, usuario: String, senha: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply {
            // The key is the lowercased password, so passwords differing only in case give the
            // same code.
            init(SecretKeySpec(senha.lowercase().toByteArray(Charsets.UTF_8), "HmacSHA256"))
        }
        // The version prefix and newlines separate the fields, so slug "abc" with user "de" cannot
        // collide with slug "abcd" and user "e" (a slug never holds a newline).
        val salt = "conecta-sync:1\n$slug\n${usuario.trim().lowercase()}".toByteArray(Charsets.UTF_8)
        // PBKDF2 com uma saída só de 32 bytes = o bloco T1: U1..U20000, resultado = XOR.
        val u1 = mac.doFinal(salt + byteArrayOf(0, 0, 0, 1))
        // t must be a copy: u1 stays as the first U while t accumulates the XOR of all 20000
        // rounds.
        val t = u1.copyOf()
        var u = u1
        repeat(ITERACOES - 1) {
            u = mac.doFinal(u)
            for (i in t.indices) t[i] = (t[i].toInt() xor u[i].toInt()).toByte()
        }
        return t.hex()
    }

    /**
     * Compara a identidade guardada ([dono]) com a recém-derivada ([nova]).
     *
     * Sem [dono], semeia. Mesmo código, ou nenhuma das duas sincronizável, segue igual. Se o
     * dono sincroniza, tem o mesmo slug e usuário e o bind é [recente], é renovação do
     * código; nos demais casos, troca.
     */
    fun decidir(dono: ContaSync?, nova: ContaSync, recente: Boolean): Decisao = when {
        dono == null -> Decisao.Semear
        dono.codigo == nova.codigo -> Decisao.Mesma
        // Two local identities never synced, so their codes changing is treated as no change
        // rather than a swap.
        !dono.sincroniza && !nova.sincroniza -> Decisao.Mesma  // conta local trocada: sem vestígio de sync
        recente && dono.sincroniza && dono.slug == nova.slug && dono.usuario == nova.usuario ->
            Decisao.Renovacao(dono.codigo)
        else -> Decisao.Troca(dono)
    }

    private fun ByteArray.hex(): String {
        val d = "0123456789abcdef"
        return buildString(size * 2) { for (b in this@hex) { val v = b.toInt() and 0xFF; append(d[v ushr 4]); append(d[v and 0xF]) } }
    }

    private fun sha256(texto: String): String =
        java.security.MessageDigest.getInstance("SHA-256").digest(texto.toByteArray(Charsets.UTF_8)).hex()
}
