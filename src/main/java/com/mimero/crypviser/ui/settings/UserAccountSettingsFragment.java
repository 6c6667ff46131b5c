/*
 * Account settings screen with a password-saving toggle and an avatar-visibility toggle.
 * onCreateView binds the views, sets the parent SettingsFragment's header text, then initSwitch
 * loads both toggles from cryptoPreference and the static Reg state. Each click writes the new
 * state to both a preference key and a Reg field. The avatar toggle also removes the avatar or
 * reloads its bytes and posts them on the EventBus.
 */
package com.mimero.crypviser.ui.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.vcard.AvatarClass;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.fragments.SettingsFragment;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class UserAccountSettingsFragment extends Fragment {

    @Bind(R.id.mTogglePassword)
    ToggleButton passwordSwitch;

    @Bind(R.id.mToggleShowAvatar)
    ToggleButton mToggleShowAvatar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.user_account_settings_layout, container, false);
        ButterKnife.bind(this, view);

        // Finds the host's settings fragment by tag; if none is found the header is left as is,
        // and a fragment with that tag must be a SettingsFragment for the cast to succeed.
        Fragment settingsFragment = Objects.requireNonNull(getActivity()).getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        if (settingsFragment != null) {
            ((SettingsFragment) settingsFragment).manageHeaderText(getResources().getString(R.string.account_settings));
        }
        initSwitch();
        return view;
    }

    /**
     * The avatar toggle is checked when the avatar is not hidden, the inverse of Reg.hideAvatar.
     */
    private void initSwitch() {
        cryptoPreference pref = cryptoPreference.getInstance(getContext());
        boolean isPassSave = pref.getBoolPref("ask_password", false);
        passwordSwitch.setChecked(isPassSave);
        mToggleShowAvatar.setChecked(!Reg.hideAvatar);
    }

    @OnClick(R.id.mTogglePassword)
    public void handleChangeAvtarToggle() {
        boolean isChecked = passwordSwitch.isChecked();
        cryptoPreference pref = cryptoPreference.getInstance(getContext());
        pref.setBoolPref("ask_password", isChecked);
        Reg.savePass = isChecked;

        Timber.i("Reg.savePass = " + Reg.savePass);
    }

    @OnClick(R.id.mToggleShowAvatar)
    public void handlePasswordSaveToggle() {
        boolean showAvatar = mToggleShowAvatar.isChecked();

        if (Utils.isString(Reg.avatarPath)) {
            // The avatar is keyed by the account's user id joined with the XMPP domain.
            final String uuidAvatar = ABCProtocol.getUser(Reg.accName) + "@" + BuildConfig.XMPP_Domain;

            if (!showAvatar) {
                Reg.hideAvatar = true;

                AvatarClass.removeAvatar(uuidAvatar);

                Toast.makeText(getContext(), R.string.avatar_will_hidden, Toast.LENGTH_LONG).show();
            } else {
                Reg.hideAvatar = false;

                if(Utils.isString(Reg.avatarPath)) {
                    String av = Reg.avatarPath.contains("file://") ? Reg.avatarPath.replace("file://", "") : Reg.avatarPath;
                    try {
                        byte[] bytes = Utils.getBytesFromFile(new File(av));
                        // dispatch Bus event with the avatar bytes
                        EventBus.getDefault().post(new Events.AvatarLoad(bytes));
                    } catch (IOException e) {
                        // A failed read is only printed; the toast below is still shown.
                        e.printStackTrace();
                    }

                    Toast.makeText(getContext(), R.string.avatar_will_shown, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Overwrites the values set in the branches above with the same result, and also covers
        // the case with no avatar path.
        Reg.hideAvatar = !showAvatar;

        cryptoPreference pref = cryptoPreference.getInstance(getContext());
        pref.setBoolPref("hide_avatar", Reg.hideAvatar);
    }
}
