/*
 * Shows the About page of the settings area: version text, a website link, social buttons, and
 * entries that open the terms and privacy pages. onCreateView inflates the layout and has
 * ButterKnife fill the @Bind fields and attach the click handlers. It then sets the
 * SettingsFragment header to the About title when that fragment is found by tag, and fills in the
 * views through initView. A click either pops the back stack, starts TermsAndConditionActivity
 * with a page index, or opens a URL through an ACTION_VIEW intent. The bound fields are valid only
 * between bind in onCreateView and unbind in onDestroyView.
 */
package com.mimero.crypviser.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.ui.activity.TermsAndConditionActivity;
import com.mimero.crypviser.ui.fragments.SettingsFragment;

import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

public class AboutFragment extends Fragment {
    private static final String TAG = AboutFragment.class.getSimpleName();

    @Bind(R.id.mTvVersion)
    CustomTextView mTextVersion;

    @Bind(R.id.mTvUrl)
    CustomTextView mTextUrl;

    @Bind(R.id.mIvFacebook)
    Button mIvFacebook;

    @Bind(R.id.mIvTwitter)
    Button mIvTwitter;

    @Bind(R.id.mIvYoutube)
    Button mIvYoutube;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.user_account_about_layout, container, false);
        // Must run before initView, which dereferences the bound fields.
        ButterKnife.bind(this, view);

        //change header text
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The header belongs to the fragment registered under this tag. When none is found the
        // header is left unchanged, and a fragment of another type under that tag would fail the
        // cast.
        Fragment fragment = fragmentManager.findFragmentByTag("SettingsFragment");
        if (fragment != null)
            ((SettingsFragment) fragment).manageHeaderText(getResources().getString(R.string.action_about));

        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * page selects which document TermsAndConditionActivity shows: the callers here pass 0 from
     * the terms entry and 1 from the privacy entry.
     */
    private void startTermsConditionActivity(int page) {
        Intent NewIntent = new Intent(getContext(), TermsAndConditionActivity.class);
        NewIntent.putExtra(TermsAndConditionActivity.TermsAndConditionPage, page);
        startActivity(NewIntent);
    }


    @OnClick(R.id.mBack)
    public void back() {
        // requireNonNull makes a detached fragment fail at once with a NullPointerException. With
        // an empty back stack the press does nothing.
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();
    }

    @OnClick(R.id.mTvTermsCondition)
    public void TermsConditionClick() {
        startTermsConditionActivity(0);
    }

    @OnClick(R.id.mTvPrivacy)
    public void mTvPrivacyClick() {
        startTermsConditionActivity(1);
    }

    @OnClick({R.id.mIvFacebook, R.id.mIvTwitter, R.id.mIvWeibo, R.id.mIvMidium,
            R.id.mIvYoutube, R.id.mTvUrl})
    public void handleClick(View view) {
        // Stays null for any id not matched below, so such a view opens nothing.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.mIvFacebook:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url)));
                break;

            case R.id.mIvWeibo:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.weibo_url)));
                break;

            case R.id.mIvMidium:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.medium_url)));
                break;

            case R.id.mIvTwitter:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url)));
                break;

            case R.id.mIvYoutube:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youtube_url)));
                break;

            // Unlike the social buttons, this target is whatever text the view shows at click
            // time, so the text the layout gives mTvUrl becomes the URI.
            case R.id.mTvUrl:
                Timber.d("handleClick Url = "+mTextUrl.getText().toString());
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mTextUrl.getText().toString()));
                break;
        }
        if (intent != null)
            startActivity(intent);
    }

    private void initView() {
        // The app_version format string receives the String "2.1.0" and the int 246 as its two
        // arguments, so its placeholders must accept a string followed by an integer.
        mTextVersion.setText(String.format(getString(R.string.app_version), "2.1.0", 246));
        mTextUrl.setVisibility(View.VISIBLE);

        // Runs last, after the version and link are set, so it only decides which social buttons
        // remain visible.
        handleChineseVersion();
    }

    private void handleChineseVersion() {
        Locale locale;
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale. Older versions expose only the single locale field.
        if (Build.VERSION.SDK_INT >= 24)
            locale = getResources().getConfiguration().getLocales().get(0);
        else
            locale = getResources().getConfiguration().locale;

        // contains rather than equals matches any language code holding "zh", e.g. "zh" itself.
        // Only Facebook, Twitter and YouTube are hidden; mIvWeibo, mIvMidium and the website link
        // stay visible.
        if (locale != null && locale.getLanguage().contains("zh")) {
            mIvFacebook.setVisibility(View.GONE);
            mIvTwitter.setVisibility(View.GONE);
            mIvYoutube.setVisibility(View.GONE);
        }
    }

    /**
     * Passes straight to Fragment.startActivity, so the intents from handleClick and
     * startTermsConditionActivity start as the base class starts them.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

    }
}
