/*
 * Defines a two-constant enum, EM_PE then DEITADO, with no other members.
 */
package com.brirotor.iptv.conta

enum class Formato { EM_PE, DEITADO }
