/*
 * Shows a web page whose address comes in the fragment arguments. When its view is torn down it
 * logs this and sets ReferralProgram.termConditionViewDestroy to true.
 */
package com.mimero.crypviser.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.activity.ReferralProgram;

import timber.log.Timber;

public class TermsAndConditionFragment extends Fragment {

    public static final String TAG = "TermsAndConditionFragment";
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_condition, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up in onViewCreated so the WebView exists before getBundleData loads into it.
        mWebView = view.findViewById(R.id.mWebView);

        getBundleData();
    }

    private void getBundleData() {
        Bundle bundle = getArguments();
        // Without arguments or a url key, nothing is loaded and the WebView stays empty.
        if(bundle != null && bundle.containsKey("url")){
            String url = bundle.getString("url");
            mWebView.loadUrl(url);

        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Timber.v("TermsAndConditionFragment" + "view is destroy");

        // Set on every teardown of the view, including ones caused by configuration changes, and
        // never reset here.
        ReferralProgram.termConditionViewDestroy = true;
    }
}
