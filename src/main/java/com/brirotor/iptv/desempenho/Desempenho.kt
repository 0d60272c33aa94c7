package com.brirotor.iptv.desempenho

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brirotor.iptv.conta.PrefsArmazem
import java.io.File

/**
 * Ponto único de verdade sobre o modo leve e a imagem de compatibilidade.
 */
object Desempenho {

    private const val TAG = "ConectaLeve"

    // ─── Leveza ───────────────────────────────────────────────────────────────

    var ficha = FichaAparelho(
        sdk = Build.VERSION.SDK_INT,
        ramPoucaDoSistema = false,
        memoriaAppMb = 0,
        ramTotalMb = 0,
    )
        /**
         * Starts as a placeholder with zero memory and no low-RAM flag until iniciar replaces it
         * with the values read from the device.
         */
        private set

    /** A preferência do usuário (Automático / Ligado / Desligado). */
    var escolha: EscolhaLeve by mutableStateOf(EscolhaLeve.AUTOMATICO)
        private set

    /** O modo em vigor — o que a interface lê. */
    var atual: Leveza by mutableStateOf(Leveza.NORMAL)
        private set

    /** A ficha gráfica lida na inicialização; vazia até lá. */
    var fichaGrafica = FichaGrafica()
        private set

    // ─── Imagem de compatibilidade ────────────────────────────────────────────

    /** A preferência do usuário sobre a imagem (Automático / Ligado / Desligado). */
    var escolhaImagem: EscolhaImagem by mutableStateOf(EscolhaImagem.AUTOMATICO)
        private set

    /** Se a imagem de compatibilidade está em vigor. */
    var imagemCompativel: Boolean by mutableStateOf(false)
        private set

    /** Lê as fichas do aparelho e as preferências salvas. Chamar uma vez, na inicialização. */
    fun iniciar(ctx: Context) {
        // The device profile must be read before aplicar, because RegraLeve.ligado decides the
        // automatic mode from ficha.
        ficha = lerFicha(ctx)
        aplicar(PrefsLeve(PrefsArmazem(ctx)).escolha)
        Log.i(
            TAG,
            "ficha=$ficha escolha=$escolha leve=${atual.ligado} motivo=${RegraLeve.motivo(ficha)}",
        )

        // fichaGrafica must be filled before aplicarImagem, otherwise RegraImagem would decide
        // from the empty default profile.
        fichaGrafica = lerFichaGrafica()
        aplicarImagem(PrefsImagem(PrefsArmazem(ctx)).escolha)
        Log.i("ConectaLeve", "fichaGrafica=$fichaGrafica escolhaImagem=$escolhaImagem compativel=$imagemCompativel")
    }

    /** Salva a nova escolha da imagem e a aplica de imediato. */
    fun escolherImagem(ctx: Context, nova: EscolhaImagem) {
        // The choice is saved before it is applied, so the next iniciar starts from the same
        // preference.
        PrefsImagem(PrefsArmazem(ctx)).escolha = nova
        aplicarImagem(nova)
        Log.i("ConectaLeve", "escolhaImagem=$nova compativel=$imagemCompativel")
    }

    /** Aplica a nova escolha da imagem de uma vez. */
    private fun aplicarImagem(e: EscolhaImagem) {
        escolhaImagem = e
        // Both fields change together so the interface never reads a choice that disagrees with
        // the flag in force.
        imagemCompativel = RegraImagem.compativel(e, fichaGrafica)
    }

    /** Salva a nova escolha e a aplica de imediato. */
    fun escolher(ctx: Context, nova: EscolhaLeve) {
        PrefsLeve(PrefsArmazem(ctx)).escolha = nova
        aplicar(nova)
        Log.i("ConectaLeve", "escolha=$nova leve=${atual.ligado}")
    }

    /** Aplica a nova escolha de uma vez: o modo, o redutor de movimento. */
    private fun aplicar(e: EscolhaLeve) {
        escolha = e
        // With AUTOMATICO the result depends on ficha; LIGADO and DESLIGADO are passed through
        // RegraLeve as well, not applied directly.
        atual = Leveza.de(RegraLeve.ligado(e, ficha))
        // Motion is reduced exactly when the current mode turns animations off.
        EscalaMovimento.modoLeve(!atual.animacoes)
    }

    private fun lerFicha(ctx: Context): FichaAparelho {
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mem = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
        return FichaAparelho(
            sdk = Build.VERSION.SDK_INT,
            ramPoucaDoSistema = am.isLowRamDevice,
            memoriaAppMb = am.memoryClass,
            ramTotalMb = mem.totalMem / (1024L * 1024),
        )
    }

    /** Arquivos cuja presença denuncia um emulador (BlueStacks, QEMU). */
    private val RASTROS_EMULADOR = listOf(
        "/data/.bluestacks.prop",
        "/boot/bstmods",
        "/mnt/windows/BstSharedFolder",
        "/dev/qemu_pipe",
    )

    /** Lê a ficha gráfica do aparelho. */
    private fun lerFichaGrafica(): FichaGrafica = FichaGrafica(
        fingerprint = Build.FINGERPRINT,
        hardware = Build.HARDWARE,
        model = Build.MODEL,
        manufacturer = Build.MANUFACTURER,
        product = Build.PRODUCT,
        device = Build.DEVICE,
        brand = Build.BRAND,
        qemu = propriedade("ro.kernel.qemu") == "1" || propriedade("ro.boot.qemu") == "1",
        rastroEmulador = RASTROS_EMULADOR.any { File(it).exists() },
    )

    /** Lê uma propriedade do sistema por reflexão; `null` se a reflexão falhar. */
    private fun propriedade(nome: String): String? = try {
        // SystemProperties is not public API, so it is reached by reflection; any failure yields
        // null and the check counts as false.
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, nome) as? String
    } catch (_: Exception) {
        null
    }
}
