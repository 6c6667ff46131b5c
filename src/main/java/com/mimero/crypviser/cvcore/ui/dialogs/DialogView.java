/*
 * Wraps an Android Dialog, built on the application context from the dialog_view layout, into a
 * reusable alert. It has a title, a message or custom content, and either a deny/confirm button
 * pair or a single OK button. The constructor looks up every child view first, then applies
 * defaults through the same public setters callers use: each button hides the dialog, the dark
 * theme is set, button texts equal their key strings, and the two-button mode is on. Callers then
 * adjust it with setters, call show and hide as often as needed, and call destroy last.
 */
package com.mimero.crypviser.cvcore.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimero.crypviser.cvcore.R;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;

public class DialogView {

    private String mDialogTheme;

    public static String DIALOG_THEME_LIGHT = "light";
    public static String DIALOG_THEME_DARK = "dark";

    /**
     * Keys that setTextButton matches to choose a button; the constructor also uses them as the
     * initial button labels.
     */
    public static String DIALOG_BUTTON_DENY = "deny";
    public static String DIALOG_BUTTON_CONFIRM = "confirm";
    public static String DIALOG_BUTTON_OK = "ok";

    /**
     * Created on the application context rather than an Activity, which is why the constructor
     * gives the window a system-alert type.
     */
    private Dialog mDialog = new Dialog(CVCoreCryptViserApp.getInstance());

    private LinearLayout content;
    private TextView title;
    private TextView message;
    private Button deny,confirm,ok;
    private View title_divider,message_divider;
    private FrameLayout messageCustomView;

    public DialogView(){
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_view);
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Changes the live window attributes so the window uses the platform dialog animation and
        // is centred both ways.
        WindowManager.LayoutParams wlp = mDialog.getWindow().getAttributes();
        wlp.windowAnimations = android.R.style.Animation_Dialog;
        wlp.gravity = Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;

        // All views are looked up before any setter below runs, because those setters dereference
        // these fields.
        this.content = mDialog.findViewById(R.id.dialog_content);
        this.title = mDialog.findViewById(R.id.dialog_title);
        this.message = mDialog.findViewById(R.id.dialog_message);
        this.deny = mDialog.findViewById(R.id.dialog_btn_deny);
        this.confirm = mDialog.findViewById(R.id.dialog_btn_confirm);
        this.ok = mDialog.findViewById(R.id.dialog_btn_ok);
        this.title_divider = mDialog.findViewById(R.id.dialog_title_divider);
        this.message_divider = mDialog.findViewById(R.id.dialog_message_divider);
        this.messageCustomView = mDialog.findViewById(R.id.dialog_custom_view_container);

        // A null listener installs the default one, which only hides the dialog.
        setOnClickDeny(null);
        setOnClickConfirm(null);
        setOnClickOK(null);

        setTheme(DIALOG_THEME_DARK);

        setTextButton(DIALOG_BUTTON_DENY,DIALOG_BUTTON_DENY);
        setTextButton(DIALOG_BUTTON_CONFIRM,DIALOG_BUTTON_CONFIRM);
        setTextButton(DIALOG_BUTTON_OK,DIALOG_BUTTON_OK);

        // Starts in two-button mode: deny and confirm visible, OK gone.
        setUseButtonOK(false);
    }

    public Context getContext(){
        return mDialog.getContext();
    }

    /**
     * Stores the key and recolours the message, background and both dividers for light or dark;
     * any other string is stored but changes no colours, and getTheme returns it as given.
     */
    public void setTheme(String theme){
        mDialogTheme = theme;
        if (mDialogTheme.equals(DIALOG_THEME_LIGHT)) {
            message.setTextColor(Color.parseColor("#80000000"));
            content.setBackgroundResource(R.drawable.dialog_view_theme_light);
            message_divider.setBackgroundColor(0x33000000);
            title_divider.setBackgroundColor(0x33000000);
        }
        if (mDialogTheme.equals(DIALOG_THEME_DARK)) {
            message.setTextColor(Color.parseColor("#ffffffff"));
            content.setBackgroundResource(R.drawable.dialog_view_theme_dark);
            message_divider.setBackgroundColor(0xffa0a0a0);
            title_divider.setBackgroundColor(0xffa0a0a0);
        }
    }

    public String getTheme(){
        return mDialogTheme;
    }

    /**
     * Switches between the single OK button and the deny/confirm pair; GONE also takes the hidden
     * buttons out of the layout.
     */
    public void setUseButtonOK(boolean isUseButtonOk){
        if (isUseButtonOk){
            ok.setVisibility(View.VISIBLE);
            deny.setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
        }else{
            ok.setVisibility(View.GONE);
            deny.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.VISIBLE);
        }
    }

    public void show(){
        mDialog.show();
    }

    /**
     * hide keeps the Dialog, so a later show redisplays it with its current texts and listeners.
     */
    public void hide(){
        mDialog.hide();
    }

    /**
     * Call last: show, hide and getContext use mDialog, which is null afterwards.
     */
    public void destroy(){
        mDialog.dismiss();
        mDialog = null;
    }

    /**
     * An empty title hides both the title and its divider, so no blank header remains; any
     * non-empty text shows them.
     */
    public void setTitle(String msg){
        title.setText(msg);

        if (msg.length()>0){
            title.setVisibility(View.VISIBLE);
            title_divider.setVisibility(View.VISIBLE);
        }else{
            title.setVisibility(View.GONE);
            title_divider.setVisibility(View.GONE);
        }
    }

    /**
     * true puts the red_frame drawable behind the title; false clears the background.
     */
    public void setTitleBolder(boolean isBold){
        if (isBold){
            title.setBackgroundResource(R.drawable.red_frame);
        }else{
            title.setBackground(null);
        }
    }

    public void setMessage(String msg){
        message.setText(msg);
    }

    /**
     * A null listener restores the default that hides the dialog; a given listener replaces it and
     * must hide the dialog itself if that is wanted.
     */
    public void setOnClickDeny(View.OnClickListener ocl){
        if (ocl != null)
            deny.setOnClickListener(ocl);
        else
            deny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
    }

    /**
     * Same rule as setOnClickDeny, for the confirm button.
     */
    public void setOnClickConfirm(View.OnClickListener ocl){
        if (ocl != null)
            confirm.setOnClickListener(ocl);
        else
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
    }

    /**
     * Same rule as setOnClickDeny, for the OK button.
     */
    public void setOnClickOK(View.OnClickListener ocl){
        if (ocl != null)
            ok.setOnClickListener(ocl);
        else
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
    }

    /**
     * The key is compared with each of the three button constants; an unknown key changes nothing.
     */
    public void setTextButton(String button,String text){
        if (button.equals(DIALOG_BUTTON_DENY))
            deny.setText(text);
        if (button.equals(DIALOG_BUTTON_CONFIRM))
            confirm.setText(text);
        if (button.equals(DIALOG_BUTTON_OK))
            ok.setText(text);
    }

    /**
     * Replaces whatever the container held, so only one custom view is shown at a time.
     */
    public void setCustomView(View view){
        messageCustomView.removeAllViews();
        messageCustomView.addView(view);
    }

    /**
     * Inflates the layout resource into the emptied container; because it attaches to the root,
     * inflate returns the container itself rather than the inflated layout's top view, so callers
     * look up children on it.
     */
    public View setCustomView(int msg){
        messageCustomView.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return inflater.inflate(msg, messageCustomView, true);
    }
}
