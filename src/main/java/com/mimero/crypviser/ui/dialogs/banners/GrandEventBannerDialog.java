/*
 * Shows a non-modal event banner. Tapping its background dismisses it and opens a fixed web
 * address in an app that can view it, and tapping close only dismisses it. The touch flag, layout
 * and click bindings are all set in the constructor, and touches outside the banner reach the
 * windows behind it.
 */
package com.mimero.crypviser.ui.dialogs.banners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import android.support.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;

public class GrandEventBannerDialog extends Dialog {
    public GrandEventBannerDialog(@NonNull Context context) {
        super(context);
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        setContentView(R.layout.grand_event_banner_dialog);

        ButterKnife.bind(this);
    }

    @OnClick(R.id.bg)
    public void open() {
        close();

        // startActivity throws when no app handles the view intent. The catch turns that, or any
        // other exception, into a short toast, and the banner is already dismissed by then.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://events.example/#join"));
            getContext().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Browser not found", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.close)
    public void close() {
        dismiss();
    }
}
