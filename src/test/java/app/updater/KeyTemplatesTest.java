/*
 * Checks that CompatUtils turns serialized key-template bytes into keyset handles and back, and
 * finds handles by name. Parsing goes through the shared PrimitiveRegistry: with no creator
 * registered for the template's type it yields a SimpleKeyset, while a creator registered under
 * the matching KeyTypeId supplies the handle instead. In both cases serializing gives back the
 * original bytes.
 */
package app.updater;

import static org.junit.Assert.*;

import com.google.crypto.tink.proto.KeyTemplate;

import crypto.KeysetHandle;

import functional.Mapper;

import java.security.GeneralSecurityException;
import java.util.Map;

import org.junit.Test;

import registry.KeyCreators;
import registry.KeyManagers;
import registry.KeyTypeId;
import registry.PrimitiveRegistry;
import registry.PrimitiveWrapper;
import registry.SimpleKeyset;

public class KeyTemplatesTest {
    static final String TYPE_URL = "type.googleapis.com/google.crypto.tink.AesGcmKey";
    /**
     * A template carrying only the type URL; its bytes are the round-trip reference for every
     * test.
     */
    final byte[] template = KeyTemplate.newBuilder().setTypeUrl(TYPE_URL).build().toByteArray();

    @Test
    public void parseAndSerialize() throws Exception {
        KeysetHandle handle = CompatUtils.parseKeyset(template);
        assertTrue(handle instanceof SimpleKeyset);
        assertArrayEquals(template, CompatUtils.serializeKeyset(handle));
        // Three arbitrary bytes do not parse, and the failure surfaces as GeneralSecurityException
        // with a fixed message.
        GeneralSecurityException bad = assertThrows(GeneralSecurityException.class, () -> CompatUtils.parseKeyset(new byte[]{1, 2, 3}));
        assertEquals("Failed to parse proto", bad.getMessage());
    }

    @Test
    public void registeredCreatorMakesTheHandle() throws Exception {
        Map<KeyTypeId, Mapper> creators = PrimitiveRegistry.instance.registrySupplier.get().keyCreatorMap;
        KeysetHandle made = new KeysetHandle() {
        };
        KeyTypeId type = new KeyTypeId(PrimitiveWrapper.class, KeyCreators.keyAccessOf(TYPE_URL));
        creators.put(type, wrapper -> made);
        // The creator map is shared registry state, so the entry is removed in finally to keep
        // other tests on the SimpleKeyset path.
        try {
            assertSame(made, CompatUtils.parseKeyset(template));
            assertArrayEquals(template, CompatUtils.serializeKeyset(made));
        } finally {
            creators.remove(type);
        }
    }

    @Test
    public void lookUpByName() throws Exception {
        KeysetHandle handle = CompatUtils.parseKeyset(template);
        KeyManagers.instance.keysets.put("main", handle);
        // Lookup returns a wrapper whose handle field is the stored instance; an unknown name
        // throws with that name in the message.
        assertSame(handle, CompatUtils.getKeysetHandle("main").handle);
        GeneralSecurityException missing = assertThrows(GeneralSecurityException.class, () -> CompatUtils.getKeysetHandle("other"));
        assertEquals("Name other does not exist", missing.getMessage());
    }
}
