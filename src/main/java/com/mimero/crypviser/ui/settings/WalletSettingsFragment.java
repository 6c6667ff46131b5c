package com.mimero.crypviser.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.fragments.SettingsFragment;

import java.util.Objects;

public class WalletSettingsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallet_setting_layout, container, false);
        ButterKnife.bind(this, view);

        // requireNonNull throws if the fragment is not attached to an activity when the view is
        // created.
        Fragment settingsFragment = Objects.requireNonNull(getActivity()).getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        if (settingsFragment != null) {
            ((SettingsFragment) settingsFragment).manageHeaderText(getResources().getString(R.string.wallet));
        }

        return view;
    }
}
