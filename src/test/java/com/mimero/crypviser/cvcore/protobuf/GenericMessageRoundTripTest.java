/*
 * Encodes GenericMessage values with Wire's ADAPTER, decodes the bytes back, and checks that the
 * result equals the original and that chosen nested fields return their bytes. Byte fields come
 * from a fixed pattern, so a fresh call with the same length and seed rebuilds the expected value.
 * The last test cuts the end off an encoding and expects the decoder to throw IOException.
 */
package com.mimero.crypviser.cvcore.protobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;

import okio.ByteString;

/**
 * The three Wire messages written for the build (abcPubKeyProto, csmpMsgCommitProto,
 * csmpMsgConfirmProto) travel inside GenericMessage: what one side encodes the other decodes to
 * the same message, and a cut-off body is refused.
 */
public class GenericMessageRoundTripTest {

    /**
     * Byte i is seed + 7i, cut to a byte; bytes(3, 1) is 1, 8, 15. The same arguments always give
     * equal ByteStrings, which the assertions rely on.
     */
    private static ByteString bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (seed + i * 7);
        return ByteString.of(b);
    }

    private static GenericMessage roundTrip(GenericMessage message) throws IOException {
        // Wire messages compare by field values, so this equality holds only if every field set in
        // the builder came back.
        GenericMessage back = GenericMessage.ADAPTER.decode(GenericMessage.ADAPTER.encode(message));
        assertEquals(message, back);
        return back;
    }

    /** As ABCProtocol.abcAuthorization and abcRequestPk_user build them. */
    private static abcPubKeyProto pubKey(String from, String to) {
        // Each byte field has its own seed, so a field decoded into the wrong slot would not equal
        // its expected value.
        return new abcPubKeyProto.Builder()
                .sender(new Abonent.Builder().login(from).nonceX(bytes(48, 1)).nonceY(bytes(48, 2)).build())
                .receiver(new Abonent.Builder().login(to).build())
                .halfPubKeyXSender(bytes(24, 3))
                .halfPubKeyYSender(bytes(24, 4))
                .signR(bytes(48, 5))
                .signS(bytes(48, 6))
                .build();
    }

    @Test
    public void abcPublicKeyRequestAndResponseSurviveTheWire() throws IOException {
        GenericMessage request = new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BLOCK_CHAIN_SIMPLE_PROTOCOL.toInt())
                .abcRequestPK(pubKey("alice", "bob"))
                .id(-42L)
                .build();
        GenericMessage back = roundTrip(request);
        // Reading through the nested message shows receiver and sender were not swapped.
        assertEquals("bob", back.abcRequestPK.receiver.login);
        assertEquals(bytes(24, 3), back.abcRequestPK.halfPubKeyXSender);
        assertEquals(bytes(48, 6), back.abcRequestPK.signS);

        roundTrip(new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BLOCK_CHAIN_SIMPLE_PROTOCOL.toInt())
                .abcResponcePK(pubKey("bob", "alice"))
                .id(7L)
                .build());
    }

    @Test
    public void commitAndConfirmSurviveTheWire() throws IOException {
        // Commit and confirm are sent under BASIC_PROTOCOL, each carrying a 32-byte value with its
        // own seed.
        GenericMessage commit = roundTrip(new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BASIC_PROTOCOL.toInt())
                .commitProto(new csmpMsgCommitProto.Builder().hviMsgCommitProto(bytes(32, 8)).build())
                .build());
        assertEquals(bytes(32, 8), commit.commitProto.hviMsgCommitProto);

        GenericMessage confirm = roundTrip(new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BASIC_PROTOCOL.toInt())
                .macrProto(new csmpMsgConfirmProto.Builder().macrMsgConfirmProto(bytes(32, 9)).build())
                .build());
        assertEquals(bytes(32, 9), confirm.macrProto.macrMsgConfirmProto);
    }

    @Test
    public void cutOffBodyIsRefused() {
        byte[] encoded = GenericMessage.ADAPTER.encode(new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BLOCK_CHAIN_SIMPLE_PROTOCOL.toInt())
                .abcRequestPK(pubKey("alice", "bob"))
                .build());
        try {
            // Ten bytes short, the body ends inside a field, and decode must throw IOException. If
            // it returns instead, fail throws an AssertionError, which this catch does not take.
            GenericMessage.ADAPTER.decode(Arrays.copyOf(encoded, encoded.length - 10));
            fail("a cut-off message decoded");
        } catch (IOException expected) {
        }
    }
}
