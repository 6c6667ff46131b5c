/*
 * Runs the in-call screen for one SIP call through LinphoneManager. showCall reads the call kind
 * and peer from the intent, both on creation and on every new intent, and showState picks the
 * buttons for that kind. Call-state changes come through a listener, are moved onto the UI thread,
 * and either mark the call as ongoing or close the screen. Three fields carry the screen's state
 * between the callbacks: state, callEnded and videoShown. onBackPressed reads state and callEnded
 * to decide whether other screens must offer a way back into the call.
 */
package com.mimero.crypviser.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.cvcore.sip.LinphoneManager;
import com.mimero.crypviser.cvcore.sip.LinphoneUtils;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.model.Reg;

import org.linphone.core.Call;

import timber.log.Timber;

/**
 * The call screen. Extra "state" is LinphoneManager.INCOMING (answer or decline), CALLING_AUDIO or
 * CALLING_VIDEO (a call the caller has already started or accepted); CONTACT_OBJECT is the peer.
 * Leaving a running call tells every MyBaseActivity to show its return-to-call banner.
 */
public class ExternalCallActivity extends MyBaseActivity {

    private LinphoneManager linphoneManager;
    private Contact contact;
    private String state;
    /**
     * Set by hangUp and by an ending call state, and reset for each shown call; onBackPressed
     * reads it so a call that has finished raises no return-to-call banner.
     */
    private boolean callEnded = false;
    /**
     * Mirrors whether the preview surface is visible; toggleVideo reads it to choose between
     * turning the camera off and asking for video.
     */
    private boolean videoShown = false;

