/*
 * Downloads a file over HTTPS, following redirects itself, checking each hop's host against a
 * policy map and streaming the body into a given file. A caller stops a transfer by incrementing
 * generation or setting cancelled, because download re-checks both before each request and each
 * read. It returns a cleaned file name and MIME type, and throws when a host, status, size or
 * redirect count is rejected.
 */
package app.updater

import android.net.Uri
import android.webkit.CookieManager
import app.platform.ChannelHandler
import br.com.brideno.browser_seguro.MainActivity
import channel.MessageChannel
import java.io.FileOutputStream
import java.net.IDN
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.HttpsURLConnection

class FileDownloader(@JvmField val activity: MainActivity, @JvmField val host: MessageChannel) {
    @JvmField @Volatile var cancelled = false
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor(); @JvmField val generation = AtomicInteger(); @JvmField var outputFile: java.io.File? = null
    @JvmField @Volatile var downloading = false
    init { host.setHandler(ChannelHandler(7, this)) }

    // Redirects are followed by hand (at most 6 hops) so every hop is checked against the host policy.
    fun download(urlString: String, policy: Map<String, Any?>, output: java.io.File, generation: Int, userAgent: String): Pair<String, String> {
        // The loop makes six requests at most; return@repeat moves to the next one, and a Location
        // header is resolved against the current URL.
        var url = URL(urlString)
        repeat(6) {
            require(allowedHost(url, policy) != null)
            require(this.generation.get() == generation && !cancelled)
            // WebView cookies for the current URL are sent on every hop.
            val connection = (url.openConnection() as HttpsURLConnection).apply { instanceFollowRedirects = false; connectTimeout = 12000; readTimeout = 20000; CookieManager.getInstance().getCookie(url.toString())?.let { setRequestProperty("Cookie", it) }; setRequestProperty("User-Agent", userAgent) }
            try {
                if (connection.responseCode in listOf(301, 302, 303, 307, 308)) { url = URL(url, connection.getHeaderField("Location") ?: error("redirect")); return@repeat }
                // A missing length reads as -1 and passes, so the copy loop enforces the 100 MiB
                // cap too.
                require(connection.responseCode == 200 && connection.contentLengthLong <= 100 * 1024 * 1024)
                connection.inputStream.use { input -> FileOutputStream(output).use { out ->
                    val buf = ByteArray(65536); var total = 0L
                    while (true) { require(this.generation.get() == generation && !cancelled); val n = input.read(buf); if (n < 0) break; total += n; require(total <= 100 * 1024 * 1024); out.write(buf, 0, n) }
                } }
                val mime = connection.contentType?.substringBefore(';')?.takeIf { CONTENT_TYPE.matches(it) } ?: "application/octet-stream"
                val header = connection.getHeaderField("Content-Disposition") ?: ""
                // The name comes from the Content-Disposition filename, then the last path
                // segment, then "arquivo".
                val name = FILENAME.find(header)?.groupValues?.get(1) ?: Uri.parse(url.toString()).lastPathSegment ?: "arquivo"
                // Example: "relatório final.pdf" becomes "relat_rio.final.pdf".
                return Pair(name.replace(NAME_CHARS, "_").replace(' ', '.').take(120).ifEmpty { "arquivo" }, mime)
            } finally { connection.disconnect() }
        }
        error("redirect limit")
    }

    companion object {
        private val NUMERIC = Regex("[0-9.]+"); private val CONTENT_TYPE = Regex("[A-Za-z0-9.+-]+/[A-Za-z0-9.+-]+")
        private val FILENAME = Regex("filename=\"?([^\";]+)")
        private val NAME_CHARS = Regex("[^A-Za-z0-9._ -]")
        private fun allowedHost(url: URL, policy: Map<String, Any?>): String? {
            // Only https on the default port or 443, without user info, passes.
            if (url.protocol != "https" || url.userInfo != null || url.port !in listOf(-1, 443)) return null
            val host = try { IDN.toASCII(url.host).lowercase().trimEnd('.') } catch (e: Exception) { return null }
            // Rejects single-label hosts and dotted-digit literals such as 10.0.0.1.
            if (!host.contains('.') || NUMERIC.matches(host)) return null
            val denied = (policy["denied"] as? List<*>)?.filterIsInstance<String>() ?: return null
            val allow = (policy["allowed"] as? List<*>)?.filterIsInstance<String>() ?: return null
            // Returns the normalized host, or null if it is denied or, unless corporate is false,
            // not allowed.
            return host.takeUnless { denied.any { matchesDomain(host, it) } || (policy["corporate"] != false && allow.none { matchesDomain(host, it) }) }
        }
        /**
         * Requiring the dot means "a.example.com" matches "example.com", but "badexample.com" does
         * not.
         */
        @JvmStatic fun matchesDomain(host: String, domain: String) = host == domain || host.endsWith(".$domain")
    }
}
