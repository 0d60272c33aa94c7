package com.brirotor.iptv

import android.content.Context
import android.provider.Settings
import androidx.core.content.edit
import com.brirotor.iptv.painel.IdentidadeAparelho
import com.brirotor.iptv.telas.comum.PinAdulto
import java.security.SecureRandom
import java.util.Random

/** Preferências locais: sessão, identidade do aparelho e PIN adulto. */
object Store {
    private const val P = "conecta_play"

    fun save(ctx: Context, p: Profile) = ctx.getSharedPreferences(P, Context.MODE_PRIVATE).edit {
        putString("type", p.type); putString("name", p.name)
        putString("host", p.host); putString("user", p.user); putString("pass", p.pass)
        putString("m3u", p.m3uUrl)
    }

    fun load(ctx: Context): Profile? = ctx.getSharedPreferences(P, Context.MODE_PRIVATE).let {
        // With no stored type there is no profile; the other fields default to empty strings.
        val t = it.getString("type", null) ?: return null
        Profile(t, it.getString("name", "").orEmpty(), it.getString("host", "").orEmpty(),
            it.getString("user", "").orEmpty(), it.getString("pass", "").orEmpty(),
            it.getString("m3u", "").orEmpty())
    }

    /**
     * This wipes every preference, including id_aparelho and ativacao_key, so new keys are drawn
     * afterwards.
     */
    fun clear(ctx: Context) = ctx.getSharedPreferences(P, Context.MODE_PRIVATE).edit { clear() }

    /** Limpa SÓ a fonte (tipo, nome, host, usuário, senha, m3u), preservando o resto das
     *  preferências. O clear() apaga tudo. */
    fun limparLogin(ctx: Context) = ctx.getSharedPreferences(P, Context.MODE_PRIVATE).edit {
        // Removes only the source keys, so the device ID, activation key and PIN survive a logout.
        remove("type"); remove("name"); remove("host")
        remove("user"); remove("pass"); remove("m3u")
    }

    /** Identificador estável do aparelho: ANDROID_ID, com fallback para 16 bytes
     *  aleatórios em hex, sorteados uma vez e memorizados. */
    private fun idDoAparelho(ctx: Context): String {
        // runCatching keeps a failing ANDROID_ID lookup from throwing, so the code falls through
        // to the stored or random ID.
        runCatching {
            Settings.Secure.getString(ctx.contentResolver, "android_id")
                ?.takeIf { it.isNotBlank() }?.let { return it }
        }
        val p = ctx.getSharedPreferences(P, Context.MODE_PRIVATE)
        // A stored fallback ID is reused only if it is exactly 32 characters, the length of 16
        // bytes in hex; anything else is replaced with a freshly drawn one.
        p.getString("id_aparelho", null)?.takeIf { it.length == 32 }?.let { return it }
        val sorteado = ByteArray(16).also { SecureRandom().nextBytes(it) }
            .joinToString("") { "%02x".format(it) }
        p.edit { putString("id_aparelho", sorteado) }
        return sorteado
    }

    /** Chave estável por aparelho, derivada de [idDoAparelho]. */
    fun deviceKey(ctx: Context): String = IdentidadeAparelho.chave(idDoAparelho(ctx))

    /** Identificador da ATIVAÇÃO do aparelho: sorteado uma vez por aparelho e guardado,
     *  independente do ANDROID_ID. */
    fun ativacaoKey(ctx: Context, random: Random = SecureRandom()): String {
        val p = ctx.getSharedPreferences(P, Context.MODE_PRIVATE)
        // Drawn once and kept, so the key survives ANDROID_ID changes; only a 32-character stored
        // value counts as valid.
        p.getString("ativacao_key", null)?.takeIf { it.length == 32 }?.let { return it }
        val bytes = ByteArray(16).also { random.nextBytes(it) }
        val novo = bytes.joinToString("") { "%02x".format(it) }
        p.edit { putString("ativacao_key", novo) }
        return novo
    }

    /** MAC SINTÉTICO do aparelho, derivado de [idDoAparelho]. NÃO é o MAC WiFi real. */
    fun deviceMac(ctx: Context): String = IdentidadeAparelho.mac(idDoAparelho(ctx))

    // ── PIN dos adultos ──
    /** PIN bruto gravado, ou null se não houver nenhum (ou se estiver em branco). */
    fun adultPinGravado(ctx: Context): String? =
        ctx.getSharedPreferences(P, Context.MODE_PRIVATE).getString("adult_pin", "")?.ifBlank { null }

    /** PIN EFETIVO. Ver [PinAdulto.efetivo] pra regra. */
    fun adultPin(ctx: Context): String = PinAdulto.efetivo(adultPinGravado(ctx))

    /** Grava o PIN. Vazio ou null apaga o PIN gravado e tranca de novo. */
    fun setAdultPin(ctx: Context, pin: String?) {
        // An empty string is stored instead of null, and adultPinGravado treats blank as "no PIN".
        ctx.getSharedPreferences(P, Context.MODE_PRIVATE).edit { putString("adult_pin", pin.orEmpty()) }
        // Clearing the PIN also relocks the adult gate.
        if (pin.isNullOrBlank()) AdultGate.unlocked = false   // sem PIN, não há o que destrancar
    }

}
