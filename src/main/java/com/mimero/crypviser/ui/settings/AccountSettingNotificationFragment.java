/*
 * Shows the notification settings page. Three headings expand and collapse their option lists, and
 * a toggle stores whether message sound is on. onCreateView binds the views, restores the toggle
 * from the "message_sound" boolean preference (false when absent), and asks the SettingsFragment
 * found by tag to show the notifications title. Heading clicks reach handleClick, which picks the
 * section by view id. Each section flips its container between VISIBLE and GONE and swaps the
 * heading's right-hand arrow drawable, while every toggle change writes the new state back under
 * the same key.
 */
package com.mimero.crypviser.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.ui.fragments.SettingsFragment;

public class AccountSettingNotificationFragment extends Fragment {

    @Bind(R.id.mTvGroupNotification)
    CustomTextView mTvGroupNotification;

    @Bind(R.id.mTvCallNotification)
    CustomTextView mTvCallNotification;

    @Bind(R.id.mTvNotification)
    CustomTextView mTvNotification;

    @Bind(R.id.mToggleMesageSound)
    ToggleButton mToggleMesageSound;

    @Bind(R.id.mLlCallNotificationTypes)
    LinearLayout mLlCallNotificationTypes;

    @Bind(R.id.mLlGroupNotificationTypes)
    LinearLayout mLlGroupNotificationTypes;

    @Bind(R.id.mLlNotificationTypes)
    LinearLayout mLlNotificationTypes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_account_setting_notification, container, false);
        ButterKnife.bind(this, view);
        // The checked-change listener is attached during bind. This setChecked therefore fires
        // handleChangeAvtarToggle whenever the stored value differs from the toggle's current
        // state, writing that same value back.
        mToggleMesageSound.setChecked(cryptoPreference.getInstance(getContext()).getBoolPref("message_sound", false));

        //change header text
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // With no fragment under this tag, the header text is left unchanged.
        Fragment fragment = fragmentManager.findFragmentByTag("SettingsFragment");
        if (fragment != null)
            ((SettingsFragment) fragment).manageHeaderText(getResources().getString(R.string.notifications_caps));

        return view;
    }

    @OnClick({R.id.mTvNotification, R.id.mTvCallNotification, R.id.mTvGroupNotification})
    public void handleClick(View view) {
        // Ids outside the three cases fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.mTvNotification:
                handleNotificationClick();
                break;

            case R.id.mTvCallNotification:
                handleCallNotificationClick();
                break;

            case R.id.mTvGroupNotification:
                handleGroupNotificationClick();
                break;
        }
    }

    /**
     * Any state other than VISIBLE, INVISIBLE included, counts as collapsed and expands. A GONE
     * list becomes VISIBLE with the close arrow, and the next click hides it and shows open. The
     * zeros leave the left, top and bottom drawables empty.
     */
    private void handleNotificationClick() {
        if (mLlNotificationTypes.getVisibility() == View.VISIBLE) {
            mLlNotificationTypes.setVisibility(View.GONE);
            mTvNotification.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
        } else {
            mLlNotificationTypes.setVisibility(View.VISIBLE);
            mTvNotification.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close, 0);
        }
    }

    /**
     * Same expand and collapse rule as handleNotificationClick, applied to the call section.
     */
    private void handleCallNotificationClick() {
        if (mLlCallNotificationTypes.getVisibility() == View.VISIBLE) {
            mLlCallNotificationTypes.setVisibility(View.GONE);
            mTvCallNotification.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
        } else {
            mLlCallNotificationTypes.setVisibility(View.VISIBLE);
            mTvCallNotification.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close, 0);
        }
    }

    /**
     * Same expand and collapse rule again, applied to the group section.
     */
    private void handleGroupNotificationClick() {
        if (mLlGroupNotificationTypes.getVisibility() == View.VISIBLE) {
            mLlGroupNotificationTypes.setVisibility(View.GONE);
            mTvGroupNotification.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
        } else {
            mLlGroupNotificationTypes.setVisibility(View.VISIBLE);
            mTvGroupNotification.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close, 0);
        }
    }

    @OnCheckedChanged(R.id.mToggleMesageSound)
    public void handleChangeAvtarToggle() {
        // Reads the toggle because the binder's listener passes no state. The value is current,
        // since the listener fires after the state has changed.
        boolean isChecked = mToggleMesageSound.isChecked();
        // Uses the same "message_sound" key that onCreateView reads, so renaming it means changing
        // both places.
        cryptoPreference.getInstance(getContext()).setBoolPref("message_sound", isChecked);
    }

}
