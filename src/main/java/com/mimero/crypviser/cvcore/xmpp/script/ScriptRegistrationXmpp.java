/*
 * Registers a new account in the background: doInBackground first builds fresh key material into
 * the static Reg fields, and only if that succeeds asks XmppConnectionManager to create the XMPP
 * account for the given user name. startGeneratingAccountBrainKeys derives a random seed, a salt,
 * an owner key pair, the admin keys from the blockchain client and an XMPP password, then packs
 * the password and admin public key into a Base64 passXmpp protobuf in Reg.pass_gen. onPostExecute
 * turns the resulting ScriptRegistrationError into the two booleans of ScriptRegistrationListener.
 */
package com.mimero.crypviser.cvcore.xmpp.script;

import android.content.Context;
import android.os.AsyncTask;

import com.mimero.crypviser.AccountBrainKeys;
import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.keystore.CVKeyStore;
import com.mimero.crypviser.cvcore.protobuf.passXmpp;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.model.AuthPublicKey;
import com.mimero.crypviser.model.EccCurveType;
import com.mimero.crypviser.model.PublicPrivateKeyPair;
import com.mimero.crypviser.model.Reg;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

import okio.ByteString;

import org.jivesoftware.smack.util.stringencoder.Base64;

import timber.log.Timber;

public class ScriptRegistrationXmpp extends AsyncTask<Void, Void, Object> {

    private String userName;
    private Context context;
    private ScriptRegistrationListener listener;


    public ScriptRegistrationXmpp(Context context, String userName, ScriptRegistrationListener listener) {
        this.userName = userName;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Returns true only when the seed, the owner key pair and the admin keys were all obtained;
     * each step overwrites shared Reg state, so a failure partway leaves earlier Reg fields
     * already replaced.
     */
    private boolean startGeneratingAccountBrainKeys() {

        boolean result = false;
        String xmppKey;
        byte[] xCompressedKey;
        passXmpp xmpp;

        //  Generating seed
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] entropy = new byte[32];
        new SecureRandom().nextBytes(entropy);
        baos.write(entropy, 0, entropy.length);
        // SHA-256 of 32 fresh random bytes gives the 32-byte seed from which the salt, the owner
        // key pair and, in QRCodeGenerateTask, the DB key are drawn.
        byte[] seed = Utils.digest("SHA-256", baos.toByteArray());

        if(seed != null) {
            Reg.seed = seed;

            //  Generating saltForHash
            Reg.saltForHash = CryptoCore.getRandom2(16, Reg.seed, Reg.seed.length);
            // The salt is kept in the key store as hex text under "salt_for_hash", so its 16 bytes
            // become a 32-character string.
            CVKeyStore.getInstance().storeInKeyStore(context, "salt_for_hash", ByteString.of(Reg.saltForHash).hex());

            //  Generating ownerPublicKey and ownerPrivateKey
            PublicPrivateKeyPair pair = CryptoCore.generationPubPrivKey(EccCurveType.EccP384r1.getValue(), Reg.seed, Reg.seed.length);
            if (pair != null) {
                Reg.ownerPublicKey = pair.getPublicKey();
                Reg.ownerPrivateKey = pair.getPrivateKey();

                //  Getting adminPublicKey and adminPrivateKey
                AccountBrainKeys accountBrainKeys = BlockchainClient.getInstance().getSuggestedBrainKey().accountBrainKeys;
                if (accountBrainKeys != null) {

                    Reg.adminPublicKey = accountBrainKeys.getPublicKey();
                    Reg.adminPrivateKey = accountBrainKeys.getWifPrivateKey();

                    Timber.i("startGeneratingAccountBrainKeys : adminPublicKey : " + Reg.adminPublicKey);

                    byte[] xPubKey = CryptoCore.getPubKeyFromPrivate(Reg.ownerPrivateKey);
                    AuthPublicKey authPublicKey = new AuthPublicKey(xPubKey);
                    CVCoreCryptViserApp.getInstance().setAuthPublicKey(authPublicKey);

                    // Reads Reg.pass, which this class never sets, so the password has to be in
                    // Reg before execute; the key derived from it and the salt encrypts the random
                    // XMPP password.
                    xCompressedKey = CryptoCore.makeKeyFromPass(Reg.pass, Reg.saltForHash);
                    byte[] random = CryptoCore.getRandom(16);
                    // The server gets the plain random value as 32 hex characters, while
                    // Reg.xmppKey keeps only its AES-encrypted form.
                    xmppKey = ByteString.of(random).hex();
                    Reg.xmppKey = CryptoCore.encAes(random, xCompressedKey);

                    String cvSource = "";
                    // An empty cvSource is sent when the app has none.
                    if (Utils.isString(CVCoreCryptViserApp.getInstance().getCvSource())) {
                        cvSource = CVCoreCryptViserApp.getInstance().getCvSource();
                        Timber.v("IAP_ cvSource passXmpp protobuf " + cvSource);
                    } else {
                        Timber.v("IAP_ cvSource passXmpp protobuf " + "");
                    }

                    xmpp = new passXmpp.Builder()
                            .password(xmppKey)
                            .pubKey(Reg.adminPublicKey)
                            .plansID(2)
                            .platform("android_phone")
                            .versionApp("2.1.0")
                            .api_version(2)
                            .cvSource(cvSource)
                            .build();

                    // Kept as Base64 text in Reg.pass_gen; nothing in this class reads it back.
                    Reg.pass_gen = Base64.encodeToString(passXmpp.ADAPTER.encode(xmpp));

                    result = true;
                } else {
                    Timber.e("startGeneratingAccountBrainKeys : failed to generate admin public/private key pairs");
                }
            } else {
                Timber.e("ScriptRegistration : startGeneratingAccountBrainKeys : failed to generate owner public/private key pairs");
            }
        }
        return result;
    }

    /**
     * Result of the registration attempt as returned by createXMPPAccount, or FAILURE when the
     * keys could not be generated.
     */
    public enum ScriptRegistrationError {
        BLOCKING_IP,
        FAILURE,
        SUCCESS
    }

    @Override
    protected  Object doInBackground(Void... params) {

        // FAILURE is the default, so a key-generation failure skips account creation entirely and
        // is reported as (false, false).
        ScriptRegistrationError scriptRegistrationError = ScriptRegistrationError.FAILURE;

        if (startGeneratingAccountBrainKeys()) {
            scriptRegistrationError = XmppConnectionManager.getInstance().createXMPPAccount(userName);
        }

        return scriptRegistrationError;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (listener != null) {
            switch ((ScriptRegistrationError) result) {
                case SUCCESS:
                    listener.onScriptRegistrationResult(true, false);
                    break;
                case BLOCKING_IP:
                    listener.onScriptRegistrationResult(false, true);
                    break;
                case FAILURE:
                    listener.onScriptRegistrationResult(false, false);
                    break;
            }
        }
    }
}
