package com.brirotor.iptv.atualizacao

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.brirotor.iptv.conta.Armazem
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.painel.VersaoApp
import com.brirotor.iptv.painel.VersaoHttp
import com.brirotor.iptv.rede.DnsEkko
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Atualização por APK — para quem NÃO entrou pela Play Store.
 *
 * Busca a versão no painel, baixa, confere e entrega ao instalador do próprio Android, que
 * só instala com o nosso pacote, a mesma assinatura e um `versionCode` maior.
 */
class AtualizadorApk(
    private val app: Context,
    private val fonte: VersaoHttp = VersaoHttp("https://painel.example"),
    private val codigoInstalado: Int = 13,
    private val pacote: String = "com.brirotor.iptv",
    private val temPainel: Boolean = "https://painel.example".isNotBlank(),
    private val armazem: Armazem = PrefsArmazem(app),
) : Atualizador {

    override val canal: Canal = Canal.APK

    private val _estado = MutableStateFlow<EstadoAtualizacao>(EstadoAtualizacao.Nada)
    override val estado: StateFlow<EstadoAtualizacao> = _estado

    /**
     * SupervisorJob: a failed download or install coroutine does not cancel the scope, so later
     * launches still run.
     */
    private val escopo = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val http = OkHttpClient.Builder()
        .dns(DnsEkko)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /** Pasta interna (não depende de permissão nenhuma) onde o APK fica enquanto é checado. */
    private val pasta = File(app.cacheDir, "atualizacao")

    @Volatile private var download: Job? = null
    private val trava = Mutex()

    @Volatile private var oferecida: VersaoApp? = null

    /**
     * O que foi recusado na conferência, guardado pelo código e pelo hash.
     */
    @Volatile private var recusada: Pair<Int, String>? = null

    /**
     * Sessão de instalação já entregue ao Android e ainda sem resultado.
     */
    @Volatile private var sessaoAberta: Int? = null

    override suspend fun procurar(slug: String?): Procura {
        // Sem slug ou sem painel não dá para dizer qual versão o aparelho precisa.
        if (slug == null || !temPainel) return Procura.SEM_PAINEL

        // The lock keeps concurrent searches from each starting a download or resetting the state
        // while another is deciding.
        return trava.withLock {
            // Não atropela uma instalação já pedida.
            val atual = _estado.value
            // While a download or install is in progress, the search reports NOVA without
            // contacting the panel and without touching the state.
            if (atual is EstadoAtualizacao.Baixando || atual is EstadoAtualizacao.Instalando) {
                return@withLock Procura.NOVA
            }

            val resultado = fonte.buscar(slug, pacote)
            val status = RegrasAtualizacao.procura(true, resultado, codigoInstalado)
            if (status == Procura.FALHOU) return@withLock Procura.FALHOU

            val publicada = resultado.getOrNull()
            if (publicada != null && RegrasAtualizacao.deveBaixar(publicada, codigoInstalado, recusada)) {
                // Mesma versão que já está na tela: não recomeça o download.
                if (!(atual is EstadoAtualizacao.Pronta && oferecida == publicada)) {
                    baixar(publicada, naFrente = false)
                }
                return@withLock Procura.NOVA
            }

            if (status == Procura.EM_DIA) {
                // Em dia: some com o que sobrou de versões velhas e com a marca de instalar
                // ao voltar.
                limparPasta(manter = null)
                // Clearing the mark here means an install-on-return request left from an older
                // offer cannot fire later.
                armazem.gravar(CHAVE_INSTALAR, null)
            }
            oferecida = null
            _estado.value = EstadoAtualizacao.Nada
            Procura.EM_DIA
        }
    }

    override fun atualizarAgora(activity: Activity) {
        // With nothing offered there is nothing to install; the call is a no-op.
        val versao = oferecida ?: return
        when (RegrasAtualizacao.acaoAgora(_estado.value)) {
            AcaoAgora.NADA -> Unit

            AcaoAgora.ESPERAR_DOWNLOAD -> {
                _estado.update { atual ->
                    if (atual is EstadoAtualizacao.Baixando) {
                        atual.copy(instalarAoTerminar = true)
                    } else {
                        atual
                    }
                }
                // Pode ter terminado entre a leitura e o update — o que valeu foi o estado
                // novo, e nele a marca já está. Não dependemos da corrida.
                if (_estado.value is EstadoAtualizacao.Pronta) {
                    instalar(versao, activity)
                }
            }

            // Pode já ter sido apagado pelo Android ou corrompido no download.
            AcaoAgora.BAIXAR_DE_NOVO -> baixar(versao, naFrente = true)

            AcaoAgora.INSTALAR -> instalar(versao, activity)
        }
    }

    override fun voltouParaFrente() {
        val atual = _estado.value
        val versao = oferecida ?: return
        // The install only runs automatically if the user had been sent to the permission screen
        // (faltaLiberar) and has now actually granted it.
        if (atual is EstadoAtualizacao.Pronta && atual.faltaLiberar && podeInstalar()) {
            instalar(versao, atividade = null)
        }
    }

    /** Resultado da sessão de instalação, vindo do [RecebedorInstalacao]. */
    fun resultado(status: Int, mensagem: String?) {
        // Any result closes the session, so the next enviarAoInstalador may open a new one.
        sessaoAberta = null
        // If the state no longer carries a version, the result has nothing to attach to and is
        // dropped.
        val versao = RegrasAtualizacao.versao(_estado.value) ?: return
        _estado.value = when (status) {
            PackageInstaller.STATUS_SUCCESS -> EstadoAtualizacao.Nada

            // Não é erro: o usuário mesmo recusou. Volta para a tela sem alarme falso.
            PackageInstaller.STATUS_FAILURE_ABORTED -> EstadoAtualizacao.Pronta(versao)

            else -> EstadoAtualizacao.Falhou(
                versao,
                "O Android não instalou a atualização (${mensagem ?: "erro $status"}).",
            )
        }
    }

    // ---------------------------------------------------------------- download

    private fun baixar(versao: VersaoApp, naFrente: Boolean) {
        // Only one download at a time. A new version or a forced retry replaces the running one
        // before the state is reset to Baixando at 0.
        download?.cancel()
        oferecida = versao
        val nova = VersaoNova.doPainel(versao)
        _estado.value = EstadoAtualizacao.Baixando(nova, progresso = 0f, instalarAoTerminar = naFrente)

        download = escopo.launch {
            try {
                pasta.mkdirs()
                // Deletes every other file, including older versions and leftover ".parcial"
                // files, but keeps a finished file of this same code so it can be reused by the
                // size shortcut.
                limparPasta(manter = versao.codigo)

                val arquivo = arquivoDe(versao)
                // An existing file of exactly the published size is only hashed, not downloaded
                // again. It still goes through the full check below, so a file of the right size
                // but wrong content is rejected and deleted.
                val sha = if (arquivo.length() == versao.tamanho) {
                    shaDe(arquivo) // Já temos o arquivo inteiro: é conferência, não download.
                } else {
                    baixarPara(versao, arquivo)
                }

                val erro = conferir(versao, arquivo, sha)
                if (erro != null) {
                    Log.w("Atualizacao", "versão ${versao.codigo} recusada: $erro")
                    arquivo.delete()
                    // Sem isso, TODA busca baixava o mesmo arquivo inteiro de novo.
                    recusada = versao.codigo to versao.sha256
                    oferecida = null
                    _estado.value = EstadoAtualizacao.Nada
                    return@launch
                }

                // A marca de instalar ao voltar só vale se a versão pronta agora é a mesma.
                val instalarNaVolta = RegrasAtualizacao.instalarAoVoltar(
                    marca = armazem.ler(CHAVE_INSTALAR),
                    versaoPronta = nova,
                    podeInstalar = podeInstalar(),
                )
                // The mark is consumed here whether or not it applied, so it is used at most once.
                armazem.gravar(CHAVE_INSTALAR, null)

                // Done with update so that an instalarAoTerminar set by atualizarAgora while the
                // download ran is read from the latest state and is not lost.
                _estado.update { atual ->
                    EstadoAtualizacao.Pronta(
                        nova,
                        instalarNaVolta ||
                            (atual as? EstadoAtualizacao.Baixando)?.instalarAoTerminar == true,
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the job really ends. Catching it as a generic
                // Exception would report a replaced download as Falhou.
                throw e
            } catch (e: Exception) {
                _estado.value = EstadoAtualizacao.Falhou(
                    nova,
                    "Não deu para baixar a atualização. Confira a internet e tente de novo.",
                )
            }
        }
    }

    private fun arquivoDe(versao: VersaoApp) = File(pasta, "conecta-${versao.codigo}.apk")

    private fun limparPasta(manter: Int?) {
        pasta.listFiles()?.forEach { arquivo ->
            if (manter == null || arquivo.name != "conecta-$manter.apk") arquivo.delete()
        }
    }

    /**
     * Baixa e calcula o SHA-256 na mesma passada: o arquivo é lido uma vez só.
     * Grava num ".parcial" e só renomeia ao fim — o instalador nunca pode pegar um APK pela
     * metade achando que é o bom.
     */
    private suspend fun baixarPara(versao: VersaoApp, destino: File): String {
        // The download goes to "conecta-<codigo>.apk.parcial" first. The final name only appears
        // after renameTo succeeds, so arquivoDe and the size shortcut above never see a
        // half-written file.
        val parcial = File(pasta, destino.name + ".parcial")
        val digest = MessageDigest.getInstance("SHA-256")
        var lido = 0L

        val pedido = Request.Builder()
            .url(versao.apk)
            .header("User-Agent", "BriroTor/2.0")
            .build()

        http.newCall(pedido).execute().use { resposta ->
            if (!resposta.isSuccessful) error("HTTP ${resposta.code}")
            val corpo = resposta.body ?: error("resposta vazia")
            var ultimo = -1

            corpo.byteStream().use { entrada ->
                parcial.outputStream().use { saida ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        // Checked once per chunk, so cancelling the job (from download?.cancel())
                        // stops the transfer within one read.
                        coroutineContext.ensureActive()
                        val n = entrada.read(buffer)
                        if (n < 0) break
                        lido += n
                        // Maior que o publicado = não é a versão que foi conferida pelo painel.
                        // A conferência do fim pegaria, mas não há por que encher o celular antes.
                        if (lido > versao.tamanho) error("maior que o publicado")
                        digest.update(buffer, 0, n)
                        saida.write(buffer, 0, n)

                        // Whole percent of the published size, for example 2_500_000 of 10_000_000
                        // bytes gives 25. The state is only updated when this number changes, so
                        // there are at most about 101 updates per download instead of one per 64
                        // KiB chunk.
                        val pct = (lido * 100 / versao.tamanho).toInt()
                        if (pct != ultimo) {
                            ultimo = pct
                            _estado.update { atual ->
                                if (atual is EstadoAtualizacao.Baixando) {
                                    atual.copy(progresso = pct / 100f)
                                } else {
                                    atual
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!parcial.renameTo(destino)) error("não deu para guardar o arquivo")
        return digest.digest().hex()
    }

    private fun shaDe(arquivo: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        arquivo.inputStream().use { entrada ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = entrada.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().hex()
    }

    /**
     * The "and 0xff" turns the signed byte into 0..255, so -1 prints as "ff" and not as a negative
     * number. The result is lowercase hex, two characters per byte.
     */
    private fun ByteArray.hex(): String =
        joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /**
     * Tudo o que prova que este arquivo é o app, e não outro com o mesmo nome.
     *
     * As assinaturas vêm das duas pontas: a do APK instalado e a do APK baixado.
     */
    private fun conferir(versao: VersaoApp, arquivo: File, sha256: String): String? {
        val pm = app.packageManager
        val sdk = Build.VERSION.SDK_INT
        val flags = RegrasAtualizacao.flagsArquivo(
            sdk,
            PackageManager.GET_SIGNATURES,
            PackageManager.GET_SIGNING_CERTIFICATES,
        )

        // If either lookup throws, it becomes null, and the check then receives null package and
        // code and empty signature sets instead of crashing the download.
        val arquivoApk = runCatching { pm.getPackageArchiveInfo(arquivo.path, flags) }.getOrNull()
        val instalado = runCatching { pm.getPackageInfo(app.packageName, flags) }.getOrNull()
        val origem = arquivoApk?.let { RegrasAtualizacao.origemCertificados(sdk, it.temSigningInfo(), !it.signatures.isNullOrEmpty()) }
            ?: OrigemCertificados.NENHUMA

        return RegrasAtualizacao.conferir(
            Conferencia(
                tamanhoEsperado = versao.tamanho,
                tamanhoBaixado = arquivo.length(),
                shaEsperado = versao.sha256,
                shaBaixado = sha256,
                pacoteEsperado = pacote,
                pacoteDoArquivo = arquivoApk?.packageName,
                codigoEsperado = versao.codigo,
                codigoDoArquivo = arquivoApk?.codigoDe(),
                assinaturasInstaladas = instalado?.assinaturas(origem, soAtual = true) ?: emptySet(),
                assinaturasDoArquivo = arquivoApk?.assinaturas(origem, soAtual = false) ?: emptySet(),
            ),
        )
    }

    private fun PackageInfo.temSigningInfo() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && signingInfo != null

    private fun PackageInfo.codigoDe(): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else versionCode.toLong()

    /** Na API 28+ o SDK separa o certificado ATUAL do HISTÓRICO (rotação de chave). */
    @Suppress("DEPRECATION")
    private fun PackageInfo.assinaturas(origem: OrigemCertificados, soAtual: Boolean): Set<String> {
        val certificados = when (origem) {
            OrigemCertificados.SIGNING_INFO -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                signingInfo?.let {
                    when {
                        it.hasMultipleSigners() -> it.apkContentsSigners
                        // The installed app is compared by its current certificate only, while the
                        // downloaded file offers its whole history. A file signed with a rotated
                        // key still matches the installed current certificate.
                        soAtual -> it.signingCertificateHistory?.takeLast(1)?.toTypedArray()
                        else -> it.signingCertificateHistory
                    }
                }
            } else {
                null
            }
            OrigemCertificados.SIGNATURES -> signatures
            OrigemCertificados.NENHUMA -> null
        }
        return (certificados ?: emptyArray())
            .map { MessageDigest.getInstance("SHA-256").digest(it.toByteArray()).hex() }
            .toSet()
    }

    // ---------------------------------------------------------------- instalação

    private fun podeInstalar(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            app.packageManager.canRequestPackageInstalls()

    private fun instalar(versao: VersaoApp, atividade: Activity?) {
        val arquivo = arquivoDe(versao)
        val nova = VersaoNova.doPainel(versao)

        // Sumiu entre o download e o "vamos lá".
        if (!arquivo.isFile) {
            baixar(versao, naFrente = true)
            return
        }

        if (!podeInstalar()) {
            // Guarda a marca de instalar ao voltar, para quando o usuário liberar a instalação.
            armazem.gravar(CHAVE_INSTALAR, RegrasAtualizacao.marcaInstalar(nova))
            // If the settings screen cannot be opened, execution falls through and the installer
            // is called anyway. The system then handles the missing permission itself.
            if (abrirLiberacao(atividade)) {
                _estado.value = EstadoAtualizacao.Pronta(nova, faltaLiberar = true)
                return
            }
        }

        armazem.gravar(CHAVE_INSTALAR, null)
        _estado.value = EstadoAtualizacao.Instalando(nova)
        escopo.launch {
            try {
                enviarAoInstalador(arquivo)
                // Não vira "Pronta" aqui: o resultado volta pelo RecebedorInstalacao.
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _estado.value = EstadoAtualizacao.Falhou(
                    nova,
                    "Não deu para abrir o instalador. Tente de novo.",
                )
            }
        }
    }

    /** Abre a tela do SISTEMA onde o usuário autoriza instalar fora da Play Store. */
    private fun abrirLiberacao(atividade: Activity?): Boolean {
        // Below API 26 there is no per-app permission screen. podeInstalar is already true there,
        // so this path is not reached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        val tentativas = listOf(
            Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${app.packageName}"),
            ),
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), // lista geral
        )
        for (intent in tentativas) {
            try {
                if (atividade != null) {
                    atividade.startActivity(intent)
                } else {
                    // Starting an activity from a non-Activity context requires NEW_TASK,
                    // otherwise startActivity throws.
                    app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                return true
            } catch (_: ActivityNotFoundException) {
                // Aqui a próxima tentativa ainda tem alguma chance de existir.
            } catch (_: SecurityException) {
                // O fabricante bloqueia chamar a tela direto: cai na lista geral.
            }
        }
        return false
    }

    /**
     * Entrega o APK ao instalador por uma sessão do PackageInstaller; o resultado volta pelo
     * [RecebedorInstalacao].
     */
    @Synchronized
    private fun enviarAoInstalador(arquivo: File) {
        val instalador = app.packageManager.packageInstaller

        // Uma sessão por vez: se a anterior ainda existe, este pedido fica sem efeito.
        sessaoAberta?.let { aberta ->
            val ainda = runCatching { instalador.getSessionInfo(aberta) }.getOrNull() != null
            if (ainda) return
            sessaoAberta = null
        }

        val id = instalador.createSession(
            PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                setAppPackageName(app.packageName)
                setSize(arquivo.length())
            },
        )
        sessaoAberta = id

        try {
            instalador.openSession(id).use { sessao ->
                arquivo.inputStream().use { entrada ->
                    sessao.openWrite("conecta.apk", 0, arquivo.length()).use { saida ->
                        entrada.copyTo(saida, bufferSize = 64 * 1024)
                        // Forces the bytes to storage before commit, so the installer does not
                        // read a file that is still partly in buffers.
                        sessao.fsync(saida)
                    }
                }

                val recibo = Intent(app, RecebedorInstalacao::class.java)
                    .setAction("com.brirotor.iptv.atualizacao.RESULTADO")
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                    // O sistema completa o recibo com o status da sessão: precisa ser mutável.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.FLAG_MUTABLE
                    } else {
                        0
                    }
                // The session id is used as the requestCode, so each session gets its own
                // PendingIntent. With FLAG_UPDATE_CURRENT, one recibo does not overwrite another
                // still waiting.
                sessao.commit(PendingIntent.getBroadcast(app, id, recibo, flags).intentSender)
            }
        } catch (erro: Throwable) {
            // Uma sessão preparada e nunca entregue ficaria órfã no aparelho.
            runCatching { instalador.abandonSession(id) }
            sessaoAberta = null
            throw erro
        }
    }

    private companion object {
        /** A intenção de instalar ao voltar. */
        const val CHAVE_INSTALAR = "atualizacao_instalar_ao_voltar"
    }
}
