@file:JvmName("Files")

package app.util

import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream

/**
 * Makes way for a new database file being built: creates its folder and deletes whatever an
 * earlier build left there (the file and its SQLite journal files).
 */
fun prepareFile(file: File) {
    file.parentFile?.mkdirs()
    for (suffix in arrayOf("", "-journal", "-wal", "-shm")) File(file.path + suffix).delete()
}

/** Deletes a database [file] and the journal files SQLite keeps beside it. */
fun delete(file: File) {
    for (suffix in arrayOf("", "-journal", "-wal", "-shm")) File(file.path + suffix).delete()
}

/** Closes [closeable], ignoring a failure to close. */
fun closeQuietly(closeable: java.io.Closeable?) {
    try {
        closeable?.close()
    } catch (_: Exception) {
    }
}

/** [input] read through a 64 KiB buffer. */
fun bufferedStream(input: InputStream): InputStream = BufferedInputStream(input, 64 * 1024)
