package com.brirotor.iptv.atualizacao

/** De onde saem os certificados de um APK. */
enum class OrigemCertificados { SIGNING_INFO, SIGNATURES, NENHUMA }
