/*
 * Robolectric tests that start MainActivity with an enrollment code extra, take its "app/platform"
 * channel and send calls by method name with the arguments that the Dart side uses. They check
 * result, errorCode or answered on each reply. They cover the device identity and device info, the
 * policy signature check, and calls that start other screens. Some calls consume state, so a
 * repeated call answers differently.
 */
package app.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import br.com.brideno.browser_seguro.MainActivity;
import br.com.brideno.browser_seguro.PersonalActivity;

import channel.MessageChannel;

import java.io.File;
import java.nio.file.Files;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The platform channel's answers, each from a call sent as the Dart side sends it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformChannelTest {
    /**
     * The enrollmentCode extra is what bootstrapCode returns, once.
     */
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
            new Intent().putExtra("enrollmentCode", "ABC-123")).setup().get();
    /**
     * channels maps each channel name to the MessageChannel that the activity registered.
     */
    final MessageChannel platform = activity.channels.get("app/platform");

    @Test
    public void deviceAndAppInfo() throws Exception {
        String identity = (String) platform.call("inventoryIdentity", null).result;
        // 43 URL-safe Base64 characters, which is 32 bytes without padding.
        assertTrue(identity.matches("[A-Za-z0-9_-]{43}"));
        // A second call returns the same value, so the identity is stored and not regenerated.
        assertEquals(identity, platform.call("inventoryIdentity", null).result);
        // Overwriting the stored file with a value that is too short makes the next call answer
        // with error code "inventory".
        Files.write(new File(activity.getNoBackupFilesDir(), "inventory-identity.txt").toPath(), "short".getBytes());
        assertEquals("inventory", platform.call("inventoryIdentity", null).errorCode);

        ShadowBuild.setModel("M".repeat(100));
        // A model name of 100 characters is cut to 80.
        assertEquals(80, ((String) platform.call("deviceName", null).result).length());
        // tokenHash answers with the lowercase hex SHA-256 of its argument; this is the digest of
        // "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                platform.call("tokenHash", "abc").result);
        // MainActivity reports the "work" profile.
        assertEquals("work", platform.call("currentProfile", null).result);
        // The map's "package" entry is the WebView provider package under Robolectric.
        assertEquals("com.google.android.webview", ((Map) platform.call("webViewInfo", null).result).get("package"));
        assertEquals("ABC-123", platform.call("bootstrapCode", null).result);
        // The code is handed out once; the second call gets null.
        assertNull(platform.call("bootstrapCode", null).result);
    }

    @Test
    public void policySignature() throws Exception {
        // The app's bundled policy public key, read as base64 SPKI from the Flutter asset.
        String spki = new JSONObject(new String(activity.getAssets().open("flutter_assets/assets/policy-public-key.json")
                .readAllBytes())).getString("publicKeySpki");
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        BigInteger modulus = ((RSAPublicKey) rsa.generatePublic(new X509EncodedKeySpec(Base64.decode(spki, 0)))).getModulus();
        byte[] exponent = Base64.decode(getClass().getResourceAsStream("/policy-private-key.b64").readAllBytes(), 0);
        Signature signer = Signature.getInstance("SHA256withRSA");
        // The signing key pairs the shipped public modulus with a private exponent from a test
        // resource, so signatures verify against the key that the app ships.
        signer.initSign(rsa.generatePrivate(new RSAPrivateKeySpec(modulus, new BigInteger(1, exponent))));
        byte[] body = "{\"blockDownloads\":false}".getBytes();
        signer.update(body);
        Map<String, Object> signed = new HashMap<>();
        // Payload and signature go out as base64 without line breaks, as the Dart side sends them.
        signed.put("payload", Base64.encodeToString(body, Base64.NO_WRAP));
        signed.put("signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        assertEquals(true, platform.call("verifyPolicySignature", signed).result);
        signed.put("payload", Base64.encodeToString("{\"blockDownloads\":true}".getBytes(), Base64.NO_WRAP));
        // Changing the payload while keeping the old signature must fail.
        assertEquals(false, platform.call("verifyPolicySignature", signed).result);
        // A missing argument answers false rather than an error.
        assertEquals(false, platform.call("verifyPolicySignature", null).result);
    }

    @Test
    public void callsThatStartScreens() {
        Map<String, Object> choice = new HashMap<>();
        choice.put("profile", "personal");
        choice.put("configure", true);
        // answered only shows that a reply came; the effects are checked on the started intent.
        assertTrue(platform.call("openProfile", choice).answered);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), started.getComponent().getClassName());
        // Choosing the personal profile starts PersonalActivity and finishes MainActivity.
        assertTrue(activity.isFinishing());
        // The started intent is fed to a real PersonalActivity, which registers its own
        // "app/platform" channel.
        MessageChannel personal = Robolectric.buildActivity(PersonalActivity.class, started).setup().get()
                .channels.get("app/platform");
        // The choice arrives without the profile key and, like bootstrapCode, the first read
        // consumes it.
        assertEquals(Map.of("configure", true), personal.call("profileSelection", null).result);
        assertNull(personal.call("profileSelection", null).result);

        platform.call("openSystemSettings", "accessibility");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // "accessibility" maps to the accessibility settings screen; an unknown name such as
        // "wifi" answers error code "settings".
        assertEquals("settings", platform.call("openSystemSettings", "wifi").errorCode);
        platform.call("updateWebView", null);
        // updateWebView opens the WebView app's Google Play page.
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.webview",
                shadowOf(activity).getNextStartedActivity().getDataString());
        platform.call("showDownloads", null);
        // showDownloads opens the system document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
