package com.brirotor.iptv.atualizacao

/**
 * De onde esta instalação recebe atualizações.
 *
 *  - [APK]    : instalação direta.
 *  - [PLAY]   : Google Play.
 *  - [AMAZON] : Amazon Appstore.
 */
enum class Canal { APK, PLAY, AMAZON }
