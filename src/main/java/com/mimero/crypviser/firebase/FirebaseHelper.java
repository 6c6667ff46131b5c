/*
 * Static Firebase helpers for the referral flow. fetchCVSource reads the pending dynamic link from
 * the launching intent. When that link carries invited_by_fid, it stores the referrer's id, name
 * and OS in preferences. handleReferLinkNew later reads those preferences back and writes a record
 * under users/<Reg.accName> for the signed-in Firebase user. updateReferLinkData amends that
 * record's status and purchase fields. getDataSnapshotFromFirebase lists the users a given name
 * invited. createLink and shortenLongLink build a referral link whose query parameters match what
 * fetchCVSource parses. Query and link results come back asynchronously as events posted on the
 * default EventBus.
 */
package com.mimero.crypviser.firebase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.model.Reg;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class FirebaseHelper {

    /**
     * Referrer values come from the preferences written by fetchCVSource; if they were never
     * saved, each defaults to "" and the record is still written with empty referrer fields.
     */
    public static void handleReferLinkNew(Activity activity) {
        Timber.d("handleReferLinkNew ++");
        String referrerUid = CVPreferenceStore.getInstance(activity).getStringPref("invited_by_fid", "");
        String referrerUname = CVPreferenceStore.getInstance(activity).getStringPref("invited_by", "");
        String invitedByOs = CVPreferenceStore.getInstance(activity).getStringPref("invited_by_os", "");

        Timber.d("handleReferLinkNew : referrerUid : " + referrerUid);
        Timber.d("handleReferLinkNew : referrerUname) : " + referrerUname);
        Timber.d("handleReferLinkNew : invitedByOs) : " + invitedByOs);

        createAnonymousAccountWithReferrerInfo(referrerUid, referrerUname, invitedByOs);

        Timber.d("handleReferLinkNew --");
    }

    public static void fetchCVSource(Activity activity) {
        Timber.d("Refer : fetchCVSource ++");
        // getDynamicLink resolves asynchronously and the listener is scoped to the activity, so
        // this method returns before onSuccess runs.
        FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    @SuppressLint("LongLogTag")
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        // Null when the app was opened without a dynamic link; nothing is stored
                        // then.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            Timber.d("Refer : handleReferLink : deepLink : " + deepLink.toString());
                        } else {
                            Timber.d("Refer : handleReferLink : pendingDynamicLinkData is null ");
                            deepLink = null;
                        }

                        String cvSource = null;
                        boolean bHasInvitedByFid = false;

                        // Uri.getBooleanQueryParameter was added in API 11, hence the Honeycomb
                        // check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            if (deepLink != null) {
                                // Yields true for any present value other than "false" or "0", and
                                // false when the parameter is absent. Example:
                                // invited_by_fid=abc123 yields true.
                                bHasInvitedByFid = deepLink.getBooleanQueryParameter("invited_by_fid", false);
                                if (bHasInvitedByFid) {
                                    // The inviter's name becomes the app-wide source value.
                                    cvSource = deepLink.getQueryParameter("invited_by");
                                    CVCoreCryptViserApp.getInstance().setCvSource(cvSource);
                                    String referrerFid = deepLink.getQueryParameter("invited_by_fid");
                                    String referrerUname = deepLink.getQueryParameter("invited_by");
                                    String invitedByOs = deepLink.getQueryParameter("invited_by_os");
                                    Timber.d("fetchCVSource : referrerUid : " + referrerFid);
                                    Timber.d("fetchCVSource : referrerUname) : " + referrerUname);
                                    Timber.d("fetchCVSource : invitedByOs) : " + invitedByOs);
                                    // Persisted so that handleReferLinkNew can read the referrer
                                    // later, after the link data is gone.
                                    CVPreferenceStore.getInstance(activity).setStringPref("invited_by_fid", referrerFid);
                                    CVPreferenceStore.getInstance(activity).setStringPref("invited_by", referrerUname);
                                    CVPreferenceStore.getInstance(activity).setStringPref("invited_by_os", invitedByOs);
                                }
                            }
                        }
                    }
                });
        Timber.d("Refer : fetchCVSource --");
    }

    /**
     * Writes only when a Firebase user is already signed in and does no sign-in itself. The record
     * is keyed by the account name, with the Firebase uid stored as USER_FID. Each setValue is a
     * separate asynchronous write, so the seven fields do not land atomically.
     */
    private static void createAnonymousAccountWithReferrerInfo(String referrerUid, String referrerUname, String invitedByOs) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            FirebaseDatabase fdb = FirebaseDatabase.getInstance();
            DatabaseReference dbReference = fdb.getReference().child("users");
            dbReference.child(Reg.accName).child("USER_FID").setValue(firebaseUser.getUid());
            dbReference.child(Reg.accName).child("INVITED_BY").setValue(referrerUname);
            dbReference.child(Reg.accName).child("INVITED_BY_FID").setValue(referrerUid);
            // Device clock in epoch milliseconds, not server time.
            dbReference.child(Reg.accName).child("TIMESTAMP").setValue(System.currentTimeMillis());
            dbReference.child(Reg.accName).child("INVITED_BY_OS").setValue(invitedByOs);
            dbReference.child(Reg.accName).child("USER_OS").setValue("ANDROID");
            dbReference.child(Reg.accName).child("ACCOUNT_STATUS").setValue("ACCOUNT_CREATED");
            Timber.d("Refer createAnonymousAccountWithReferrerInfo : referrerUid : " + referrerUid);
            Timber.d("Refer createAnonymousAccountWithReferrerInfo : referrerUname) : " + referrerUname);
            Timber.v("Refer createAnonymousAccountWithReferrerInfo account status is account created ");
        } else {
            Log.d("", "Refer signInAnonymously FIREBASE LOGIN ERROR");
        }
        Timber.d("Refer : createAnonymousAccountWithReferrerInfo --");
    }

    /**
     * Needs a signed-in Firebase user; otherwise nothing is read or written.
     */
    public static void updateReferLinkData(String accountStatus , Events.UpdateFirebaseDatabase purchase_via_cvt) {
        Timber.v("Refer  updateReferLinkData++");
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            FirebaseDatabase fdb = FirebaseDatabase.getInstance();
            DatabaseReference dbReference = fdb.getReference().child("users");
            updateStatus(dbReference, accountStatus ,purchase_via_cvt);
        } else {
            Timber.e("Refer", "signInAnonymously FIREBASE LOGIN ERROR");
        }
    }

    private static void updateStatus(DatabaseReference dbReference, final String accountStatus, Events.UpdateFirebaseDatabase purchase_via_cvt) {

        // Reads the whole users node once and then checks for this account's child; if that record
        // does not exist yet, nothing is written.
        dbReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Timber.v("Refer accountStatus :: "+accountStatus);
                if (dataSnapshot.hasChild(Reg.accName)) {
                    // An empty status or ACCOUNT_ACTIVATED always overwrites ACCOUNT_STATUS. Any
                    // other status is written only while PURCHASE_VIA is absent and an event is
                    // supplied. Example: status "X" with purchase_via_CVT true sets CVT_PURCHASE,
                    // status X and IS_CLAIMED false; a second call finds PURCHASE_VIA and changes
                    // nothing.
                    if (accountStatus.equals("") || accountStatus.equals("ACCOUNT_ACTIVATED") ) {
                        dbReference.child(Reg.accName).child("ACCOUNT_STATUS").setValue(accountStatus);
                        Timber.v("Refer updateReferLinkData account activated status is added to firebase database");
                    } else if (!dataSnapshot.child(Reg.accName).hasChild("PURCHASE_VIA") && purchase_via_cvt !=null) {
                        if (!purchase_via_cvt.purchase_via_CVT){
                            dbReference.child(Reg.accName).child("PURCHASE_VIA").setValue("IAP_PURCHASE");
                            Timber.v("Refer updateReferLinkData recharge via IAP");
                        }else {
                            dbReference.child(Reg.accName).child("PURCHASE_VIA").setValue("CVT_PURCHASE");
                            Timber.v("Refer updateReferLinkData recharge via CVT");
                        }
                        dbReference.child(Reg.accName).child("ACCOUNT_STATUS").setValue(accountStatus);
                        dbReference.child(Reg.accName).child("IS_CLAIMED").setValue(false);
                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                // Failure is only logged; no event is posted and no retry follows.
                Timber.v("Refer updateReferLinkData error: "+databaseError);
            }
        });

    }

    /**
     * The instance-id result is only logged; the token value is not stored here.
     */
    public static void getToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        Timber.d("CVF fcmToken received");
                    }
                });
    }

    /**
     * Returns null when no user is signed in.
     */
    public static FirebaseUser getFirebaseCurrntUser() {
        FirebaseAuth authentication = FirebaseAuth.getInstance();
        return authentication.getCurrentUser();
    }

    /**
     * Posted on the EventBus so subscribers receive the result of the referral query.
     */
    public static class GetDataSnapshotEvent {
        public DataSnapshot dataSnapshot;

        public GetDataSnapshotEvent(DataSnapshot dataSnapshot) {
            this.dataSnapshot = dataSnapshot;
        }
    }

    /**
     * Event holding a count and a float amount; it carries no logic.
     */
    public static class ShowPieChartEvent {
        public int paidCount;
        public float cvtAmount;

        public ShowPieChartEvent(int paidCount, float cvtAmount) {
            this.paidCount = paidCount;
            this.cvtAmount = cvtAmount;
        }
    }

    public static void getDataSnapshotFromFirebase(final String invitedBy) {

        Timber.v("Referral_ getDataSnapshotFromFirebase++");
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference().child("users");
        // Matches users whose INVITED_BY equals invitedBy. With no matches, a snapshot without
        // children is still posted.
        databaseReference.orderByChild("INVITED_BY").equalTo(invitedBy).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Timber.v("Referral_ onDataChange++ posting GetDataSnapshotEvent");
                GetDataSnapshotEvent getDataSnapshotEvent = new GetDataSnapshotEvent(dataSnapshot);
                EventBus.getDefault().post(getDataSnapshotEvent);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation no event is posted, so subscribers get no reply.
                Timber.v("Referral_ onCancelled Error trying to get classified ads for " + invitedBy + databaseError);
            }
        });

    }

    public static void createLink(FirebaseUser user, Activity activity) {
        Timber.v("Referral_ createLink()");
        // The query parameter names are the ones fetchCVSource reads back, so a link made here
        // fills the invitee's referrer preferences.
        String link = "https://messenger.example/?invited_by_fid=" + user.getUid() + "&invited_by=" + Reg.accName + "&invited_by_os=ANDROID";
        FirebaseDynamicLinks myDynamicLink = FirebaseDynamicLinks.getInstance();
        DynamicLink dynamicLink = myDynamicLink.createDynamicLink()
                .setLink(Uri.parse(link))
                .setDynamicLinkDomain("join.messenger.example/invite/")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(activity.getPackageName())
                                .setMinimumVersion(0)
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                                .setAppStoreId("YOUR_APP_STORE_ID")
                                .setMinimumVersion("1.0.1")
                                .build())
                .buildDynamicLink();

        // Turns every %2F in the built URI back into '/', including inside the encoded deep-link
        // parameter.
        String dynamicUri = dynamicLink.getUri().toString().replace("%2F", "/");

        shortenLongLink(dynamicUri, activity);

    }

    private static void shortenLongLink(String dynamicUri, Activity activity) {
        Timber.v("Referral_ shortenLongLink()");
        // Shortening is a network request whose listener is tied to the activity's lifecycle.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(dynamicUri))
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, task -> {
                    // Posted on both success and failure, so subscribers must check
                    // task.isSuccessful() before calling getResult().
                    GetDynamicLinkEvent getDynamicLinkEvent = new GetDynamicLinkEvent(task);
                    EventBus.getDefault().post(getDynamicLinkEvent);
                });

    }

    /**
     * Carries the completed shortening task as it is, not its unwrapped result.
     */
    public static class GetDynamicLinkEvent {
        public Task<ShortDynamicLink> task;

        public GetDynamicLinkEvent(Task<ShortDynamicLink> task) {
            this.task = task;
        }
    }

}
