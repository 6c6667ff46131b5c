/*
 * Shows a non-modal referral banner. Tapping its background dismisses it and starts the
 * ReferralProgram activity from the dialog's context, and tapping close only dismisses it. The
 * window flag, layout and click bindings are all set in the constructor.
 */
package com.mimero.crypviser.ui.dialogs.banners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.activity.ReferralProgram;

public class BannerReferDialog extends Dialog {

    public BannerReferDialog(@NonNull Context context) {
        super(context);
        if (getWindow() != null) {
            // Setting FLAG_NOT_TOUCH_MODAL passes touches outside the banner to the windows behind
            // it, so the screen underneath stays usable.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        setContentView(R.layout.banner_refer_dialog);

        ButterKnife.bind(this);
    }

    @OnClick(R.id.bg)
    public void open() {
        dismiss();

        Intent intent = new Intent(getContext(), ReferralProgram.class);
        getContext().startActivity(intent);
    }

    @OnClick(R.id.close)
    public void close() {
        dismiss();
    }
}
