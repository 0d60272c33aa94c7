package com.brirotor.iptv.telas.comum

// O que fazer com um canal: abrir na Prévia ou em tela cheia.
enum class AcaoCanal { Previa, TelaCheia }
