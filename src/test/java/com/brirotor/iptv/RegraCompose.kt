package com.brirotor.iptv

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher

/**
 * A regra do Compose dos testes cujos efeitos esperam um withContext(Dispatchers.IO). Com o
 * despachante padrão da regra (Unconfined), o efeito segue na thread de IO e recompõe fora da
 * principal; com este, volta à fila que o relógio do teste roda na principal. Não serve a telas
 * que consultam em laço (um delay sem fim): a fila nunca esvazia e a espera não acaba.
 */
@OptIn(ExperimentalTestApi::class)
fun regraCompose() = createComposeRule(StandardTestDispatcher())