    private TextView mTvName;
    private TextView mTvState;
    private SurfaceView mVideoPreview;
    private Button mBtnAccept;
    private Button mBtnSpeaker;
    private Button mBtnVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_call);
        mTvName = findViewById(R.id.call_contact_name);
        mTvState = findViewById(R.id.call_state);
        mVideoPreview = findViewById(R.id.call_video_preview);
        mBtnAccept = findViewById(R.id.call_accept);
        mBtnSpeaker = findViewById(R.id.call_speaker);
        mBtnVideo = findViewById(R.id.call_video);

        linphoneManager = LinphoneManager.getInstance(getApplicationContext());
        // The manager's callback may arrive off the UI thread, so each state change is posted with
        // runOnUiThread before it touches views; onDestroy clears the listener again.
        linphoneManager.setCallStateListener((call, callState, message) -> runOnUiThread(() -> onCallStateChanged(callState)));

        mBtnAccept.setOnClickListener(v -> acceptCall());
        findViewById(R.id.call_hang_up).setOnClickListener(v -> hangUp());
        mBtnSpeaker.setOnClickListener(v -> {
            linphoneManager.toggleSpeaker(!linphoneManager.isSpeakerEnabled());
            mBtnSpeaker.setSelected(linphoneManager.isSpeakerEnabled());
        });
        mBtnVideo.setOnClickListener(v -> toggleVideo());

        showCall(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the call now shown, because the same instance can be reused
        // for a later call.
        setIntent(intent);
        showCall(intent);
    }

    private void showCall(Intent intent) {
        state = intent.getStringExtra(LinphoneManager.CALLING_STATE);
        contact = (Contact) intent.getSerializableExtra(ContactHelper.INTENT_CONTACT_OBJECT);
        Timber.d("showCall, state: " + state);
        Reg.CALLING = true;
        // The instance may be reused through onNewIntent after an earlier call ended, so the flag
        // starts over for each shown call.
        callEnded = false;
        mTvName.setText(contact != null ? contact.getCryptViserUserName() : "");
        showState();
        // Only CALLING_VIDEO opens the preview here; an incoming call gets video, if any, once
        // acceptCall learns the call's kind.
        if (LinphoneManager.CALLING_VIDEO.equals(state)) {
            showVideo(true);
        }
    }

    private void showState() {
        // An unanswered incoming call shows only Accept (besides hang-up); an outgoing or accepted
        // call shows Speaker and Video instead.
        boolean incoming = LinphoneManager.INCOMING.equals(state);
        mBtnAccept.setVisibility(incoming ? View.VISIBLE : View.GONE);
        mBtnSpeaker.setVisibility(incoming ? View.GONE : View.VISIBLE);
        mBtnVideo.setVisibility(incoming ? View.GONE : View.VISIBLE);
        mBtnSpeaker.setSelected(linphoneManager.isSpeakerEnabled());
        if (incoming) {
            mTvState.setText(R.string.incoming);
        } else {
            // The answer is asynchronous; the label reads ongoing only when inCall is true and
            // established is exactly TRUE, so a null or false established shows outgoing.
            linphoneManager.isCallEstablished((inCall, established) -> runOnUiThread(() ->
                    mTvState.setText(inCall && Boolean.TRUE.equals(established) ? R.string.ongoing : R.string.outgoing)));
        }
    }

    private void onCallStateChanged(Call.State callState) {
        Timber.d("onCallStateChanged: " + callState);
        // Connected and StreamsRunning both mean media flows; End, Released and Error close the
        // screen, and every other state leaves it as it is.
        if (callState == Call.State.Connected || callState == Call.State.StreamsRunning) {
            mTvState.setText(R.string.ongoing);
        } else if (callState == Call.State.End || callState == Call.State.Released || callState == Call.State.Error) {
            callEnded = true;
            finish();
        }
    }

    private void acceptCall() {
        // Read before the asynchronous video check, then handed to acceptCall together with the
        // video flag.
        boolean lowBandwidth = !LinphoneUtils.isHighBandwidthConnection(getApplicationContext());
        linphoneManager.checkIfVideoCall((success, isVideo) -> {
            // A failed check or a null answer falls back to accepting as audio only.
            boolean video = success && Boolean.TRUE.equals(isVideo);
            linphoneManager.acceptCall((accepted, data) -> runOnUiThread(() -> {
                if (accepted) {
                    // Leaving INCOMING makes showState swap Accept for Speaker and Video; if the
                    // accept fails, the call is hung up and the screen closes.
                    state = video ? LinphoneManager.CALLING_VIDEO : LinphoneManager.CALLING_AUDIO;
                    showState();
                    if (video) showVideo(true);
                } else {
                    hangUp();
                }
            }), lowBandwidth, video);
        });
    }

    private void hangUp() {
        callEnded = true;
        // Goes through terminateAllCalls rather than ending only this call, then closes without
        // waiting for an End state.
        linphoneManager.terminateAllCalls();
        finish();
    }

    private void toggleVideo() {
        // Switching video off only disables the local camera and hides the preview; switching it
        // on waits for addVideo to report success and a TRUE result.
        if (videoShown) {
            linphoneManager.cameraEnable(false);
            showVideo(false);
        } else {
            linphoneManager.addVideo((success, added) -> runOnUiThread(() -> {
                if (success && Boolean.TRUE.equals(added)) showVideo(true);
            }));
        }
    }

    private void showVideo(boolean show) {
        videoShown = show;
        mVideoPreview.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // The preview surface is handed to the manager again each time it is shown.
            linphoneManager.setNativePreviewWindowId(mVideoPreview);
        }
    }

    /**
     * Leaving a running call keeps it going; the other screens show the return-to-call banner.
     */
    @Override
    public void onBackPressed() {
        // The banner is asked for only while the call still runs and is not an unanswered incoming
        // one. The contact goes along so that the banner can show who is on the call.
        if (!callEnded && !LinphoneManager.INCOMING.equals(state)) {
            Intent intent = new Intent(LinphoneManager.CALL_ACTIVITY);
            intent.putExtra(LinphoneManager.CALL_VISIBLE, true);
            intent.putExtra(LinphoneManager.CALL_CONTACT, contact);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops state changes from reaching this screen after it is destroyed.
        linphoneManager.setCallStateListener(null);
        super.onDestroy();
    }
}
