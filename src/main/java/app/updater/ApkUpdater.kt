/*
 * Downloads an update APK described by a map of arguments and checks it against the announced
 * size, SHA-256, package name, version code, minimum SDK and the installed app's signing
 * certificates, then hands it to the system installer. The channel handler attached at
 * construction routes incoming calls to this object. download runs the blocking downloadApk and
 * keeps the verified file in apkFile, and install later reads that field, so install can only work
 * after a successful download. downloading and cancelled are volatile so that other threads can
 * see changes while the loop runs on the executor.
 */
package app.updater

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import U0.k_2
import app.platform.ChannelHandler
import br.com.brideno.browser_seguro.MainActivity
import channel.MessageChannel
import java.io.File
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern
import javax.net.ssl.HttpsURLConnection
import kotlin.jvm.internal.Ref

class ApkUpdater(
    @JvmField val activity: MainActivity,
    @JvmField val host: MessageChannel,
) {
    /**
     * A single thread, so queued downloads run one after another instead of writing the same cache
     * files at the same time.
     */
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Both the installed package and the downloaded archive are read with these flags, so their
     * signer data comes from the same API branch and can be compared in signatureHashes.
     */
    val packageFlags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else
        @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
    /**
     * Holds only a file that passed every check in downloadApk; it is reset to null at the start
     * of each attempt, so a failed run leaves nothing to install.
     */
    var apkFile: File? = null
    @JvmField var installPermissionNeeded = false
    @Volatile var downloading = false
    /**
     * Polled before each read in the download loop; setting it aborts the transfer with an
     * exception, which download turns into an error reply.
     */
    @JvmField @Volatile var cancelled = false

    init {
        host.setHandler(ChannelHandler(8, this))
    }

    /**
     * Every failed check throws through error, require or check, so the caller gets either a fully
     * verified file or an exception, never a partial result.
     */
    fun downloadApk(args: Map<String, Any?>): File {
        val endpoint = URL(args["url"] as? String ?: error("url"))
        // Accepts only a plain HTTPS URL on the fixed host and default port, with no credentials,
        // query or fragment, whose path is a single APK file name under the downloads folder.
        require(
            endpoint.protocol == "https" &&
                endpoint.host == "updates.example" &&
                endpoint.port in listOf(-1, 443) &&
                endpoint.userInfo == null &&
                endpoint.query == null &&
                endpoint.ref == null &&
                Pattern.compile("^/downloads/browser-seguro/[A-Za-z0-9_.-]+\\.apk$").matcher(endpoint.path).matches(),
        )
        val expectedBytes = (args["bytes"] as? Number ?: error("bytes")).toLong()
        val expectedVersion = (args["versionCode"] as? Number ?: error("version")).toLong()
        val minSdk = (args["minSdk"] as? Number ?: error("sdk")).toInt()
        val expectedHash = args["sha256"] as? String ?: error("hash")
        // The announced size must be at least 1, which also keeps the percentage division in the
        // loop from dividing by zero.
        require(expectedBytes in 1..157_286_400L)
        val installed = installedPackageInfo()
        val installedVersion = if (Build.VERSION.SDK_INT >= 28) {
            installed.longVersionCode
        } else {
            @Suppress("DEPRECATION") installed.versionCode.toLong()
        }
        // Rejects downgrades, reinstalls of the same version code, and updates that need a newer
        // SDK than the device runs.
        require(expectedVersion > installedVersion && minSdk <= Build.VERSION.SDK_INT)
        // Only lowercase hex of exactly 64 characters passes, which is the same format the digest
        // is rendered in below.
        require(Pattern.compile("[a-f0-9]{64}").matcher(expectedHash).matches())
        val directory = File(activity.cacheDir, "updates").apply { mkdirs() }
        val temporary = File(directory, "update.download.apk")
        val destination = File(directory, "update.apk")
        // Old results are cleared before the network is touched, so a leftover update.apk from an
        // earlier run can never be installed after this attempt fails.
        apkFile = null
        destination.delete()
        temporary.delete()
        val connection = endpoint.openConnection() as HttpsURLConnection
        // Redirects are not followed, so the host and path checked above are the ones actually
        // fetched; a redirect returns a non-200 code and fails the next check.
        connection.instanceFollowRedirects = false
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        try {
            require(connection.responseCode == HttpsURLConnection.HTTP_OK)
            // A negative length means the server sent none; otherwise it must equal the announced
            // size.
            require(connection.contentLengthLong < 0 || connection.contentLengthLong == expectedBytes)
            val digest = MessageDigest.getInstance("SHA-256")
            val downloaded = Ref.LongRef()
            var lastProgress = -1
            connection.inputStream.use { input ->
                temporary.outputStream().use { output ->
                    val buffer = ByteArray(65_536)
                    while (true) {
                        if (cancelled || Thread.currentThread().isInterrupted) error("closed")
                        val read = input.read(buffer)
                        if (read < 0) break
                        downloaded.element += read
                        // Stops as soon as the stream runs past the announced size, before the
                        // extra bytes are written.
                        require(downloaded.element <= expectedBytes)
                        output.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                        // Integer percentage: for example, 65,536 bytes of 1,000,000 gives 6553600
                        // / 1000000 = 6. The UI is notified only when this number changes.
                        val progress = (downloaded.element * 100 / expectedBytes).toInt()
                        if (progress != lastProgress) {
                            activity.runOnUiThread(ProgressNotifier(this, downloaded, expectedBytes))
                            lastProgress = progress
                        }
                    }
                }
            }
            // Catches a stream that ended early, which the check inside the loop cannot see.
            require(downloaded.element == expectedBytes)
            // Each byte becomes two lowercase hex digits, so 10 becomes 0a and -1 becomes ff,
            // which gives 64 characters to compare with expectedHash.
            val actualHash = digest.digest().joinToString("") { "%02x".format(it) }
            require(actualHash == expectedHash)
            val archive = activity.packageManager.getPackageArchiveInfo(temporary.absolutePath, packageFlags)
                ?: error("apk")
            // The archive must be this app, at the announced version, signed by the installed signers.
            require(archive.packageName == activity.packageName)
            val archiveVersion = if (Build.VERSION.SDK_INT >= 28) {
                archive.longVersionCode
            } else {
                @Suppress("DEPRECATION") archive.versionCode.toLong()
            }
            require(archiveVersion == expectedVersion)
            require(archive.applicationInfo != null && archive.applicationInfo!!.minSdkVersion <= Build.VERSION.SDK_INT)
            val installedSignatures = signatureHashes(installedPackageInfo())
            // An empty installed set is refused, so two empty sets never count as a match.
            require(installedSignatures.isNotEmpty() && signatureHashes(archive) == installedSignatures)
            // The file is renamed only after every check passes; the finally block then deletes
            // the temporary name, which no longer exists once the rename has worked.
            check(temporary.renameTo(destination))
            return destination
        } finally {
            connection.disconnect()
            temporary.delete()
        }
    }

    // Runs on the executor; the call is answered on the UI thread either way.
    fun download(payload: Map<*, *>, result: k_2) {
        // Any exception from downloadApk becomes null, so the caller sees one generic error
        // whatever the cause.
        val file = try {
            @Suppress("UNCHECKED_CAST")
            downloadApk(payload as Map<String, Any?>).also { apkFile = it }
        } catch (_: Exception) {
            null
        } finally {
            // Cleared in finally, so the flag drops on success and on failure alike.
            downloading = false
        }
        // Success carries no value; the file itself stays in apkFile for install.
        activity.runOnUiThread {
            if (file != null) result.success(null)
            else result.error("download", "Não foi possível baixar a atualização.", null)
        }
    }

    /**
     * Returns "permission" when the user is sent to the settings screen to allow installs from
     * this app, and nothing is installed then; returns "installer" once the package installer has
     * been launched.
     */
    fun install(): String {
        val file = apkFile ?: error("missing")
        require(file.isFile)
        if (Build.VERSION.SDK_INT >= 26 && !activity.packageManager.canRequestPackageInstalls()) {
            installPermissionNeeded = true
            activity.startActivity(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${activity.packageName}"),
                ),
            )
            return "permission"
        }
        // getUriForFile throws if no provider with this authority covers the file.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.updates", file)
        activity.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
        return "installer"
    }

    /**
     * Read with packageFlags so that its signer data can be compared with the archive's.
     */
    fun installedPackageInfo(): PackageInfo =
        activity.packageManager.getPackageInfo(activity.packageName, packageFlags)

    companion object {
        // SHA-256 hex digests of the package's signing certificates.
        @JvmStatic
        fun signatureHashes(info: PackageInfo): Set<String> {
            // From API 28 only the current content signers from signingInfo are used; older
            // releases use the deprecated signatures array, and a null result yields an empty set.
            val signatures = if (Build.VERSION.SDK_INT >= 28) {
                info.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION") info.signatures
            } ?: return emptySet()
            return signatures.map { signature ->
                MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }
            }.toSet()
        }
    }
}
