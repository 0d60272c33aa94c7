/*
 * Builds the ExoPlayer used for playback from three parts. A media source factory loads video
 * through one shared OkHttp client. A load control takes its buffer durations from the chosen
 * buffer size. A renderers factory can put software decoders first. player reads the decoder and
 * buffer choices from PrefsPlayer and passes all three to ExoPlayer.Builder, along with movie
 * audio attributes that handle audio focus.
 */
package com.brirotor.iptv.player

import android.content.Context
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import com.brirotor.iptv.conta.Decodificador
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.conta.PrefsPlayer
import com.brirotor.iptv.conta.TamanhoBuffer
import com.brirotor.iptv.rede.DnsEkko
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object AjustesMedia3 {

    /**
     * Created on first use and shared by every factory that fontes returns. All video requests use
     * the DnsEkko resolver and 8-second connect and read timeouts, and accept modern TLS,
     * compatible TLS or plain HTTP.
     */
    private val clienteVideo: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dns(DnsEkko)
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .connectionSpecs(
                listOf(
                    ConnectionSpec.MODERN_TLS,
                    ConnectionSpec.COMPATIBLE_TLS,
                    ConnectionSpec.CLEARTEXT
                )
            )
            .build()
    }

    fun fontes(ctx: Context): MediaSource.Factory {
        val http = OkHttpDataSource.Factory(clienteVideo)
            .setUserAgent(System.getProperty("http.agent"))
        // DefaultDataSource sends http and https URIs to the OkHttp factory and handles local and
        // other URI schemes itself.
        return DefaultMediaSourceFactory(DefaultDataSource.Factory(ctx, http))
    }

    fun carga(b: TamanhoBuffer, leve: Boolean = false): LoadControl {
        // o buffer do player segue os números do tamanho escolhido
        val n = b.numeros(leve)
        // The arguments are, in order: minimum buffer, maximum buffer, buffer needed to start
        // playback, and buffer needed to resume after a stall.
        return DefaultLoadControl.Builder().setBufferDurationsMs(
            n.minimoMs, n.maximoMs, n.paraTocarMs, n.aposTravarMs
        ).build()
    }

    // Com "Software", ordena a seleção de decodificador pra preferir os que o
    // Android marca como só software.
    fun renderizadores(ctx: Context, d: Decodificador): RenderersFactory {
        // With fallback on, the player tries the next decoder in the list if one fails to
        // initialise.
        val f = DefaultRenderersFactory(ctx).setEnableDecoderFallback(true)
        if (d == Decodificador.SOFTWARE) {
            // sortedBy on a Boolean puts false first, so software-only decoders come before
            // hardware ones and keep their relative order, and hardware decoders stay as
            // fallbacks.
            f.setMediaCodecSelector { mime, seguro, tunel ->
                MediaCodecUtil.getDecoderInfos(mime, seguro, tunel)
                    .sortedBy { !it.softwareOnly }
            }
        }
        return f
    }

    /** Um ExoPlayer com as fontes, o buffer e o decodificador acima, nas preferências do player. */
    fun player(ctx: Context, leve: Boolean, prefs: PrefsPlayer = PrefsPlayer(PrefsArmazem(ctx))): ExoPlayer =
        ExoPlayer.Builder(ctx, renderizadores(ctx, prefs.decodificador))
            .setMediaSourceFactory(fontes(ctx))
            .setLoadControl(carga(prefs.buffer, leve))
            .setAudioAttributes(AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(), true)
            .setHandleAudioBecomingNoisy(true) // fone desconectado -> pausa sozinho
            .build()
}
