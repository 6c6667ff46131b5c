/*
 * Each test builds fresh P-384 key pairs, runs one csmp-lib operation through CryptoCore, and
 * checks both the round trip and a failing case. The failing cases are a key off the curve,
 * another peer's context, a flipped byte, a changed message or key, another password or salt, and
 * characters outside base58. Party, pair, x, y, accountKey, agree, send and receive rebuild the
 * callers' byte layouts, so one test can play both ends of a chat. Reg.pass and Reg.saltForHash
 * are static state read by the stored-text and stored-context paths; setUp puts them back before
 * every test.
 */
package com.mimero.crypviser.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimero.crypviser.cvcore.abc.ABCProtocolPreference;
import com.mimero.crypviser.cvcore.protobuf.GenericMessage;
import com.mimero.crypviser.cvcore.protobuf.csmpMsgEncrProto;
import com.mimero.crypviser.model.ABCMessage;
import com.mimero.crypviser.model.AuthPublicKey;
import com.mimero.crypviser.model.EccCurveType;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.model.PublicPrivateKeyPair;
import com.mimero.crypviser.model.Reg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import okio.ByteString;

/**
 * csmp-lib through CryptoCore, with the byte layouts of its callers: ABCProtocol's key agreement
 * (the peer's account key rebuilt from the message halves and the chain part of AuthPublicKey),
 * message encryption carried in GenericMessage as MessageWrapper sends it, ABCProtocol's
 * signatures split by CryptoHelper, the AES-CBC of stored chat text and ABC contexts, and base58.
 * CVApplication can start only once in a sandbox, so the tests run in a plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CryptoCoreTest {

    /**
     * Each Party gets two fresh P-384 pairs from the field initializers: the account key, which
     * accountKey rebuilds for the peer, and the nonce key, whose private half goes into agree.
     */
    private static class Party {
        final String login;
        final PublicPrivateKeyPair account = pair();
        final PublicPrivateKeyPair nonce = pair();

        Party(String login) {
            this.login = login;
        }
    }

    @Before
    public void setUp() {
        // The test expects 0 from the native start-up, and every other CryptoCore call in a test
        // comes after it.
        assertEquals(0, CryptoCore.csmpInitJni());
        // These are reset before every test because aesCbcRoundTripsStoredChatText changes the
        // password and keyFromPasswordIsStableForTheSaltAndDiffersForAnother changes the salt.
        // Without the reset, the order of the tests would decide their results.
        Reg.pass = "correct horse battery";
        Reg.saltForHash = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    }

    private static PublicPrivateKeyPair pair() {
        PublicPrivateKeyPair pair = CryptoCore.generationPubPrivKeyNoSeen(EccCurveType.EccP384r1.getValue());
        assertNotNull(pair);
        return pair;
    }

    /**
     * Byte 0 holds the length of X and X follows from byte 1, so with a 48-byte coordinate pub[0]
     * is 48 and the copy is bytes 1 to 48.
     */
    private static byte[] x(byte[] pub) {
        return Arrays.copyOfRange(pub, 1, pub[0] + 1);
    }

    /**
     * The second slot starts at byte 49 with the length of Y and Y is read from byte 50, so a
     * 48-byte Y spans bytes 50 to 97.
     */
    private static byte[] y(byte[] pub) {
        return Arrays.copyOfRange(pub, 50, pub[49] + 50);
    }

    /** X and Y of a peer's account key as ABCProtocol rebuilds them. */
    private static byte[][] accountKey(byte[] pub) {
        AuthPublicKey auth = new AuthPublicKey(pub);
        // The chain part is Base64 text; its 48 decoded bytes hold the rest of X in the first 24
        // and the rest of Y in the last 24.
        byte[] chain = ByteString.decodeBase64(auth.getPubKeyForBlockchain()).toByteArray();
        assertEquals(48, chain.length);
        // Each coordinate is the sender half from the message followed by the matching 24 chain
        // bytes.
        return new byte[][]{
                Utils.concat(auth.getHalfPubKeyXSender(), Arrays.copyOfRange(chain, 0, 24)),
                Utils.concat(auth.getHalfPubKeyYSender(), Arrays.copyOfRange(chain, 24, 48))};
    }

    /** The initiator's context (abcResponcePk_user) and the responder's (abcConfirmPK_user). */
    private static byte[][] agree(Party a, Party b) {
        byte[][] aKey = accountKey(a.account.getPublicKey()), bKey = accountKey(b.account.getPublicKey());
        byte[] an = a.nonce.getPublicKey(), bn = b.nonce.getPublicKey();
        // Each side passes the peer's account key, then the peer's nonce, then its own nonce and
        // its own nonce private key, with the logins in the same order on both sides. The tests
        // rely on the two results opening each other's messages.
        return new byte[][]{
                CryptoCore.abcGetResponcePk(a.login, b.login, bKey[0], bKey[1], x(bn), y(bn), x(an), y(an), a.nonce.getPrivateKey()),
                CryptoCore.abcGetConfirmPk(a.login, b.login, aKey[0], aKey[1], x(an), y(an), x(bn), y(bn), b.nonce.getPrivateKey())};
    }

    /** Encrypts with the sender's context and carries the result in a GenericMessage body. */
    private static byte[] send(byte[][] ctx, int side, String text) {
        ABCMessage m = CryptoCore.abcMessageEncrypt(ctx[side], text.getBytes(StandardCharsets.UTF_8));
        assertNotNull(m);
        // The context moves on with every message, so the sender's slot is replaced and the next
        // send starts from the state this one left.
        ctx[side] = m.getAbcContext();
        // Only the protocol version and the three encryption fields are set, which is the
        // blockchain-protocol form of GenericMessage.
        return GenericMessage.ADAPTER.encode(new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BLOCK_CHAIN_PROTOCOL.toInt())
                .encrProto(new csmpMsgEncrProto.Builder()
                        .lsb16KeyIndexProto(m.getLsb16KeyIndex())
                        .cipherTextProto(ByteString.of(m.getCipherText()))
                        .cipherTextLen(m.getCipherTextLen())
                        .build())
                .build());
    }

    /** The plain text, or null when the context cannot open it. */
    private static String receive(byte[] ctx, byte[] body) throws Exception {
        csmpMsgEncrProto e = GenericMessage.ADAPTER.decode(body).encrProto;
        // The key index and length come from the message, and the receiver's context is not
        // written back.
        ABCMessage m = CryptoCore.abcMsgDecrypt(ctx, e.cipherTextProto.toByteArray(), e.lsb16KeyIndexProto, e.cipherTextLen);
        // The result is cut to getCipherTextLen bytes before it is decoded as UTF-8.
        return m == null ? null : new String(Arrays.copyOf(m.getCipherText(), m.getCipherTextLen()), StandardCharsets.UTF_8);
    }

    @Test
    public void keyAgreementGivesBothSidesTheSameKeys() throws Exception {
        Party alice = new Party("alice"), bob = new Party("bob");
        // ctx[0] is Alice's context and ctx[1] is Bob's; a null from either call means the
        // agreement failed.
        byte[][] ctx = agree(alice, bob);
        assertNotNull(ctx[0]);
        assertNotNull(ctx[1]);

        // Messages go both ways, and Alice sends again from the context her first send left, so
        // that updated context must still match Bob's.
        assertEquals("hello bob", receive(ctx[1], send(ctx, 0, "hello bob")));
        assertEquals("hi alice", receive(ctx[0], send(ctx, 1, "hi alice")));
        assertEquals("again", receive(ctx[1], send(ctx, 0, "again")));

        // a peer account key that is not on the curve gives no context
        byte[][] bobKey = accountKey(bob.account.getPublicKey());
        // Flipping one bit of Y moves the point off the curve, so the initiator's call must return
        // null.
        bobKey[1][10] ^= 1;
        byte[] an = alice.nonce.getPublicKey(), bn = bob.nonce.getPublicKey();
        assertNull(CryptoCore.abcGetResponcePk("alice", "bob", bobKey[0], bobKey[1], x(bn), y(bn), x(an), y(an),
                alice.nonce.getPrivateKey()));
    }

    @Test
    public void messageForAPeerFailsWithAnotherKeyOrWhenChanged() throws Exception {
        Party alice = new Party("alice"), bob = new Party("bob"), carol = new Party("carol");
        // Alice agrees separately with Bob and with Carol, so withCarol[1] is Carol's context with
        // the same initiator.
        byte[][] withBob = agree(alice, bob), withCarol = agree(alice, carol);
        byte[] body = send(withBob, 0, "for bob only");

        assertEquals("for bob only", receive(withBob[1], body));
        // Carol's context cannot open a message encrypted for Bob.
        assertNull(receive(withCarol[1], body));
        byte[] cipher = GenericMessage.ADAPTER.decode(body).encrProto.cipherTextProto.toByteArray();
        // One bit in the middle of the body is flipped. The next assertion shows the flip landed
        // in the cipher text and not in a header field, so the null below comes from the changed
        // cipher text.
        body[body.length / 2] ^= 1;
        assertFalse(Arrays.equals(cipher, GenericMessage.ADAPTER.decode(body).encrProto.cipherTextProto.toByteArray()));
        assertNull(receive(withBob[1], body));
    }

    @Test
    public void signatureVerifiesAndAChangedMessageDoesNot() {
        Party alice = new Party("alice"), bob = new Party("bob");
        // The public key derived from the private key equals the generated one, so pub stands for
        // Alice's key below.
        byte[] pub = CryptoCore.getPubKeyFromPrivate(alice.account.getPrivateKey());
        assertArrayEquals(alice.account.getPublicKey(), pub);
        // The signed data is Alice's login, her nonce X and Bob's login, joined with concat.
        byte[] data = Utils.concat(Utils.concat("alice".getBytes(), x(alice.nonce.getPublicKey())), "bob".getBytes());

        byte[] sign = CryptoCore.csmpSignData(data, data.length, alice.account.getPrivateKey());
        // getSignHalf splits the signature into R (1) and S (2) for getSignVerify; a null
        // signature gives null.
        byte[] signR = CryptoHelper.getSignHalf(sign, 1), signS = CryptoHelper.getSignHalf(sign, 2);
        assertTrue(CryptoHelper.getSignVerify(data, signR, signS, pub));

        byte[] changed = data.clone();
        changed[0] ^= 1;
        // Both a flipped first byte and Bob's public key must fail verification.
        assertFalse(CryptoHelper.getSignVerify(changed, signR, signS, pub));
        assertFalse(CryptoHelper.getSignVerify(data, signR, signS, bob.account.getPublicKey()));
        assertNull(CryptoHelper.getSignHalf(null, 1));
    }

    /** Chat text stored on the device: every length, including those that need no padding. */
    @Test
    public void aesCbcRoundTripsStoredChatText() {
        String contactId = "5d2c7f9e-1111-4a4a-9b9b-0123456789ab", messageId = "0f1e2d3c-2222-4b4b-8c8c-ba9876543210";
        StringBuilder text = new StringBuilder();
        // Each ASCII character is one byte, so the text passes 16, 32 and 48 bytes, the exact
        // multiples of the AES block, as well as every length in between.
        for (int n = 1; n <= 48; n++) {
            // n % 26 makes the letters cycle starting from 'b'; n = 26 gives 'a'.
            text.append((char) ('a' + n % 26));
            String stored = MessageWrapper.setCryptoMessage(contactId, messageId, text.toString());
            assertEquals("length " + n, text.toString(), MessageWrapper.getCryptoMessage(contactId, messageId, stored));
        }
        String stored = MessageWrapper.setCryptoMessage(contactId, messageId, "meet at noon");
        // The stored text depends on Reg.pass, so with another password it no longer reads back.
        Reg.pass = "another password";
        assertNotEquals("meet at noon", MessageWrapper.getCryptoMessage(contactId, messageId, stored));
    }

    @Test
    public void keyFromPasswordIsStableForTheSaltAndDiffersForAnother() {
        byte[] salt = Reg.saltForHash, otherSalt = "fedcba9876543210fedcba9876543210".getBytes();
        byte[] key = CryptoCore.makeKeyFromPass("correct horse battery", salt);
        // The key is 32 bytes and the same for the same password and salt. Changing the salt or
        // one character of the password changes it.
        assertEquals(32, key.length);
        assertArrayEquals(key, CryptoCore.makeKeyFromPass("correct horse battery", salt));
        assertFalse(Arrays.equals(key, CryptoCore.makeKeyFromPass("correct horse battery", otherSalt)));
        assertFalse(Arrays.equals(key, CryptoCore.makeKeyFromPass("correct horse batterz", salt)));

        // ABC contexts are stored under that key: they read back only with the same salt
        byte[] ctx = agree(new Party("alice"), new Party("bob"))[0];
        ABCProtocolPreference store = ABCProtocolPreference.getInstance(RuntimeEnvironment.getApplication());
        store.saveAbcContext("bob", ctx);
        assertArrayEquals(ctx, store.getAbcContext("bob"));
        // Changing only the salt changes what getAbcContext returns for the same stored entry.
        Reg.saltForHash = otherSalt;
        assertFalse(Arrays.equals(ctx, store.getAbcContext("bob")));
    }

    @Test
    public void base58RoundTripsAndRefusesOtherCharacters() {
        // A fixed input with its known base58 text checks the alphabet and the byte order.
        assertEquals("2NEpo7TZRRrLZSi2U", CryptoCore.base58encoding("Hello World!".getBytes(StandardCharsets.US_ASCII)));
        byte[] key = Utils.concat(new byte[]{0, 0}, CryptoCore.getRandom(32));
        String text = CryptoCore.base58encoding(key);
        // Each leading zero byte becomes a leading '1', so the two zero bytes give "11" and must
        // survive the decode.
        assertTrue(text.startsWith("11"));
        assertArrayEquals(key, CryptoCore.base58decoding(text));
        // A string that ends in '0', and one made only of I, l, 0 and O, which base58 leaves out
        // of its alphabet, both decode to null.
        assertNull(CryptoCore.base58decoding("3J98t1WpEZ73CNmQviecrnyiWrnqRhWNLy0"));
        assertNull(CryptoCore.base58decoding("Il0O"));
    }
}
