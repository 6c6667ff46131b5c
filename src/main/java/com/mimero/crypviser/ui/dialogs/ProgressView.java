/*
 * Wraps a title-less Dialog with a transparent background, built from a progress layout, and keeps
 * references to its content, progress bar and message views. Callers set a theme and optional
 * text, then call show, which picks a background and text color from those two inputs. hide keeps
 * the dialog for reuse, while destroy dismisses it and clears the reference. After destroy,
 * getContext, show, isShowing and setDismissListener must not be called, since they use mDialog
 * without a null check.
 */
package com.mimero.crypviser.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimero.crypviser.R;

public class ProgressView {
    /**
     * Values for setTheme. show compares only against DIALOG_THEME_LIGHT, so DIALOG_THEME_DARK and
     * any other string get the dark look.
     */
    public static String DIALOG_THEME_DARK = "dark";
    public static String DIALOG_THEME_LIGHT = "light";

    private Dialog mDialog;
    private LinearLayout content;
    private ProgressBar progressBar;
    private TextView message;
    private String mDialogTheme;

    public ProgressView(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.windowAnimations = android.R.style.Animation_Dialog; // animation
        lp.gravity = Gravity.CENTER;

        content = mDialog.findViewById(R.id.dialog_content);
        progressBar = mDialog.findViewById(R.id.dialog_progress_bar);
        message = mDialog.findViewById(R.id.dialog_message);
    }

    public Context getContext() {
        return mDialog.getContext();
    }

    /**
     * No check is made here, but show calls equals on this value, so a theme must be set before
     * show runs.
     */
    public void setTheme(String theme) {
        this.mDialogTheme = theme;
    }

    /**
     * Any text set here makes show pick the rounded-rectangle background variants instead of the
     * plain ones.
     */
    public void setText(String msg) {
        message.setText(msg);
        message.setVisibility(View.VISIBLE);
    }

    public void setText(int msg) {
        message.setText(msg);
        message.setVisibility(View.VISIBLE);
    }

    public String getTheme() {
        return mDialogTheme;
    }

    /**
     * Affects only touches outside the dialog window, and does nothing once destroy has cleared
     * the dialog.
     */
    public void setCancelable(boolean cancelable) {
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    /**
     * Shows first, then styles. Empty message text selects the plain progress background and any
     * text selects the rounded-rectangle one. The light theme pairs with translucent black text
     * and every other theme with white. For example, theme "light" with text "Loading" gives
     * progress_view_rounded_rect_theme_light and the translucent black color.
     */
    public void show() {
        mDialog.show();

        int drawableId;
        int textColor;
        if (message.getText().equals("")) {
            if (mDialogTheme.equals(DIALOG_THEME_LIGHT)) {
                drawableId = R.drawable.progress_view_theme_light;
                textColor = Color.parseColor("#80000000");
            } else {
                drawableId = R.drawable.progress_view_theme_dark;
                textColor = Color.parseColor("#ffffffff");
            }
        } else {
            if (mDialogTheme.equals(DIALOG_THEME_LIGHT)) {
                drawableId = R.drawable.progress_view_rounded_rect_theme_light;
                textColor = Color.parseColor("#80000000");
            } else {
                drawableId = R.drawable.progress_view_rounded_rect_theme_dark;
                textColor = Color.parseColor("#ffffffff");
            }
        }

        message.setTextColor(textColor);
        content.setBackgroundResource(drawableId);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * The dialog object is kept, so show can display it again later.
     */
    public void hide() {
        if (mDialog != null) {
            mDialog.hide();
        }
    }

    /**
     * Dismissing also runs any listener given to setDismissListener. Clearing the reference makes
     * a second call do nothing.
     */
    public void destroy() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public Dialog getmDialog() {
        return this.mDialog;
    }
}
