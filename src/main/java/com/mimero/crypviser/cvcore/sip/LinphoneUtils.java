/*
 * Static helpers for the SIP layer: they copy a raw resource once into the app's private files
 * directory, judge whether the active network is fast, and enable and order codecs on a Linphone
 * Core. Codec lookup uses three parallel tables that map a payload's MIME type and clock rate to a
 * preference key. findCodec scans the core's audio and then video payload types through that
 * mapping, and the sort methods look up fixed keys in a chosen order.
 */
package com.mimero.crypviser.cvcore.sip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.linphone.core.Core;
import org.linphone.core.PayloadType;

import timber.log.Timber;

public class LinphoneUtils {

    public static final int LINPHONE_VOLUME_STREAM = 0;

    public static final int dbStep = 4;

    /**
     * codec_name, codec_rate and codec_name_pref are parallel tables in which entry i of each
     * describes one codec, so all three must keep the same length and order when edited.
     */
    private static String[] codec_name =
            {
                    "speex", "speex", "SILK", "SILK", "AMR", "GSM", "iLBC", "iSAC", "PCMU", "PCMA", "G722", "G729",
                    "MP4V-ES", "H264", "H265", "VP8", "mpeg4-generic", "mpeg4-generic", "mpeg4-generic", "mpeg4-generic",
                    "mpeg4-generic", "opus", "BV16", "CODEC2"
            };

    private static int[] codec_rate =
            {
                    8000, 16000, 24000, 16000, 8000, 8000, 8000, 16000, 8000, 8000, 8000, 8000,
                    90000, 90000, 90000, 90000, 16000, 22050, 32000, 44100, 48000, 48000, 8000, 8000
            };

    private static String[] codec_name_pref =
            {
                    "speex_8k_preference", "speex_16k_preference", "silk_24k_preference", "silk_16k_preference",
                    "amr_preference", "gsm_preference", "ilbc_preference", "isac_preference",
                    "pcmu_preference", "pcma_preference", "g722_preference", "g729_preference",
                    "mp4v-es_preference", "h264_preference", "h265_preference", "vp8_preference",
                    "aaceld_16k_preference", "aaceld_22k_preference", "aaceld_32k_preference",
                    "aaceld_44k_preference", "aaceld_48k_preference", "opus_preference", "bv16_preference",
                    "codec2_preference"
            };

    /**
     * The existence check uses the full target path, but the copy writes only its file name into
     * the app files directory. The target must therefore lie in that directory for both to refer
     * to the same file.
     */
    public static void copyIfNotExist(Context context, int ressourceId, String target) throws IOException {
        File lFileToCopy = new File(target);
        if (!lFileToCopy.exists()) {
            copyFromPackage(context, ressourceId, lFileToCopy.getName());
        }
    }

    private static void copyFromPackage(Context context, int ressourceId, String target) throws IOException {
        // Mode 0 carries no append flag, so any existing file of that name is truncated.
        FileOutputStream lOutputStream = context.openFileOutput(target, 0);
        InputStream lInputStream = context.getResources().openRawResource(ressourceId);
        // Copies in chunks of up to 8048 bytes until read returns -1 at end of stream, writing
        // only the bytes actually read.
        byte[] readByte = new byte[8048];
        while (true) {
            int read = lInputStream.read(readByte);
            if (read == -1) {
                break;
            }
            lOutputStream.write(readByte, 0, read);
        }
        lOutputStream.flush();
        lOutputStream.close();
        lInputStream.close();
    }

