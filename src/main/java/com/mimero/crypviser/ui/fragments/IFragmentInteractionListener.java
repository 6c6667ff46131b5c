/*
 * Callbacks a hosting activity implements so its fragments can report login outcomes, navigation
 * clicks and per-contact settings changes. ExistingLoginStep1Fragment requires its host to
 * implement this in onAttach and calls onExistingLoginComplete with true.
 */
package com.mimero.crypviser.ui.fragments;

import android.content.Intent;

import com.mimero.crypviser.database.model.Contact;

public interface IFragmentInteractionListener {

    void onLoginComplete(boolean bSuccess);

    void onNewLoginComplete(boolean bSuccess);

    /**
     * Called with true by ExistingLoginStep1Fragment right after it starts the login service, at
     * most once per created view.
     */
    void onExistingLoginComplete(boolean bSuccess);

    void onQRCodeComplete();

    void onUserProfileFragmentInteraction(String msg);

    void handleTermsAndConditionsClick();

    void onGenericFailure();

    void onScriptRegistration(boolean bSuccess, boolean bIsERSScriptInitializationError);

    void onOneChatFragmentClick(Contact contact);

    void onAccountActivation();

    void onLogoutSucess ();

    void onLoginClick();

    void onCreateNewAccountClick();

    void onAccountActivationDialogFragmentInteraction();

    void onSetRingToneClick(Contact contact, Class<?> clas);

    void onUserProfileClick(Contact contact, Class<?> clas);

    void onUserProfilePrivacyClick(Contact contact);

    void onCVCoinButtonClick(Contact contact);

    void onSetBackgroundClick(Contact contact, Class<?> clas);

    void onCVPayWallet(Intent data);

    void onUserProfileCVCoinButtonClick(Contact participant);

    void onChatRingtoneSave(Contact contact, int position);

    void onChatBackgroundImageSave(Contact contact, int position);
}
