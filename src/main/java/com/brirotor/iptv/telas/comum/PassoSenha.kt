package com.brirotor.iptv.telas.comum

/** Etapas da troca de senha: atual → nova → repetir → pronto. */
enum class PassoSenha { ATUAL, NOVA, REPETIR, PRONTO }
