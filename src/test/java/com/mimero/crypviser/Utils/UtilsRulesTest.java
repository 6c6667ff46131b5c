/*
 * Each test sets static inputs or calls a static helper of Utils or TimeUtils, then checks the
 * result on good, borderline and unreadable input. The expiry tests share Reg.keyExpiration and
 * Reg.blockchainTime, which tearDown clears so that no test sees another test's times.
 */
package com.mimero.crypviser.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimero.crypviser.cvcore.protobuf.structMessageProto.typeMessage;
import com.mimero.crypviser.model.Reg;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

/**
 * The subscription rules over Reg.keyExpiration and Reg.blockchainTime (they gate sending and
 * calling), and the byte, parsing and extra-info helpers that messages rest on.
 */
public class UtilsRulesTest {

    @After
    public void tearDown() {
        Reg.keyExpiration = null;
        Reg.blockchainTime = null;
    }

    @Test
    public void accountExpiresWhenTheKeyIsNotAfterTheChainTime() {
        Reg.blockchainTime = "2024-05-01T00:00:00";
        // Ten and a half days after the chain time count as 10 whole days left.
        Reg.keyExpiration = "2024-05-11T12:00:00";
        assertFalse(Utils.isAccountExpired());
        assertEquals(10, Utils.totalDaysLeft());

        // A key that expires exactly at the chain time is already expired, with 0 days left.
        Reg.keyExpiration = "2024-05-01T00:00:00";
        assertTrue(Utils.isAccountExpired());
        assertEquals(0, Utils.totalDaysLeft());

        Reg.keyExpiration = "2024-04-29T00:00:00";
        assertTrue(Utils.isAccountExpired());
        assertTrue(Utils.totalDaysLeft() < 0);
    }

    @Test
    public void unknownOrUnreadableTimesCountAsExpired() {
        Reg.keyExpiration = "2024-05-11T12:00:00";
        // A missing chain time or an unparseable expiry both give expired and -1 days left.
        Reg.blockchainTime = null;
        assertTrue(Utils.isAccountExpired());
        assertEquals(-1, Utils.totalDaysLeft());

        Reg.blockchainTime = "2024-05-01T00:00:00";
        Reg.keyExpiration = "next month";
        assertTrue(Utils.isAccountExpired());
        assertEquals(-1, Utils.totalDaysLeft());
    }

    @Test
    public void keyWithTheEpochOrNoExpirationIsNotRegistered() {
        // The epoch, null and an unparseable string all mean the key is not registered; only a
        // real date passes.
        assertTrue(Utils.isPublicKeyNotRegistered("1970-01-01T00:00:00"));
        assertTrue(Utils.isPublicKeyNotRegistered(null));
        assertTrue(Utils.isPublicKeyNotRegistered("garbage"));
        assertFalse(Utils.isPublicKeyNotRegistered("2024-05-11T12:00:00"));
    }

    @Test
    public void hexAndConcatBuildMessageBytes() {
        assertArrayEquals(new byte[]{0, (byte) 0xff, 0x10}, Utils.hexToBytes("00ff10"));
        assertArrayEquals(new byte[]{(byte) 0xab}, Utils.hexToBytes("AB"));
        // An odd number of digits, non-hex characters and null all give null instead of throwing,
        // while upper and lower case both parse.
        assertNull(Utils.hexToBytes("abc"));
        assertNull(Utils.hexToBytes("zz"));
        assertNull(Utils.hexToBytes(null));

        assertArrayEquals(new byte[]{1, 2, 3}, Utils.concat(new byte[]{1}, new byte[]{2, 3}));
        // concat treats a null array as empty, so two nulls give a zero-length array.
        assertArrayEquals(new byte[]{2, 3}, Utils.concat(null, new byte[]{2, 3}));
        assertArrayEquals(new byte[0], Utils.concat(null, null));
    }

    /** The chat list's Today and Yesterday start at local midnight, whatever the zone. */
    @Test
    public void daysStartAtLocalMidnight() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // midnight is 20000 whole days after the epoch, a UTC midnight. 22 hours later is the
            // same UTC day, and one hour earlier falls on the previous one.
            long hour = 3_600_000L, midnight = 20_000 * 24 * hour;
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals(midnight, TimeUtils.getDayStartMillis(midnight + 22 * hour));
            assertEquals(midnight - 24 * hour, TimeUtils.getDayStartMillis(midnight - hour));
            // In GMT+05:00, local midnight is midnight - 5 h in UTC. So midnight - 5 h and
            // midnight + 18 h are 00:00 and 23:00 of one local day, while midnight - 6 h is 23:00
            // of the day before.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
            assertEquals(TimeUtils.getDayStartMillis(midnight - 5 * hour), TimeUtils.getDayStartMillis(midnight + 18 * hour));
            assertTrue(TimeUtils.getDayStartMillis(midnight - 6 * hour) < TimeUtils.getDayStartMillis(midnight - 5 * hour));
        } finally {
            // The default zone is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void numbersParseWithoutThrowing() {
        // Surrounding spaces are accepted, but trailing letters or null give 0.
        assertEquals(12, Utils.parseInt(" 12 "));
        assertEquals(0, Utils.parseInt("12abc"));
        assertEquals(0, Utils.parseInt(null));
        // A delta of 0 demands exactly 30.5.
        assertEquals(30.5f, Utils.parseFloat("30.50000"), 0f);
        assertEquals(0f, Utils.parseFloat("n/a"), 0f);
    }

    @Test
    public void extraInfoTellsEncryptedAndOldEncryptionFiles() {
        // An image message gets extra info that isEncrypted accepts and isBuggyEncryption does not
        // mark.
        String image = Utils.getEncryptionExtraInfo(typeMessage.IMAGE.toInt());
        assertTrue(Utils.isEncrypted(image));
        assertFalse(Utils.isBuggyEncryption(image));

        // Extra info that names AES/CTR/PKCS5Padding for the file counts as encrypted and is
        // marked by isBuggyEncryption.
        String oldFile = "{\"encryption\":{\"file\":\"AES/CTR/PKCS5Padding\"}}";
        assertTrue(Utils.isEncrypted(oldFile));
        assertTrue(Utils.isBuggyEncryption(oldFile));

        String text = Utils.getEncryptionExtraInfo(typeMessage.TEXT.toInt());
        assertFalse(Utils.isEncrypted(text));
        assertFalse(Utils.isBuggyEncryption(text));

        // Null, an empty string, malformed JSON and an encryption value that is not an object all
        // give false from both helpers without throwing.
        for (String bad : new String[]{null, "", "{not json", "{\"encryption\":\"file\"}"}) {
            assertFalse(bad, Utils.isEncrypted(bad));
            assertFalse(bad, Utils.isBuggyEncryption(bad));
        }
    }
}
