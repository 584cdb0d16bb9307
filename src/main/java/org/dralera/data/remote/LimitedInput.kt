/*
 * Reads until end of stream or max bytes, whichever comes first. A result of exactly max bytes may
 * therefore be truncated.
 */
package org.dralera.data.remote

import java.io.ByteArrayOutputStream
import java.io.InputStream

fun InputStream.readLimited(max: Int): ByteArray {
    val output = ByteArrayOutputStream()
    val buffer = ByteArray(8192)
    while (output.size() < max) {
        val read = read(buffer, 0, minOf(buffer.size, max - output.size()))
        if (read < 0) break
        output.write(buffer, 0, read)
    }
    return output.toByteArray()
}
