/*
 * Encodes the given text as a QR code on the device, paints each matrix cell into a bitmap and
 * shows that bitmap as an image. The bitmap is built inside remember, so it is built again only
 * when the text or the correction choice changes.
 */
package com.brirotor.iptv.tema

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import com.brirotor.iptv.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** QR code client-side do texto dado, na paleta azul do app. Sem chamada de rede. */
@Composable
fun CodigoQr(
    conteudo: String,
    modifier: Modifier = Modifier,
    correcaoM: Boolean = false,
    descricao: String? = null,
) {
    // Keyed only on content and the correction flag, so a new description reuses the same bitmap.
    val imagem = remember(conteudo, correcaoM) {
        val dicas = mutableMapOf<EncodeHintType, Any>(EncodeHintType.MARGIN to 0)
        // Nível M de correção de erro (o padrão da ZXing é L).
        if (correcaoM) dicas[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
        // Asks for 256 by 256 with zero margin; the bitmap then takes the returned matrix's own
        // width and height.
        val matriz = QRCodeWriter().encode(conteudo, BarcodeFormat.QR_CODE, 256, 256, dicas)
        val bmp = Bitmap.createBitmap(matriz.width, matriz.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until matriz.width) {
            for (y in 0 until matriz.height) {
                // Set cells get the dark blue and unset cells get white, one pixel per cell.
                bmp.setPixel(x, y, if (matriz[x, y]) 0xFF06223F.toInt() else Color.WHITE)
            }
        }
        bmp.asImageBitmap()
    }
    val desc = descricao ?: stringResource(R.string.qr_qr_code)
    // FilterQuality.None keeps module edges sharp when the image is scaled.
    Image(imagem, contentDescription = desc, modifier = modifier, filterQuality = FilterQuality.None)
}
