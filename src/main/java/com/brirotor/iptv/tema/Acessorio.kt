package com.brirotor.iptv.tema

/** Acessórios desenhados sobre o rosto do avatar. */
enum class Acessorio {
    /**
     * NENHUM draws nothing over the face, and the face table uses it for plain faces.
     */
    NENHUM, COROA, BONE, LACO, FONE, OCULOS, BIGODE, BOCHECHAS,
}
