package com.brirotor.iptv.conexao

/**
 * O que um servidor disse a respeito de uma conta.
 *
 * SEM_RESPOSTA: o servidor não respondeu, o que não é o mesmo que recusar.
 */
enum class Resposta { ACEITO, RECUSADO, SEM_RESPOSTA }
