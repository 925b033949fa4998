/*
 * ChannelHandler picks its role from the numeric kind, and target holds the object that role works
 * on. As a method-call handler, kind 7 serves profile, identity, device info, downloads, settings
 * and profile switching through a FileDownloader's activity. Kind 5 launches an image picker, kind
 * 6 launches a device-credential confirmation, and any other kind drives an ApkUpdater. Kinds 5
 * and 6 park the reply in pendingResult before launching and clear it if the launch throws, so a
 * second request while one is parked gets "busy". b reads target as a class array, commitContent
 * reads it as a View, and w reads it as another ChannelHandler whose own target is the y_2 to
 * notify.
 */
package app.platform

import J0.y_2
import U0.b_2
import U0.i
import U0.j_2
import U0.k_2
import Z0.c_2
import android.app.Application
import android.app.KeyguardManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import app.credential.CredentialPrompt
import app.picker.ImagePicker
import app.updater.ApkUpdater
import app.updater.DownloadTask
import app.updater.FileDownloader
import app.updater.IdentityStore
import br.com.brideno.browser_seguro.MainActivity
import br.com.brideno.browser_seguro.PersonalActivity
import br.com.brideno.browser_seguro.WorkCleanupService
import java.io.File
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import org.json.JSONException
import org.json.JSONObject

/** Bridge geral. */
class ChannelHandler(val kind: Int, val target: Any?) : b_2, c_2, j_2 {

    /**
     * Returns true when the view is an instance of at least one class in the target array, so an
     * empty array always gives false.
     */
    override fun b(view: View): Boolean {
        @Suppress("UNCHECKED_CAST")
        return (target as Array<Class<*>>).any { it.isInstance(view) }
    }

    /**
     * Turns content committed by an input method into a ContentInfoCompat and hands it to the
     * target View's receive-content pipeline through ViewCompat.
     */
    fun commitContent(
        inputContentInfoCompat: InputContentInfoCompat,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        val view = target as View
        val sdkInt = Build.VERSION.SDK_INT
        var extras = opts
        // The URI permission is requested, and the raw input-content info added to the extras,
        // only on API 25 or later with the grant-read flag set. For example, flags 0 on API 30
        // skips this block and extras stay as the caller's opts, possibly null.
        if (sdkInt >= 25 && (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfoCompat.requestPermission()
            } catch (e: Exception) {
                Log.w(
                    "InputConnectionCompat",
                    "Can't insert content from IME; requestPermission() failed",
                    e
                )
                // A failed permission request ends the commit with false before any content
                // reaches the view.
                return false
            }
            val contentInfo = inputContentInfoCompat.unwrap() as Parcelable
            // Copying opts into a new Bundle means adding the extra never changes the caller's
            // bundle.
            extras = if (opts == null) {
                Bundle()
            } else {
                Bundle(opts)
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
        }

        // The clip holds a single item, the content URI, labelled with the input method's own
        // description.
        val clipData = ClipData(
            inputContentInfoCompat.description,
            ClipData.Item(inputContentInfoCompat.contentUri)
        )
        // The builder makes the platform ContentInfo from API 31 and its own form below; both use
        // the clip data and SOURCE_INPUT_METHOD.
        val builder = ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD)
        builder.setLinkUri(inputContentInfoCompat.linkUri)
        builder.setExtras(extras)
        // The call reports success only when performReceiveContent returns null; any non-null
        // return makes it false.
        return ViewCompat.performReceiveContent(
            view,
            builder.build()
        ) == null
    }

