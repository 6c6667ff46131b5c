/*
 * Shows the account settings menu and opens a sub-screen for each entry. onCreateView inflates the
 * menu and binds its views. When a fragment tagged "SettingsFragment" is found, it also sets that
 * host's header to the settings title. handleClick maps the tapped view's id to a new settings
 * fragment. pushFragment swaps that fragment into settingsContainer with slide animations and adds
 * the change to the back stack, so Back returns to this menu.
 */
package com.mimero.crypviser.ui.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.ui.fragments.SettingsFragment;

import java.util.Objects;

public class AccountSettingsFragment extends Fragment  {
    @Bind(R.id.mTvChat)
    CustomTextView mTvChat;
    @Bind(R.id.mTvNotifications)
    CustomTextView mTvNotifications;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_setting_layout, container, false);
        ButterKnife.bind(this, view);

        // requireNonNull throws if the fragment is not attached to an activity; the tag lookup may
        // still return null, and then the header is left unchanged.
        Fragment fragment = Objects.requireNonNull(getActivity()).getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        if(fragment != null){
            ((SettingsFragment)fragment).manageHeaderText(getResources().getString(R.string.action_settings));
        }
        return view;
    }

    // The subscription entry is bound but has no screen to open yet.
    @OnClick({R.id.mTvChat, R.id.mTvWallet, R.id.mTvDataUsage, R.id.mTvNotifications, R.id.mTvSubscription, R.id.mTvAccountSettings})
    public void handleClick(View view){
        switch (view.getId()){
            case R.id.mTvChat:
                pushFragment(new AccountSettingsChatFragment());
                break;
            case R.id.mTvWallet:
                pushFragment(new WalletSettingsFragment());
                break;
            case R.id.mTvDataUsage:
                pushFragment(new DataUsageSettingsFragment());
                break;
            case R.id.mTvNotifications:
                pushFragment(new AccountSettingNotificationFragment());
                break;
            case R.id.mTvAccountSettings:
                pushFragment(new UserAccountSettingsFragment());
                break;
            default:
                break;
        }
    }

    private void pushFragment(Fragment fragment){
        FragmentManager manager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The first pair animates the forward replace, and the second pair is played when the back
        // stack pops it.
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.replace(R.id.settingsContainer, fragment);
        // A null name adds an unnamed back stack entry; Back pops it and restores this menu in
        // settingsContainer.
        transaction.addToBackStack(null);
        // commit schedules the transaction to run later rather than at once, and it throws if the
        // activity has already saved its state.
        transaction.commit();
    }
}
