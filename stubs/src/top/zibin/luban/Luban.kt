// Replacement for the Luban image compression library (not served here): an image at or under
// ignoreBy KB comes back as it is; a larger one is decoded and written again as JPEG into the
// app's cache dir, and that file comes back.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

class Luban private constructor(private val builder: Builder) {

    companion object {
        @JvmStatic
        fun with(context: Context) = Builder(context)
    }

    class Builder(internal val context: Context) {
        internal var ignoreBy = 100
        internal val paths = mutableListOf<String>()

        fun ignoreBy(size: Int) = apply { ignoreBy = size }

        fun load(path: String) = apply { paths.add(path) }

        @Throws(IOException::class)
        fun get(): List<File> = Luban(this).compress()
    }

    private fun compress(): List<File> = builder.paths.map { path ->
        val source = File(path)
        if (source.length() <= builder.ignoreBy * 1024L) return@map source
        val bitmap = BitmapFactory.decodeFile(path) ?: throw IOException("无法解码图片：$path")
        val dir = File(builder.context.cacheDir, "luban_disk_cache").apply { mkdirs() }
        File(dir, "${System.currentTimeMillis()}_${source.nameWithoutExtension}.jpg").also { target ->
            target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        }
    }
}
