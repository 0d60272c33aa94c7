package com.brirotor.iptv.renovacao

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Máscara VISUAL de CPF (`000.000.000-00`); o texto digitado continua só com
 * os dígitos.
 */
internal object MascaraCpf : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val cru = text.text
        val comMascara = RegrasPix.mascaraCpf(cru)
        return TransformedText(
            text = AnnotatedString(comMascara),
            offsetMapping =
                object : OffsetMapping {
                    // Um separador depois do 3º, do 6º e do 9º dígito.
                    override fun originalToTransformed(offset: Int): Int {
                        // Each separator that precedes the offset shifts it by one: raw offset 7
                        // maps to 7 + 2 = 9 in "000.000.0".
                        val mascaras =
                            (if (offset > 3) 1 else 0) +
                                (if (offset > 6) 1 else 0) +
                                (if (offset > 9) 1 else 0)
                        return offset + mascaras
                    }

                    // Desconta os separadores e limita ao tamanho do texto cru.
                    override fun transformedToOriginal(offset: Int): Int {
                        // Masked positions 3, 7 and 11 are the separators; offset 9 (after
                        // "000.000.0") maps back to 9 − 2 = 7.
                        val mascaras =
                            (if (offset > 3) 1 else 0) +
                                (if (offset > 7) 1 else 0) +
                                (if (offset > 11) 1 else 0)
                        // Clamping is needed because the masked text may be shorter than the full
                        // mask, e.g. with only 2 digits typed.
                        return (offset - mascaras).coerceIn(0, cru.length)
                    }
                },
        )
    }
}
