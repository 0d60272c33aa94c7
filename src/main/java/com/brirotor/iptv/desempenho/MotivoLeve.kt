package com.brirotor.iptv.desempenho

/** Por que o modo automático ligou. */
enum class MotivoLeve { POUCA_RAM_SISTEMA, RAM_BAIXA, MEMORIA_APP_BAIXA, ANDROID_ANTIGO }