    public static boolean isHighBandwidthConnection(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null and therefore false; otherwise the network must be
        // connected and must not be one of the slow mobile subtypes.
        return (info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype()));
    }

    /**
     * Linear search for an entry whose MIME name matches exactly, case-sensitively, and whose
     * clock rate also matches. For example, ("speex", 16000) matches entry 1 and yields
     * speex_16k_preference, while ("speex", 32000) yields null.
     */
    private static String getCodec(String mimeType, int clockRate) {
        for (int index = 0; index < codec_name.length; index++) {
            if (codec_name[index].equals(mimeType) && codec_rate[index] == clockRate) {
                return codec_name_pref[index];
            }
        }
        return null;
    }

    /**
     * Enables and orders audio codecs as G722, PCMU, PCMA, speex 16 kHz and speex 8 kHz, skipping
     * any the core lacks. A core without G722 therefore gets a list starting with PCMU, and the
     * finished array goes to setAudioPayloadTypes.
     */
    public static void sortAudioCodecs(Core core) {
        ArrayList<PayloadType> arrayList = new ArrayList<>();
        PayloadType g722 = findCodec("g722_preference", core);
        if (g722 != null) {
            g722.enable(true);
            arrayList.add(g722);
        }
        PayloadType pcmu = findCodec("pcmu_preference", core);
        if (pcmu != null) {
            pcmu.enable(true);
            arrayList.add(pcmu);
        }
        PayloadType pcma = findCodec("pcma_preference", core);
        if (pcma != null) {
            pcma.enable(true);
            arrayList.add(pcma);
        }
        PayloadType speex16k = findCodec("speex_16k_preference", core);
        if (speex16k != null) {
            speex16k.enable(true);
            arrayList.add(speex16k);
        }
        PayloadType speex8k = findCodec("speex_8k_preference", core);
        if (speex8k != null) {
            speex8k.enable(true);
            arrayList.add(speex8k);
        }
        PayloadType[] payloadTypeArr = new PayloadType[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            payloadTypeArr[i] = arrayList.get(i);
        }
        core.setAudioPayloadTypes(payloadTypeArr);
    }

    /**
     * Enables H265, H264 and VP8 when the core offers them, looking them up in that order.
     */
    public static void sortVideoCodecs(Core core) {
        ArrayList<PayloadType> arrayList = new ArrayList<>();
        PayloadType h265 = findCodec("h265_preference", core);
        if (h265 != null) {
            h265.enable(true);
            arrayList.add(h265);
        }
        PayloadType h264 = findCodec("h264_preference", core);
        if (h264 != null) {
            h264.enable(true);
            arrayList.add(h264);
        }
        PayloadType vp8 = findCodec("vp8_preference", core);
        if (vp8 != null) {
            vp8.enable(true);
            arrayList.add(vp8);
        }
    }

    /**
     * Audio payloads are searched before video ones and the first match wins; returns null when no
     * payload in either list maps to the key. For example, h264_preference matches a video payload
     * with MIME type H264 at 90000 Hz.
     */
    private static PayloadType findCodec(String preference, Core core) {
        PayloadType[] audioPayloadTypes = core.getAudioPayloadTypes();
        PayloadType[] videoPayloadTypes = core.getVideoPayloadTypes();
        String codecPreference = null;
        for (PayloadType paylaodType : audioPayloadTypes) {

            codecPreference = getCodec(paylaodType.getMimeType(), paylaodType.getClockRate());
            if (codecPreference != null && codecPreference.equals(preference)) {
                Timber.i("findCodec : audio : " + codecPreference);
                return paylaodType;
            }
        }
        for (PayloadType paylaodType : videoPayloadTypes) {

            codecPreference = getCodec(paylaodType.getMimeType(), paylaodType.getClockRate());
            if (codecPreference != null && codecPreference.equals(preference)) {
                Timber.i("findCodec : video : " + codecPreference);
                return paylaodType;
            }
        }
        return null;
    }

    // Only GPRS, EDGE and iDEN mobile links count as slow.
    private static boolean isConnectionFast(int networkType, int subtype) {
        // Every non-mobile network type, and any mobile subtype not listed here, counts as fast.
        if (networkType == ConnectivityManager.TYPE_MOBILE) {
            if (subtype == TelephonyManager.NETWORK_TYPE_IDEN || subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_EDGE) {
                return false;
            }
        }
        return true;
    }
}
