package com.brirotor.iptv.dados

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Catálogo de FILMES/SÉRIES guardado em disco.
 *
 * Formato: leitura/escrita binária sequencial (DataOutputStream/DataInputStream).
 * Cada arquivo:
 *   [int VERSAO][UTF dono][corpo]
 * - VERSAO: muda o layout → arquivo velho é ignorado na leitura.
 * - dono: o que define o cadastro (tipo + host + usuário + hash da senha + hash da URL M3U);
 *   arquivo de outro cadastro é IGNORADO.
 * - corpo: categorias = [int n]{UTF id, UTF nome}; catálogo = [int n] Item.
 */
class DiscoVod(private val pasta: File) {

    private companion object {
        /**
         * Bump whenever the field order or encoding changes; older files then fail the check in
         * ler and read as absent.
         */
        const val VERSAO = 2
    }

    /**
     * Only hashes of the password and M3U URL go into the file, so a changed password or URL makes
     * the old catalogue unreadable rather than reused.
     */
    fun dono(p: Profile): String =
        "${p.type}|${p.host}|${p.user}|${p.pass.hashCode()}|${p.m3uUrl.hashCode()}"

    private fun arquivo(kind: Kind, parte: String) = File(pasta, "vod-${kind.name}-$parte.bin")

    fun lerCategorias(p: Profile, kind: Kind): List<Cat>? =
        ler(arquivo(kind, "cats"), dono(p)) { d ->
            val n = d.readInt()
            // n comes straight from the file; a corrupt count either fails here or runs readUTF
            // past the end, and ler turns both into null.
            ArrayList<Cat>(n).also { lista ->
                repeat(n) { lista.add(Cat(d.readUTF(), d.readUTF())) }
            }
        }

    fun gravarCategorias(p: Profile, kind: Kind, cats: List<Cat>) =
        gravar(arquivo(kind, "cats"), dono(p)) { d ->
            d.writeInt(cats.size)
            cats.forEach { d.writeUTF(it.id); d.writeUTF(it.name) }
        }

    fun lerTodos(p: Profile, kind: Kind): List<Item>? =
        ler(arquivo(kind, "todos"), dono(p)) { d ->
            val n = d.readInt()
            ArrayList<Item>(n).also { out ->
                repeat(n) {
                    // Read order must mirror gravarTodos exactly; kind is not stored, it comes
                    // from the file name.
                    out.add(
                        Item(
                            d.readUTF(), d.readUTF(), d.texto(), d.texto(), kind, d.texto(), d.texto(),
                            d.numero(), d.numero(), d.texto()
                        )
                    )
                }
            }
        }

    fun gravarTodos(p: Profile, kind: Kind, itens: List<Item>) =
        gravar(arquivo(kind, "todos"), dono(p)) { d ->
            d.writeInt(itens.size)
            itens.forEach { c ->
                d.writeUTF(c.id); d.writeUTF(c.name)
                d.texto(c.logo); d.texto(c.group); d.texto(c.url)
                d.texto(c.seriesId); d.numero(c.adicionadoEm); d.numero(c.atualizadoEm)
                d.texto(c.categoriaId)
            }
        }

    /** Apaga o catálogo (leitura/gravação de cada arquivo é best-effort mesmo). */
    fun apagar() {
        // Only files prefixed "vod-" are removed, including leftover .tmp files, since those share
        // the prefix.
        pasta.listFiles()?.filter { it.name.startsWith("vod-") }?.forEach { it.delete() }
    }

    private fun <T> ler(f: File, dono: String, corpo: (DataInputStream) -> T?): T? {
        if (!f.isFile) return null
        return try {
            DataInputStream(BufferedInputStream(FileInputStream(f), 64 * 1024)).use { d ->
                if (d.readInt() != VERSAO || d.readUTF() != dono) return null
                corpo(d)
            }
        } catch (e: Exception) {
            null // truncado/corrompido → trata como ausente
        }
    }

    private fun gravar(f: File, dono: String, corpo: (DataOutputStream) -> Unit) {
        try {
            pasta.mkdirs()
            // Writing to a sibling temp file keeps the previous catalogue intact until the new one
            // is fully flushed and closed.
            val tmp = File(pasta, "${f.name}.tmp")
            DataOutputStream(BufferedOutputStream(FileOutputStream(tmp), 64 * 1024)).use { d ->
                d.writeInt(VERSAO)
                d.writeUTF(dono)
                corpo(d)
            }
            // renameTo can fail when the target exists on some platforms; deleting first and
            // retrying leaves a short window with no file.
            if (!tmp.renameTo(f)) { f.delete(); tmp.renameTo(f) }
        } catch (e: Exception) {
            // Any failure drops the target, so the next read sees nothing instead of a
            // half-written file.
            f.delete() // em caso de falha, descarta o arquivo
        }
    }

    /**
     * A presence flag precedes each optional value, because writeUTF cannot encode null.
     */
    private fun DataOutputStream.texto(s: String?) { writeBoolean(s != null); if (s != null) writeUTF(s) }
    private fun DataInputStream.texto() = if (readBoolean()) readUTF() else null
    private fun DataOutputStream.numero(n: Long?) { writeBoolean(n != null); if (n != null) writeLong(n) }
    private fun DataInputStream.numero() = if (readBoolean()) readLong() else null
}
