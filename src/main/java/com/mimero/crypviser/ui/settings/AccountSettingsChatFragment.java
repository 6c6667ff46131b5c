/*
 * Shows the chat settings page: a toggle stored under the "enter_key_sends" preference, and a font
 * heading that expands and collapses the list of font sizes. onCreateView binds the views,
 * restores the toggle (false when the key is absent), and sets the SettingsFragment header to the
 * chat title when that fragment is found by tag. handleClick dispatches on view id, where the font
 * spinner case toggles the list. Toggle changes are written back to the preference.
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

import java.util.Objects;

public class AccountSettingsChatFragment extends Fragment {

    @Bind(R.id.mToggleSend)
    ToggleButton mToggleSend;

    @Bind(R.id.mTvBackground)
    CustomTextView mTvBackground;

    @Bind(R.id.mLlFontTypes)
    LinearLayout mLlFontTypes;

    @Bind(R.id.mTvFontSmall)
    CustomTextView mTvFontSmall;

    @Bind(R.id.mTvFontMedium)
    CustomTextView mTvFontMedium;

    @Bind(R.id.mTvFontSpinner)
    CustomTextView mTvFontSpinner;

    @Bind(R.id.mTvFontLarge)
    CustomTextView mTvFontLarge;

    @Bind(R.id.mTvChatHistory)
    CustomTextView mTvChatHistory;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_account_setting_chat, container, false);
        ButterKnife.bind(this, view);
        // The checked-change listener is attached during bind, so this call fires
        // handleChangeAvtarToggle whenever the stored value differs from the toggle's current
        // state, rewriting the same value.
        mToggleSend.setChecked(cryptoPreference.getInstance(getContext()).getBoolPref("enter_key_sends", false));

        //change header text
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("SettingsFragment");
        if (fragment != null)
            ((SettingsFragment) fragment).manageHeaderText(getResources().getString(R.string.chat_caps));

        return view;
    }

    @OnClick({R.id.mTvBackground, R.id.mTvFontSpinner, R.id.mTvChatHistory})
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.mTvBackground:
                break;

            case R.id.mTvFontSpinner:
                handleFontClick();
                break;

            case R.id.mTvChatHistory:
                break;
        }
    }

    /**
     * Any visibility other than VISIBLE counts as collapsed. A GONE list becomes VISIBLE with the
     * close arrow, and the next click hides it and shows open.
     */
    private void handleFontClick() {
        if (mLlFontTypes.getVisibility() == View.VISIBLE) {
            mLlFontTypes.setVisibility(View.GONE);
            mTvFontSpinner.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
        } else {
            mLlFontTypes.setVisibility(View.VISIBLE);
            mTvFontSpinner.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close, 0);
        }
    }

    @OnCheckedChanged(R.id.mToggleSend)
    public void handleChangeAvtarToggle() {
        // Reads the toggle directly because the binder's listener passes no state; the value is
        // already updated when the listener fires.
        boolean isChecked = mToggleSend.isChecked();
        cryptoPreference.getInstance(getContext()).setBoolPref("enter_key_sends", isChecked);
    }

}