    /**
     * call.a is matched against method names and call.b is read as that method's argument; every
     * branch ends in exactly one success, error or notImplemented reply, except the asynchronous
     * ones noted below.
     */
    override fun onMethodCall(call: i, result: k_2) {
        when (kind) {
            7 -> {
                val downloader = target as FileDownloader
                when (call.a) {
                    "currentProfile" -> {
                        // getProcessName exists from API 28, so older devices always report
                        // "work"; on newer ones only a process whose name ends in ":personal"
                        // reports "personal".
                        val profile = if (Build.VERSION.SDK_INT >= 28) {
                            if (Application.getProcessName().endsWith(":personal")) "personal" else "work"
                        } else {
                            "work"
                        }
                        result.success(profile)
                    }
                    "inventoryIdentity" -> {
                        try {
                            // Any failure from the identity store becomes error code "inventory"
                            // instead of escaping the handler.
                            result.success(IdentityStore.instance.getOrCreateIdentity(downloader.activity))
                        } catch (_: Exception) {
                            result.error("inventory", "Identificação indisponível", null)
                        }
                    }
                    "deviceName" -> result.success(
                        "Android · ${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}".take(80)
                    )
                    "appVersion" -> {
                        // versionName may be null in the package info, so "0.0.0" is reported in
                        // that case.
                        val version = downloader.activity.packageManager
                            .getPackageInfo(downloader.activity.packageName, 0).versionName ?: "0.0.0"
                        result.success(version)
                    }
                    "webViewInfo" -> {
                        // getCurrentWebViewPackage exists from API 26; below that, or when it
                        // returns null, the reply carries "Indisponível" and the default WebView
                        // package name.
                        val info = if (Build.VERSION.SDK_INT >= 26) WebView.getCurrentWebViewPackage() else null
                        result.success(
                            mapOf(
                                "version" to (info?.versionName ?: "Indisponível"),
                                "package" to (info?.packageName ?: "com.google.android.webview")
                            )
                        )
                    }
                    "updateWebView" -> {
                        // Uses the same fallback as webViewInfo to choose which store page to
                        // open; a missing handler for the view intent becomes error "unavailable".
                        val packageName = if (Build.VERSION.SDK_INT >= 26) {
                            WebView.getCurrentWebViewPackage()?.packageName ?: "com.google.android.webview"
                        } else {
                            "com.google.android.webview"
                        }
                        try {
                            downloader.activity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                                )
                            )
                            result.success(null)
                        } catch (_: Exception) {
                            result.error("unavailable", "Loja de aplicativos indisponível", null)
                        }
                    }
                    "tokenHash" -> {
                        // The argument is read as a String and hashed as UTF-8 bytes; each digest
                        // byte becomes two lowercase hex digits, so the reply is always 64
                        // characters, e.g. byte 0x0a becomes "0a".
                        val digest = MessageDigest.getInstance("SHA-256").digest(
                            (call.b as String).toByteArray(Charsets.UTF_8)
                        ).joinToString("") { "%02x".format(it) }
                        result.success(digest)
                    }
                    "verifyPolicySignature" -> {
                        // Every failure path here, from a non-map argument to a missing key asset,
                        // bad Base64 or a failed check, replies false, never an error, so the
                        // caller only ever sees true or false.
                        val payload = try {
                            call.b as Map<*, *>
                        } catch (_: Exception) {
                            result.success(false)
                            return
                        }
                        val keyText = try {
                            downloader.activity.assets.open("flutter_assets/assets/policy-public-key.json")
                                .bufferedReader()
                                .use { it.readText() }
                        } catch (_: Exception) {
                            result.success(false)
                            return
                        }
                        try {
                            // The key asset is JSON whose "publicKeySpki" field is a Base64 X.509
                            // SubjectPublicKeyInfo. The map's "payload" and "signature" strings
                            // are Base64-decoded, and the signature is checked as SHA256withRSA
                            // over the decoded payload bytes.
                            val key = Base64.decode(org.json.JSONObject(keyText).getString("publicKeySpki"), Base64.DEFAULT)
                            val body = Base64.decode(payload["payload"] as String, Base64.DEFAULT)
                            val signature = Base64.decode(payload["signature"] as String, Base64.DEFAULT)
                            val valid = try {
                                Signature.getInstance("SHA256withRSA").let {
                                    it.initVerify(KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(key)))
                                    it.update(body); it.verify(signature)
                                }
                            } catch (_: Exception) { false }
                            result.success(valid)
                        } catch (_: Exception) {
                            result.success(false)
                        }
                    }
                    "bootstrapCode" -> {
                        // The extra is removed after being read, so only the first call per launch
                        // intent gets the code and later calls get null.
                        val code = downloader.activity.intent.getStringExtra("enrollmentCode")
                        downloader.activity.intent.removeExtra("enrollmentCode")
                        result.success(code)
                    }
                    "showDownloads" -> {
                        // Only opens the system document picker; no result is requested, so the
                        // reply is sent as soon as the activity starts.
                        try {
                            downloader.activity.startActivity(
                                Intent(Intent.ACTION_OPEN_DOCUMENT)
                                    .addCategory(Intent.CATEGORY_OPENABLE)
                                    .setType("*/*")
                            )
                            result.success(null)
                        } catch (_: Exception) {
                            result.error("files", "Seletor de arquivos indisponível.", null)
                        }
                    }
                    "download" -> {
                        // One download at a time: a call is refused while one is running or while
                        // an earlier output file is still set.
                        if (downloader.downloading || downloader.outputFile != null) {
                            result.error("busy", "Conclua o download atual.", null)
                            return
                        }
                        val payload = call.b as? Map<*, *>
                        if (payload == null) {
                            result.error("invalid", "Download inválido.", null)
                            return
                        }
                        // The task receives a snapshot of the generation counter. cancelDownloads
                        // increments the counter, so afterwards it no longer matches the snapshot.
                        val generation = downloader.generation.get()
                        downloader.downloading = true
                        // The default WebView user agent is read here on the calling thread and
                        // handed to the task together with the reply, which this handler does not
                        // send for a started download.
                        val userAgent = WebSettings.getDefaultUserAgent(downloader.activity)
                        downloader.executor.execute(DownloadTask(payload, downloader, generation, userAgent, result))
                    }
                    "cancelDownloads" -> {
                        // Cancelling only advances the counter; it leaves downloading and
                        // outputFile untouched here and replies at once.
                        downloader.generation.incrementAndGet()
                        result.success(null)
                    }
                    "openSystemSettings" -> {
                        // Only "default" and "accessibility" map to a settings screen; any other
                        // value, including a non-string argument, gets "Seção inválida."
                        val action = when (call.b as? String) {
                            "default" -> "android.settings.MANAGE_DEFAULT_APPS_SETTINGS"
                            "accessibility" -> Settings.ACTION_ACCESSIBILITY_SETTINGS
                            else -> null
                        }
                        if (action == null) {
                            result.error("settings", "Seção inválida.", null)
                            return
                        }
                        try {
                            downloader.activity.startActivity(Intent(action))
                            result.success(null)
                        } catch (_: Exception) {
                            result.error("settings", "Configurações indisponíveis.", null)
                        }
                    }
                    "openProfile" -> {
                        // "personal" may arrive as a bare string or as a map with profile
                        // "personal"; configure is true only for a map holding boolean true.
                        // Example: {"profile":"personal","configure":true} opens PersonalActivity
                        // with profileConfigure true.
                        val payload = call.b as? Map<*, *>
                        val personal = call.b == "personal" || payload?.get("profile") == "personal"
                        val configure = payload?.get("configure") == true
                        // This API 28 limit matches currentProfile, which can only tell the
                        // personal process apart from API 28 on.
                        if (personal && Build.VERSION.SDK_INT < 28) {
                            result.error("unsupported", "Perfil pessoal exige Android 9 ou superior", null)
                            return
                        }
                        downloader.activity.startActivity(
                            Intent(
                                downloader.activity,
                                if (personal) PersonalActivity::class.java else MainActivity::class.java
                            ).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                .putExtra("profileSelected", true)
                                .putExtra("profileConfigure", configure)
                        )
                        // The reply is sent before finish so the caller receives it while this
                        // activity is still alive.
                        result.success(null)
                        downloader.activity.finish()
                    }
                    "profileSelection" -> {
                        // Reads and then clears the two extras that openProfile sets. The reply is
                        // a map only when profileSelected was true, so a repeat call on the same
                        // intent returns null.
                        val consumed = downloader.activity.intent.getBooleanExtra("profileSelected", false)
                        val configure = downloader.activity.intent.getBooleanExtra("profileConfigure", false)
                        downloader.activity.intent.removeExtra("profileSelected")
                        downloader.activity.intent.removeExtra("profileConfigure")
                        result.success(if (consumed) mapOf("configure" to configure) else null)
                    }
                    "removeWorkProfile" -> {
                        // Refused only in a process detected as personal; below API 28 every
                        // process counts as work.
                        if (Build.VERSION.SDK_INT >= 28 && Application.getProcessName().endsWith(":personal")) {
                            result.error("profile", "Não é um perfil de trabalho", null)
                            return
                        }
                        // The pending marker is written to noBackupFilesDir before the cleanup
                        // service starts, and a failure to start the service is ignored. The
                        // service gets this process's own pid, then the success reply is sent and
                        // the process is killed 500 ms later on the main looper.
                        File(downloader.activity.noBackupFilesDir, "work-cleanup.pending").writeText("pending")
                        try {
                            downloader.activity.startService(
                                Intent(downloader.activity, WorkCleanupService::class.java)
                                    .putExtra("workPid", android.os.Process.myPid())
                            )
                        } catch (_: Exception) {
                        }
                        result.success(null)
                        Handler(Looper.getMainLooper()).postDelayed({
                            android.os.Process.killProcess(android.os.Process.myPid())
                        }, 500)
                    }
                    else -> result.notImplemented()
                }
            }
            5 -> {
                val picker = target as ImagePicker
                // Only pickImage is handled by this kind; anything else is not implemented.
                if (call.a != "pickImage") return result.notImplemented()
                // A non-null pendingResult means an earlier pick is still waiting for its activity
                // result.
                if (picker.pendingResult != null) {
                    result.error("busy", "Conclua a seleção atual.", null)
                    return
                }
                try {
                    // The reply is stored before launching with request code 8043; on success
                    // nothing is sent here and the reply stays in pendingResult.
                    picker.pendingResult = result
                    picker.activity.startActivityForResult(
                        Intent(Intent.ACTION_OPEN_DOCUMENT)
                            .addCategory(Intent.CATEGORY_OPENABLE)
                            .setType("image/*"),
                        8043
                    )
                } catch (_: Exception) {
                    // Clearing the stored reply after a failed launch keeps later calls from being
                    // refused as busy.
                    picker.pendingResult = null
                    result.error("image", "Seletor indisponível.", null)
                }
            }
            6 -> {
                val prompt = target as CredentialPrompt
                if (call.a != "verify") return result.notImplemented()
                // Same parking pattern as the image picker, with request code 7341; a confirmation
                // already pending is answered "busy".
                if (prompt.pendingResult != null) result.error("busy", "Confirmation in progress", null)
                else {
                    val manager = prompt.activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                    // isDeviceSecure is false when no PIN, pattern or password is set, and no
                    // confirmation screen is shown then.
                    if (!manager.isDeviceSecure) result.error("not_configured", "Configure PIN, pattern or password", null)
                    else {
                        // This can return null, which is answered as "unavailable" without
                        // touching pendingResult.
                        val intent = manager.createConfirmDeviceCredentialIntent(
                            "Browser Seguro",
                            "Confirme sua identidade para acessar o cofre ou recuperar o acesso."
                        )
                        if (intent == null) result.error("unavailable", "Confirmation unavailable", null)
                        else {
                            prompt.pendingResult = result
                            try { prompt.activity.startActivityForResult(intent, 7341) }
                            catch (_: Exception) { prompt.pendingResult = null; result.error("unavailable", "Confirmation unavailable", null) }
                        }
                    }
                }
            }
            else -> {
                // Every kind other than 5, 6 and 7 lands here.
                val updater = target as ApkUpdater
                when (call.a) {
                    "info" -> {
                        // From API 28 the long version code is used; older devices widen the
                        // deprecated int code, so "versionCode" is a Long either way.
                        val pkg = updater.installedPackageInfo()
                        result.success(
                            mapOf(
                                "versionCode" to if (Build.VERSION.SDK_INT >= 28) pkg.longVersionCode
                                else @Suppress("DEPRECATION") pkg.versionCode.toLong(),
                                "versionName" to updater.installedPackageInfo().versionName,
                                "sdk" to Build.VERSION.SDK_INT
                            )
                        )
                    }
                    "download" -> {
                        // A second download request while one is running is refused with "busy"
                        // without reading its argument.
                        if (updater.downloading) result.error("busy", "Download já em andamento.", null)
                        else {
                            val payload = call.b as? Map<*, *>
                            if (payload == null) result.error("invalid", "Atualização inválida.", null)
                            else {
                                // downloading acts as the busy flag. It is set before the download
                                // runs on the executor, which sends the reply.
                                updater.downloading = true
                                updater.executor.execute { updater.download(payload, result) }
                            }
                        }
                    }
                    "install" -> {
                        // Whatever install returns is the success reply; any exception it throws
                        // becomes error "install".
                        try { result.success(updater.install()) }
                        catch (_: Exception) { result.error("install", "Não foi possível abrir o instalador.", null) }
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }

    /**
     * Reads the "handled" flag from a JSON reply and forwards it to the y_2 held by the inner
     * handler's target. A null message, or JSON without a boolean "handled", leaves it false, but
     * the notification is always sent.
     */
    override fun w(message: Any?) {
        val handler = target as ChannelHandler
        var handled = false
        if (message != null) {
            try {
                handled = (message as JSONObject).getBoolean("handled")
            } catch (error: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $error")
            }
        }
        (handler.target as y_2).b(handled)
    }
}
