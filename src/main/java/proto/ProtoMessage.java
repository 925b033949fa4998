package proto;

import com.google.crypto.tink.proto.KeyTemplate;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;

import java.io.IOException;

/**
 * A serialized key template, read and written as Tink's KeyTemplate proto.
 */
public final class ProtoMessage {
    public final KeyTemplate template;

    public ProtoMessage(KeyTemplate template) {
        this.template = template;
    }

    /**
     * Bytes that aren't a KeyTemplate throw InvalidProtocolBufferException, an IOException.
     */
    public static ProtoMessage parseFrom(byte[] bytes, ExtensionRegistryLite registry) throws IOException {
        return new ProtoMessage(KeyTemplate.parseFrom(bytes, registry));
    }

    /**
     * The template's type URL, which names its key type.
     */
    public String getKeyData() {
        return template.getTypeUrl();
    }

    public byte[] serialize() {
        return template.toByteArray();
    }
}
