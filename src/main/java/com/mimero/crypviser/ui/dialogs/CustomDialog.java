/*
 * Shows an update prompt. Its message comes from remote server data in German, Russian or English,
 * chosen by the device language, and its two buttons either open the app store page for this
 * package or only close the calling activity. The constructor stores the context and activity.
 * onCreate then sets the layout, binds the views, fills in their text and registers the dialog as
 * click listener. setDialogValue must follow ButterKnife.bind, because the bound fields are null
 * before it.
 */
package com.mimero.crypviser.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.Utils.UIUtils;
import com.mimero.crypviser.cvcore.server.CVConfig;

public final class CustomDialog extends Dialog implements View.OnClickListener {

    @Bind(R.id.dialog_message121)
    TextView message;

    @Bind(R.id.positive_btn)
    Button positiveButton;

    @Bind(R.id.negative_btn)
    Button negativeButton;

    private Context context;
    private Activity mActivity;

    public CustomDialog(@NonNull Context context, Activity activity) {
        super(context);
        this.context = context;
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        ButterKnife.bind(this);

        setDialogValue();

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    private void setDialogValue() {
        // Only the locale's language code is compared, so German or Russian for any region
        // matches. Every other language falls through to the English message.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (language.equals("de")) {
            message.setText(CVConfig.getRemoteServerData().getMessageDE());
            positiveButton.setText(R.string.update_now);
            negativeButton.setText(R.string.cancel);
        } else if (language.equals("ru")) {
            message.setText(CVConfig.getRemoteServerData().getMessageRu());
            positiveButton.setText(R.string.update_now);
            negativeButton.setText(R.string.cancel);
        } else {
            message.setText(CVConfig.getRemoteServerData().getMessageEn());
            positiveButton.setText(R.string.update_now);
            negativeButton.setText(R.string.cancel);
        }
    }

    @Override
    public void onClick(View v) {
        // Both branches finish the activity passed to the constructor; the positive one first
        // opens the store page for this app's package name. The dialog itself is not dismissed
        // here.
        if (v.getId() == R.id.positive_btn) {
            UIUtils.launchAppStore(context, context.getPackageName());
            mActivity.finish();
        } else {
            mActivity.finish();
        }
    }
}
