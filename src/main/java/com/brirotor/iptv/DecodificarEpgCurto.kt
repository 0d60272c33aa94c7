package com.brirotor.iptv

// Referência a Repo.b64 usada na decodificação do EPG curto.
internal class DecodificarEpgCurto(private val repo: Repo) : (String) -> String {
    /**
     * Any decoding error from repo.b64 reaches the caller.
     */
    override fun invoke(encoded: String): String = repo.b64(encoded)
}
