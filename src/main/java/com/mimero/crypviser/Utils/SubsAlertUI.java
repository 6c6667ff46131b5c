/*
 * Builds three subscription dialogs that the user cannot dismiss with Back. All three inflate the
 * same custom_alert_dialog_with_ok layout and show the app name as title. showIAPAlertDialog only
 * informs. cancelAlertUI picks its text and buttons from the stored "auto_renew_via_iap"
 * preference. cancelAutoRenewViaCVTAlert always asks yes or no. Choices go back through
 * IAlertDialogCallback, and every button closes the dialog after any callback has run. Each method
 * reads the Context out of the weak reference directly, so the caller must still hold that Context
 * at the time of the call.
 */
package com.mimero.crypviser.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mimero.crypviser.cvcore.R;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class SubsAlertUI {

    public static void showIAPAlertDialog(WeakReference<Context> weakContext) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(weakContext.get());
        // With setCancelable(false), Back and outside taps do nothing; only the layout's buttons
        // close the dialog.
        alertDialogBuilder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) weakContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog supplies its own container through setView.
        View dialogView = inflater.inflate(R.layout.custom_alert_dialog_with_ok, null, false);
        alertDialogBuilder.setView(dialogView);

        CustomTextView alertTitle = dialogView.findViewById(R.id.mTvAlertTitle);
        ImageView alertCancel = dialogView.findViewById(R.id.mIvAlertCancel);
        CustomTextView alertMessage = dialogView.findViewById(R.id.mTvAlertMessage);
        Button alertOk = dialogView.findViewById(R.id.btnAlertOk);

        alertTitle.setText(R.string.app_name);
        alertMessage.setText(R.string.cannot_change_plan_to_iap);

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Here both the OK button and the close icon only cancel the dialog; no callback is
        // involved.
        alertOk.setOnClickListener(view -> {
            alertDialog.cancel();
        });

        alertCancel.setOnClickListener(view -> {
            alertDialog.cancel();
        });

        alertDialog.show();

        Timber.v("IAP_ auto renew via IAP");
    }

    public static void cancelAlertUI(WeakReference<Context> weakContext, IAlertDialogCallback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(weakContext.get());
        alertDialogBuilder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) weakContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_alert_dialog_with_ok, null, false);
        alertDialogBuilder.setView(dialogView);

        // True when the dialog asks for confirmation, false when it only informs. It is copied
        // into a final local below because lambdas need effectively final variables.
        boolean bShowConfDialog = true;

        CustomTextView alertTitle = dialogView.findViewById(R.id.mTvAlertTitle);
        ImageView alertCancel = dialogView.findViewById(R.id.mIvAlertCancel);
        CustomTextView alertMessage = dialogView.findViewById(R.id.mTvAlertMessage);
        Button alertOk = dialogView.findViewById(R.id.btnAlertOk);
        Button btnAlertNo = dialogView.findViewById(R.id.btnAlertNo);
        alertTitle.setText(R.string.app_name);
        boolean autoRenewViaIAP = CVPreferenceStore.getInstance(weakContext.get()).getBoolPref("auto_renew_via_iap",
                false);
        // When IAP auto-renew is on, the dialog only states that the subscription cannot be
        // cancelled here. The No button is not made visible, and OK keeps its layout label.
        if (autoRenewViaIAP) {
            alertMessage.setText(R.string.cancel_iap_subscription);
            bShowConfDialog = false;
        } else {
            // Otherwise the dialog becomes a yes or no question: No is shown and OK is relabelled
            // Yes.
            btnAlertNo.setVisibility(View.VISIBLE);
            alertOk.setText(R.string.yes);
            alertMessage.setText(R.string.cancel_cvt_subscription);
        }
        AlertDialog alertDialog = alertDialogBuilder.create();

        // Set in both branches, but it can only be clicked when the else branch above has made the
        // button visible.
        btnAlertNo.setOnClickListener(view -> {
            callback.onAlertNoClick();
            alertDialog.cancel();
        });

        final boolean bShowConfDialogFinal = bShowConfDialog;
        // In the informative case, both OK and the close icon just close the dialog without
        // telling the callback.
        alertOk.setOnClickListener(view -> {
            if (bShowConfDialogFinal)
                callback.onOkClick();
            alertDialog.cancel();
        });

        alertCancel.setOnClickListener(view -> {
            if (bShowConfDialogFinal)
                callback.onAlertNoClick();
            alertDialog.cancel();
        });

        alertDialog.show();
    }

    /**
     * Works like the confirmation branch of cancelAlertUI without the preference check, so the
     * callback is always reached. Yes calls onOkClick, while No and the close icon call
     * onAlertNoClick.
     */
    public static void cancelAutoRenewViaCVTAlert(WeakReference<Context> weakContext, IAlertDialogCallback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(weakContext.get());
        alertDialogBuilder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) weakContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_alert_dialog_with_ok, null, false);
        alertDialogBuilder.setView(dialogView);

        CustomTextView alertTitle = dialogView.findViewById(R.id.mTvAlertTitle);
        ImageView alertCancel = dialogView.findViewById(R.id.mIvAlertCancel);
        CustomTextView alertMessage = dialogView.findViewById(R.id.mTvAlertMessage);
        Button alertOk = dialogView.findViewById(R.id.btnAlertOk);
        Button btnAlertNo = dialogView.findViewById(R.id.btnAlertNo);
        alertTitle.setText(R.string.app_name);
        btnAlertNo.setVisibility(View.VISIBLE);
        alertOk.setText(R.string.yes);
        alertMessage.setText(R.string.cancel_cvt_subscription);

        AlertDialog alertDialog = alertDialogBuilder.create();

        btnAlertNo.setOnClickListener(view -> {
            callback.onAlertNoClick();
            alertDialog.cancel();
        });

        alertOk.setOnClickListener(view -> {
            callback.onOkClick();
            alertDialog.cancel();
        });

        alertCancel.setOnClickListener(view -> {
            callback.onAlertNoClick();
            alertDialog.cancel();
        });

        alertDialog.show();
    }

    /**
     * Receives the user's choice: onOkClick for a confirmation, onAlertNoClick for a decline or a
     * close.
     */
    public interface IAlertDialogCallback {
        void onOkClick();

        void onAlertNoClick();
    }
}
