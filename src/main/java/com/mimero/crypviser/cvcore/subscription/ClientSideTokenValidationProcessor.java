/*
 * One step of the subscription processor chain, which checks a Play billing purchase on the device
 * before the chain moves on. executeRequest reads the new_purchase flag. For a new purchase it
 * verifies the cached purchase's JSON against its signature with an embedded RSA public key, then
 * sends the latest order ID to the backend; otherwise it sends an empty order ID. The backend
 * callback decides the outcome: a 200 reply with a non-empty order ID hands control to the next
 * processor. Every other path ends the request and posts an AccountSubscribedEvent carrying the
 * matching SubsResult.
 */
package com.mimero.crypviser.cvcore.subscription;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.R;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.model.Reg;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ClientSideTokenValidationProcessor extends SubsBaseProcessor {
    /**
     * Base64-encoded public key used to verify purchase signatures.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj+HgYOB9ULeedY+yoBa" +
            "/hR3WddGxbGYwjyUNWn3zSYak0pJHjhtujbU7+hY+NxceJZG4cYE6tRALbwnhHvCu" +
            "/7OwqjncS3h90D2nCBTWTq8uvOVYRiDlLKy/pOxjdkz7j2kvZ81sKSXn9I+qoAXI" +
            "HQk1QfQOxDYEyCqhf3RugYW1p4Z0n/BQtbgi+YBkun88RziAl8DFZfCAIJxFnJzV" +
            "NhNyVaRtDu7CTU6PCWb1JDhy4nFfcnrhoLRofFiQtBeljOt2uYcDIwehXRMLGCsE" +
            "bTWjE6L8SuJWXNkbeaiwS97PPo4FWDuEsYGHB+G2ZyJRVlPOij+DJid6QKC4c7VP" +
            "BQIDAQAB";

    /**
     * The key bytes are parsed as an X.509 RSA public key and signatures are checked with SHA-1
     * hashing, so both must match how the purchase signatures were produced.
     */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * Only passed to the progress event posted at the start of executeRequest.
     */
    private long delay;

    public ClientSideTokenValidationProcessor(long delay) {
        this.delay = delay;
    }

    @Override
    public void executeRequest() {
        Timber.v("IAP_ client side validation processor processRequest ");
        // Posted before the flag check, so the validating message appears on every path.
        EventBus.getDefault().post(new Events.UpdateProgressViewEvent(R.string.validating_token, delay, false));
        // InAppPurchaseHelper.onPurchasesUpdated sets this to true for each purchase; the default
        // of false routes to the empty order ID branch.
        boolean isNewPurchase = CVPreferenceStore.getInstance(getContext()).getBoolPref("new_purchase", false);
        if (isNewPurchase) {
            if (isPurchaseVerified()) {
                Timber.v("IAP_ purchase is verified on client side updating order ID");
                updateOrderID(SubscriptionAPI.getInstance(getContext())
                        .getLatestOrderID());
            } else {
                requestCompleted(false);
                Timber.e("IAP_ Next processor(CVTBot Processor) not set or Purchase token is not verified");
                Events.AccountSubscribedEvent message = new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsTokenNotVerifiedClientSide);
                EventBus.getDefault().post(message);
            }
        } else {
            Timber.v("IAP_ old purchase user cancelled the subscription or starting new one");
            // The empty order ID still reaches the backend; a 200 reply then ends the chain with
            // subsNoToken instead of moving on.
            updateOrderID("");
        }

    }

    /**
     * Uses the last subscription purchase from the billing client. When there is none it returns
     * false without refreshing the inherited token field.
     */
    private boolean isPurchaseVerified() {
        Purchase purchase = InAppPurchaseHelper.getInstance().getCachePurchases();
        boolean isVerified = false;
        if (purchase != null) {
            token = SubscriptionAPI.getInstance(getContext()).getToken();
            isVerified = verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
        }
        return isVerified;
    }

    private void updateOrderID(String orderID) {

        SubscriptionAPI.getInstance(getContext()).updateOrderID(Reg.accName, orderID, statusCode -> {
            if (statusCode == 200) {
                Timber.v("IAP_ UPDATED Order ID");
                // For example, the empty string from the old-purchase branch takes the subsNoToken
                // path here.
                if (Utils.isString(orderID)) {
                    Timber.v("IAP_ moving to next processor");
                    moveToNextProcessor();
                } else {
                    Timber.e("IAP_ NO TOKEN..........");
                    requestCompleted(false);
                    EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsNoToken));
                }
            } else {
                Timber.e("IAP_ issue with back_end unable to update ORDER ID");
                // Unlike the other failure paths, this one passes true to requestCompleted.
                requestCompleted(true);
                EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsBackEndError));
            }
        });
    }

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature  the signature for the data, signed with the private key
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // PUBLIC_KEY is a non-empty constant, so in practice only empty purchase JSON or an empty
        // signature fails here.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(PUBLIC_KEY) ||
                TextUtils.isEmpty(signature)) {
            Timber.v("IAP_ Purchase verification failed: missing data.");
            return false;
        }

        // generatePublicKey throws instead of returning null, and no caller up to executeRequest
        // catches it, so a bad key surfaces as an unchecked exception rather than a false result.
        PublicKey key = generatePublicKey();
        return verify(key, signedData, signature);
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     */
    private PublicKey generatePublicKey() {
        try {
            // A malformed key string makes decode throw IllegalArgumentException, which
            // propagates.
            byte[] decodedKey = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Timber.v("IAP_ Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }


    /**
     * Verifies that the given signature matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey      public key to verify with
     * @param signedData     signed data
     * @param signatureStr   Base64-encoded signature
     */
    private boolean verify(PublicKey publicKey, String signedData, String signatureStr) {
        byte[] signature;
        try {
            // A malformed signature string counts as not verified instead of propagating.
            signature = Base64.decode(signatureStr, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Timber.v("IAP_ Base64 decoding failed.");
            return false;
        }

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, which on Android is UTF-8; these bytes
            // must equal the signed ones, so the JSON has to arrive unmodified.
            sig.update(signedData.getBytes());

            if (!sig.verify(signature)) {
                Timber.v("IAP_ Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Timber.v("IAP_ NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Timber.v("IAP_ Invalid key specification.");
        } catch (SignatureException e) {
            Timber.v("IAP_ Signature exception.");
        }

        // Each checked exception from the Signature API falls through to here and counts as a
        // failed verification.
        return false;
    }

}
