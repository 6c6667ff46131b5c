/*
 * Static helpers for the app's screens. They build and show dialogs: plain alerts, custom-layout
 * alerts, a call picker, and password dialogs that lock, hide, unlock or unhide a chat. They also
 * colour toolbars and the status bar by account state, hide the soft keyboard on touches outside
 * text fields, slide views in and out, name and write image files, convert between dp and px, and
 * format timestamps. The password dialogs share passwordHash: lock and hide store the hash through
 * DBContactUtils, and unlock and unhide compare a new hash against the hash stored on the Contact.
 * Every dialog is shown as soon as it is built, so these methods run on the main thread with a
 * Context that can host a window.
 */
package com.mimero.crypviser.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.cvcore.ui.dialogs.DialogView;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.dialogs.IChatHideDialogCallback;
import com.mimero.crypviser.ui.dialogs.ILockDialogCallback;
import com.mimero.crypviser.ui.dialogs.IUnhideChatDialogCallback;
import com.mimero.crypviser.ui.dialogs.IUnlockChatDialogCallback;
import com.mimero.crypviser.ui.fragments.IFragmentInteractionListener;
import com.mimero.crypviser.ui.listener.ICustomAlertDialogListener;
import com.mimero.crypviser.ui.listener.IDialogHiddenChatCallback;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;
import com.mimero.crypviser.ui.toolbar.FragmentToolbarManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import okio.ByteString;

import timber.log.Timber;

/**
 * Class for working with methods of an interface
 */
public class UIUtils {
    static {
        // Starting state: the counter view is treated as hidden, while showing it is allowed.
        set = View.INVISIBLE;
        isShowCounter = true;
    }

    /**
     * Last visibility constant that setVisibleCounter applied to the counter view.
     */
    private static int set;

    /**
     * Last flag passed to setVisibleCounter while the counter was above zero.
     */
    private static boolean isShowCounter;

    /**
     * Returned by getCounter; setVisibleCounter changes nothing while this is zero or less.
     */
    private static int counter_;

    /**
     * Its main looper receives the posted visibility change; setVisibleCounter does nothing while
     * this is null.
     */
    private static Context context;
    /**
     * Activity whose view hierarchy is searched for the counter TextView by id.
     */
    private static Activity parent;

    /**
     * Posts the change instead of running it, so callers on any thread are served. The check on
     * the counter and the view update both happen later, on the main thread. The flag is stored
     * even when parent is null, but the view is updated only when parent is set.
     */
    public static void setVisibleCounter(final boolean i, final int id) {

        if (context != null) {

            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    if (UIUtils.getCounter() > 0) {
                        isShowCounter = i;

                        if (parent != null) {

                            TextView textView = parent.findViewById(id);

                            // INVISIBLE keeps the view's layout space, unlike GONE, so hiding the
                            // counter does not shift its neighbours. For example, i = false gives
                            // View.INVISIBLE.
                            if (i) {
                                set = View.VISIBLE;
                            } else {
                                set = View.INVISIBLE;
                            }

                            textView.setVisibility(set);
                        }

                    }

                }
            });

        }

    }

    public static int getCounter() {
        return counter_;
    }

    /**
     * Shows a light DialogView with a custom layout and an OK button labelled "Close", which only
     * destroys the dialog. The layout's two buttons choose how the number is called.
     */
    public static void callDialog(final String title, final String number, final Context context) {
        final DialogView dialog = new DialogView();
        dialog.setTheme(DialogView.DIALOG_THEME_LIGHT);
        dialog.setMessage("Select the method call:");
        dialog.setTitle(title);
        dialog.setUseButtonOK(true);
        View view = dialog.setCustomView(R.layout.dialog_view_set_calling);
        dialog.setTextButton(DialogView.DIALOG_BUTTON_OK, "Close");
        dialog.show();

        dialog.setOnClickOK(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.destroy();
            }
        });

        Button linCalling = view.findViewById(R.id.linCalling);
        Button stanCalling = view.findViewById(R.id.stanCalling);

        // Closes the dialog without starting a call.
        linCalling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.destroy();
            }
        });

        stanCalling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a tel: URI, for example number 12345 gives "tel:12345". ACTION_CALL dials
                // at once rather than opening the dialer, and Android requires the CALL_PHONE
                // permission for it.
                String uri = "tel:" + number;
                Intent intent = new Intent("android.intent.action.CALL");
                intent.setData(Uri.parse(uri));

                context.startActivity(intent);
                // The dialog is destroyed only after startActivity returns, so an exception from
                // the launch leaves it open.
                dialog.destroy();
            }
        });
    }


    /**
     * Both buttons share one listener, which tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE). Because the dialog is not cancelable, back presses and
     * outside touches do not close it, so a button is the only way out. A null context shows
     * nothing.
     */
    public static void showAlertWithOKCancel(Context context, DialogInterface.OnClickListener listener, int message, int title) {
        if (context != null) {
            new AlertDialog.Builder(context).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel_, listener)
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Single-button variant. As it is not cancelable, the OK press is the only way the dialog
     * closes.
     */
    public static void showAlertWithOK(Context context, DialogInterface.OnClickListener listener, int message, int title) {
        if (context != null) {
            new AlertDialog.Builder(context).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, listener)
                    .setCancelable(false)
                    .create()
                    .show();
        }

    }

    /**
     * Returns the shown dialog so the caller can dismiss it, or null when context is null. The
     * dialog is cancelable and has a close icon. The OK button calls onClickOk with null and then
     * closes the dialog.
     */
    public static AlertDialog showCustomAlertWithOk_Yes(Context context, ICustomAlertDialogListener listener, int message, int buttonText, int title) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            // Get the layout inflater
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates with no parent and attachToRoot false; the builder's window hosts the view.
            View layout = inflater.inflate(R.layout.custom_alert_dialog_with_ok, null, false);
            builder.setView(layout);

            CustomTextView titleTV = layout.findViewById(R.id.mTvAlertTitle);
            ImageView cancelIV = layout.findViewById(R.id.mIvAlertCancel);
            CustomTextView messageTV = layout.findViewById(R.id.mTvAlertMessage);
            Button okBtn = layout.findViewById(R.id.btnAlertOk);
            // The second button is found under the id btnAlertNo. It stays hidden unless
            // buttonText is R.string.yes, and it only closes the dialog, so it serves as the
            // decline choice.
            Button yesBtn = layout.findViewById(R.id.btnAlertNo);
            titleTV.setText(title);
            messageTV.setText(message);
            okBtn.setText(buttonText);
            if (buttonText == R.string.yes)
                yesBtn.setVisibility(View.VISIBLE);
            // The dialog is created before the click listeners so the lambdas can capture it and
            // close it.
            AlertDialog alert = builder.create();

            yesBtn.setOnClickListener(v -> alert.cancel());
            okBtn.setOnClickListener(v -> {
                if (listener != null) {
                    // The listener is called before the dialog closes; a null listener just closes
                    // it.
                    listener.onClickOk(null);
                }
                alert.cancel();
            });

            cancelIV.setOnClickListener(v -> alert.cancel());
            alert.show();
            return alert;
        }
        return null;
    }

    /**
     * String-text form of the single-OK alert, with the same non-cancelable behaviour.
     */
    public static void showAlertWithOK(Context context, DialogInterface.OnClickListener listener, String message, String title) {
        if (context != null) {
            new AlertDialog.Builder(context).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, listener)
                    .setCancelable(false)
                    .create()
                    .show();
        }

    }

    /**
     * Despite the method name, the positive button shows R.string.ok and the negative shows
     * R.string.cancel, not R.string.cancel_ as in showAlertWithOKCancel. One listener receives
     * both buttons.
     */
    public static void showAlertWithYesNo(Context context, DialogInterface.OnClickListener listener, int message, int title) {
        if (context != null) {
            new AlertDialog.Builder(context).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Same two-button alert, with message and title given as strings.
     */
    public static void showAlertWithYesNo(Context context, DialogInterface.OnClickListener listener, String message, String title) {
        if (context != null) {
            new AlertDialog.Builder(context).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Mixed form: the message is a string and the title a resource id.
     */
    public static void showAlertWithYesNo(Context context, DialogInterface.OnClickListener listener, String message, int title) {
        if (context != null) {
            new AlertDialog.Builder(context).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }
    /**
     * Delete confirmation. The delete button passes the given contact back through onClickOk and
     * closes the dialog; the close icon only closes it. When showCheckBox is false the check mark
     * is set to GONE, so it takes no space in the layout.
     */
    public static void showCustomAlertWithDelete(Context context, Contact contact, ICustomAlertDialogListener listener, String message, boolean showCheckBox) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            // Get the layout inflater
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom_alert_dialog_with_delete, null, false);
            builder.setView(layout);

            ImageView cancelIV = layout.findViewById(R.id.mIvAlertCancel);
            CustomTextView messageTV = layout.findViewById(R.id.mTvAlertMessage);
            Button deleteBtn = layout.findViewById(R.id.btnAlertDelete);
            ImageView checkBox = layout.findViewById(R.id.mIvCheckboxSel);
            if(!showCheckBox)
                checkBox.setVisibility(View.GONE);
            messageTV.setText(message);

            AlertDialog alert = builder.create();

            deleteBtn.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClickOk(contact);
                }
                alert.cancel();
            });

            cancelIV.setOnClickListener(v -> alert.cancel());
            alert.show();
        }
    }

    /**
     * The only alert here whose message is the passed email and that is cancelable, so back
     * presses and outside touches dismiss it without calling the listener.
     */
    public static void showAlertWithInviteCancel(Context context, DialogInterface.OnClickListener listener, String email) {
        if (context != null) {
            new AlertDialog.Builder(context).setMessage(email)
                    .setPositiveButton(R.string.invite, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }


    /**
     * Returns with no change when Reg.keyExpiration is a string and its public key is reported
     * unregistered. Otherwise it finds the toolbar in view under the manager's resource id. The
     * toolbar and status bar turn grey for an expired account, and take the primary colours
     * otherwise. A null view or activity throws NullPointerException through requireNonNull.
     */
    public static void setToolbarFragment(FragmentToolbarManager fragmentToolbarManager, View view, Activity activity) {
        if (Utils.isString(Reg.keyExpiration) && Utils.isPublicKeyNotRegistered(Reg.keyExpiration))
            return;
        if (fragmentToolbarManager.getToolBar() != null) {
            int toolbar = fragmentToolbarManager.getToolBar().getResId();
            Toolbar appBarLayout = Objects.requireNonNull(view).findViewById(toolbar);
            Window window = Objects.requireNonNull(activity).getWindow();
            if (Utils.isAccountExpired()) {
                appBarLayout.setBackgroundColor(activity.getColor(R.color.expiredGray));
                window.setStatusBarColor(activity.getColor(R.color.expiredGray));
            }
            else {
                appBarLayout.setBackgroundColor(Objects.requireNonNull(activity.getColor(R.color.colorPrimary)));
                window.setStatusBarColor(activity.getColor(R.color.colorPrimaryDark));
            }
        }
    }

    /**
     * The window is read before the null check on toolbar, so the activity must be non-null even
     * when toolbar is null. A null toolbar leaves all colours unchanged.
     */
    public static void setToolbarActivity(Toolbar toolbar, Activity activity) {
        Window window = Objects.requireNonNull(activity).getWindow();
        if (toolbar != null) {
            if (Utils.isAccountExpired()) {
                toolbar.setBackgroundColor(activity.getColor(R.color.expiredGray));
                window.setStatusBarColor(activity.getColor(R.color.expiredGray));
            } else {
                toolbar.setBackgroundColor(activity.getColor(R.color.colorPrimary));
                window.setStatusBarColor(activity.getColor(R.color.colorPrimaryDark));
            }
        }
    }

    public static void setupUI(View view) {
        // The cast selects the varargs overload with a null array, which means no exclusions.
        setupUI(view, (View[]) null);
    }

    /**
     * Walks the view tree depth-first. Every view that is not an EditText gets a touch listener
     * that hides the keyboard, replacing any touch listener already set on it. An excluded view,
     * matched by identity, returns before both the listener and the recursion, so its whole
     * subtree is skipped.
     */
    public static void setupUI(View view, View... excludeViews) {
        if (excludeViews != null) {
            for (View excludeView : excludeViews) {
                if (view == excludeView) {
                    return;
                }
            }
        }
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Text fields get no listener, so touching one keeps or opens the keyboard. Returning
            // false leaves the touch unconsumed, so the view's own click and scroll handling still
            // run.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(v);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // The child count is read on each pass, so children added during the walk are still
            // visited.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView, excludeViews);
            }
        }
    }

    public static void setupUI(Activity activity, View... excludeViews) {
        // The decor view is the root of the window, so the whole screen is covered.
        setupUI(activity.getWindow().getDecorView(), excludeViews);
    }

    public static void setupUI(Activity activity) {
        setupUI(activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(View view) {
        // Uses the window token of the touched view; flag 0 asks for no special hiding mode.
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideViewDown(final View v) {
        // Slides the view down by its own height and sets it to GONE only when the animation ends,
        // so it stays laid out while it moves. This uses the animator's current duration. The
        // listener is set on the view's single animator, so each of these calls replaces the
        // listener set by the one before.
        v.animate().translationY(v.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.setVisibility(View.GONE);
            }
        }).start();
    }


    public static void showViewDown(final View v) {
        // Returns the view to its resting position. It is made VISIBLE as the animation starts, so
        // a view left GONE by hideViewDown is seen sliding back.
        v.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                v.setVisibility(View.VISIBLE);
            }
        }).start();
    }

    /**
     * The duration is in milliseconds. It stays on the view's animator, so later calls that give
     * no duration keep using it.
     */
    public static void hideViewDown(final View v, int duration) {
        v.animate().setDuration(duration).translationY(v.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Timed form of showViewDown; the duration in milliseconds also persists on the view's
     * animator.
     */
    public static void showViewDown(final View v, int duration) {
        v.animate().setDuration(duration).translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                v.setVisibility(View.VISIBLE);
            }
        }).start();
    }

    public static void onResume(Context context) {
    }

    /**
     * Chooses the file extension in createFullName.
     */
    public enum FORMAT {PNG, JPEG, MPEG_4}


    /**
     * Only builds a File object; nothing is created on disk. The name is the formatted current
     * time plus an extension matching the format, placed in the app cache directory. For example,
     * JPEG gives "<time name>.jpg".
     */
    public static File createFullName(Context context, FORMAT format) {
        String suff = "";
        File image;
        switch (format) {
            case MPEG_4: {
                suff = ".mp4";
                break;
            }
            case PNG: {
                suff = ".png";
                break;
            }
            case JPEG: {
                suff = ".jpg";
                break;
            }
        }

        File outDir = context.getCacheDir();
        String timeName = TimeUtils.getFileDateName(TimeUtils.getTimeMillis());
        image = new File(outDir, timeName + suff);
        return image;
    }

    /**
     * Writes finalBitmap as JPEG at quality 100 through a cipher. The same path is used for the
     * output file and to look up the cipher. Errors are printed, not thrown, so the caller cannot
     * tell whether the write succeeded.
     */
    public static void saveImage(@NonNull Bitmap finalBitmap, @NonNull String image_name) {
        try (FileOutputStream out = new FileOutputStream(image_name)) {
            Cipher cipher = crypto.getMediaEncryptCipher(image_name, false);
            CipherOutputStream cOut = new CipherOutputStream(out, cipher);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, cOut);
            cOut.flush();
            // Closing the CipherOutputStream writes the cipher's final block, which must happen
            // before the file stream closes. The try-with-resources then closes out a second time,
            // which has no further effect.
            cOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap without a cipher into the app-private "imageDir" directory. The file gets
     * a random 23-character name and the data is written as PNG. The absolute path is returned
     * even when the write failed, because errors are only printed.
     */
    public static String getPrivateImagePath(@NonNull Context context, @NonNull Bitmap bitmap) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        if (directory == null) {
            // Only logs; execution continues with the file built from the returned directory.
            Timber.e("dir null");
        }
        File path = new File(directory, Utils.generateString(23) + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when compress or the stream's
            // constructor fails. A null fos means the file never opened.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path.getAbsolutePath();
    }

    public static Uri getUriFromImagePath(String path) {
        return Uri.fromFile(new File(path));
    }

    public static int dpToPx(int dp, Context context) {
        // Multiplies by the screen density and rounds. For example, 16 dp at density 2.0 gives 32
        // px, and 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        // Divides by the density and rounds. For example, 50 px at density 3.0 gives 16.67, which
        // rounds to 17 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Reports whether the text is wider than the view's content area, using a copy of the view's
     * own paint to measure it. For example, width 200 with 10 + 10 padding leaves 180, so text 190
     * wide gives -10 and returns true. Before layout the width is 0, so any non-empty text reports
     * true.
     */
    public static boolean isMarqueedTextView(TextView textView) {
        String text = textView.getText().toString();
        int boxWidth = textView.getWidth();
        Paint textPaint = new Paint();
        textPaint.set(textView.getPaint());
        float textWidth = textPaint.measureText(text);
        int widthRequired = (int) (boxWidth - textView.getPaddingLeft() - textView.getPaddingRight() - textWidth);
        return widthRequired < 0;
    }

    public static String getDateFromTimestamp(long timestamp) {
        // Calendar.getInstance(Locale) keeps the default time zone, so the same timestamp can give
        // a different day on devices in other zones. The output is a two-digit day, a two-digit
        // month and a four-digit year, joined by hyphens.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timestamp);
        return DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    /**
     * Asks for a new password twice. On a match it saves the hash to the database and on the
     * contact, marks the chat locked, notifies the callback, shows a toast, logs an analytics
     * event and closes. A position of -1 tells the callback to expect index 0 and no contact.
     */
    public static void showLockChatDialog(Contact contact, Context context, int position, ILockDialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_alert_dialog_lock_hide, null, false);
        builder.setView(layout);

        CustomTextView titleTV = layout.findViewById(R.id.mTvAlertTitle);
        ImageView cancelIV = layout.findViewById(R.id.mIvAlertCancel);
        EditText createPassEditText = layout.findViewById(R.id.createPassword);
        EditText confirmPassEditText = layout.findViewById(R.id.confirmPassword);
        Button lockChatButton = layout.findViewById(R.id.btnAlertLock);

        final AlertDialog alert = builder.create();

        lockChatButton.setOnClickListener(v -> {
            String confirmPassword = confirmPassEditText.getText().toString();
            String createPassword = createPassEditText.getText().toString();
            // The checks run in order. With both fields filled but different, the error goes on
            // the confirm field. If the first field is empty, its error wins even when the confirm
            // field is also empty, and the confirm field is flagged only when it alone is empty.
            if (!createPassword.isEmpty() && !confirmPassword.isEmpty()) {
                if (createPassword.equals(confirmPassword)) {
                    String lockHash = passwordHash(createPassword);
                    DBContactUtils.saveLockHash(lockHash, contact);
                    contact.setLockHash(lockHash);
                    contact.setLockingChat(true);
                    if (position == -1) {
                        callback.onLockClickSuccess(0, null);
                    } else {
                        callback.onLockClickSuccess(position, contact);
                    }
                    Toast.makeText(context, R.string.chat_locked, Toast.LENGTH_SHORT).show();

                    FlurryHelper.logLockChatEvent("in_chat");
                    alert.cancel();
                } else {
                    confirmPassEditText.setError(context.getResources().getString(R.string.password_not_match));
                    confirmPassEditText.requestFocus();
                }
            } else if (createPassword.isEmpty()) {
                createPassEditText.setError(context.getResources().getString(R.string.please_enter_password));
                createPassEditText.requestFocus();
            } else {
                confirmPassEditText.setError(context.getResources().getString(R.string.please_enter_password_again));
                confirmPassEditText.requestFocus();
            }

        });

        cancelIV.setOnClickListener(v -> alert.cancel());
        alert.show();
    }

    /**
     * Reuses the lock layout, relabelled for hiding. With checkedItems null the hash is saved for
     * this one contact. With a selection, the hash is not saved here and is handed to the callback
     * with the selection. The contact object's fields are not changed here.
     */
    public static void showHideChatDialog(Contact contact, Context context, boolean isHideChat, IChatHideDialogCallback callback, BitSet checkedItems) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_alert_dialog_lock_hide, null, false);
        builder.setView(layout);

        ImageView logoIV = layout.findViewById(R.id.mIvAlertLogo);
        CustomTextView titleTV = layout.findViewById(R.id.mTvAlertTitle);
        ImageView cancelIV = layout.findViewById(R.id.mIvAlertCancel);
        EditText createPassEditText = layout.findViewById(R.id.createPassword);
        EditText confirmPassEditText = layout.findViewById(R.id.confirmPassword);
        Button hideChatButton = layout.findViewById(R.id.btnAlertLock);

        logoIV.setImageResource(R.drawable.hide_chat_green);
        titleTV.setText(R.string.hide_chat);
        hideChatButton.setText(R.string.Hide);

        final AlertDialog alert = builder.create();

        hideChatButton.setOnClickListener(v -> {
            String confirmPassword = confirmPassEditText.getText().toString();
            String createPassword = createPassEditText.getText().toString();
            if (!createPassword.isEmpty() && !confirmPassword.isEmpty()) {
                if (createPassword.equals(confirmPassword)) {
                    // Single-contact mode: the hash goes to the database and the hide event is
                    // logged.
                    if (checkedItems == null) {
                        DBContactUtils.saveHideHash(passwordHash(createPassword), contact);

                        FlurryHelper.logHideChatEvent("in_chat");
                    }
                    // Both callbacks fire when isHideChat is true and checkedItems is set. The
                    // first passes true with no selection, the second false with the selection and
                    // the hash.
                    if (isHideChat) {
                        callback.onChatHide(isHideChat, null, null);
                    }
                    if (checkedItems != null) {
                        callback.onChatHide(false, checkedItems, passwordHash(createPassword));
                    }
                    alert.cancel();
                } else {
                    confirmPassEditText.setError(context.getResources().getString(R.string.password_not_match));
                    confirmPassEditText.requestFocus();
                }
            } else if (createPassword.isEmpty()) {
                createPassEditText.setError(context.getResources().getString(R.string.please_enter_password));
                createPassEditText.requestFocus();
            } else {
                confirmPassEditText.setError(context.getResources().getString(R.string.please_enter_password_again));
                confirmPassEditText.requestFocus();
            }

        });

        cancelIV.setOnClickListener(v -> alert.cancel());
        alert.show();
    }

    /**
     * Checks the entered password against the contact's lock hash, so getLockHash must be
     * non-null. A null listner with a real position switches the dialog to delete mode. When
     * deleteChat is true, the dialog cannot be dismissed by back or outside touch, and the close
     * icon reports the cancel through callback.
     */
    public static void showUnlockChatDialog(Contact contact, Context context, OnCustomItemClickListener listner, int position, IFragmentInteractionListener listener,
                                            boolean callFrom, IUnlockChatDialogCallback callback, boolean isbiometric, boolean deleteChat) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        if (deleteChat) {
            builder.setCancelable(false);
        } else {
            builder.setCancelable(true);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_alert_dialog_unlock_unhide, null, false);
        builder.setView(layout);

        ImageView logoIV = layout.findViewById(R.id.mIvAlertLogo);
        CustomTextView titleTV = layout.findViewById(R.id.mTvAlertTitle);
        CustomTextView warningTV = layout.findViewById(R.id.mTvWarning);
        ImageView cancelIV = layout.findViewById(R.id.mIvAlertCancel);
        EditText enterPassEditText = layout.findViewById(R.id.mEtEnterPassword);
        Button unlockButton = layout.findViewById(R.id.btnAlert);

        // Delete mode is the case where position != -1 and listner is null; the same condition
        // steers the callbacks below.
        if (listner == null && position != -1) {

            logoIV.setImageResource(R.drawable.double_can_green);
            unlockButton.setText(R.string.delete_now);
            titleTV.setText(R.string.delete_chat);
            warningTV.setVisibility(View.VISIBLE);
        }

        AlertDialog alert = builder.create();

        unlockButton.setOnClickListener(v -> {
            String enteredPassword = enterPassEditText.getText().toString();
            if (enteredPassword.isEmpty()) {
                enterPassEditText.setError(context.getResources().getString(R.string.please_enter_password));
                enterPassEditText.requestFocus();
            } else {
                if (contact.getLockHash().equals(passwordHash(enteredPassword))) {

                    // List mode: reports action 3 for the item at position.
                    if (position != -1 && listner != null) {

                        listner.onItemClickListener(position, 3);
                    }

                    // Delete mode: reports a plain unlock with isbiometric forced to false.
                    if (position != -1 && listner == null) {

                        callback.unlockChat(contact, false, false, position);
                    }

                    // When callFrom is true only the fragment listener is used. Otherwise, outside
                    // delete mode, callback receives the unlock with the caller's isbiometric. For
                    // example, position 4 with listner set and callFrom false fires both
                    // onItemClickListener and unlockChat.
                    if (listener != null && callFrom) {
                        listener.onOneChatFragmentClick(contact);
                    } else if (!callFrom && callback != null && !(position != -1 && listner == null)) {
                        callback.unlockChat(contact, false, isbiometric, position);
                    }
                    alert.cancel();
                } else {
                    enterPassEditText.setError(context.getResources().getString(R.string.please_enter_correct_password));
                    enterPassEditText.requestFocus();
                }
            }

        });

        cancelIV.setOnClickListener(v -> {
            // Only in deleteChat mode does closing report back, with true as the second argument,
            // so callback must be non-null there.
            if (deleteChat) {
                callback.unlockChat(contact, true, isbiometric, position);
            }
            alert.cancel();
        });

        alert.show();
    }

    /**
     * Checks the entered password against the contact's hide hash, which must be non-null. On a
     * match the callback always fires. When isUnlocking is true, the stored hash is also cleared
     * and the chat marked visible first; otherwise the password is only verified.
     */
    public static void showUnhideChatDialog(Contact contact, Context context, boolean isUnlocking, IUnhideChatDialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_alert_dialog_unlock_unhide, null, false);
        builder.setView(layout);

        ImageView logoIV = layout.findViewById(R.id.mIvAlertLogo);
        CustomTextView titleTV = layout.findViewById(R.id.mTvAlertTitle);
        ImageView cancelIV = layout.findViewById(R.id.mIvAlertCancel);
        EditText enterPassEditText = layout.findViewById(R.id.mEtEnterPassword);
        Button unhideButton = layout.findViewById(R.id.btnAlert);

        logoIV.setImageResource(R.drawable.unhide_chat_green);
        titleTV.setText(R.string.unhide_chat);
        unhideButton.setText(R.string.unhide_now);

        AlertDialog alert = builder.create();

        unhideButton.setOnClickListener(v -> {
            String enteredPassword = enterPassEditText.getText().toString();
            if (enteredPassword.isEmpty()) {
                enterPassEditText.setError(context.getResources().getString(R.string.please_enter_password));
                enterPassEditText.requestFocus();
            } else {

                if (contact.getHideHash().equals(passwordHash(enteredPassword))) {
                    if (isUnlocking) {
                        DBContactUtils.saveHideHash(null, contact);
                        contact.setHiddenChat(false);
                    }
                    callback.unhideChatDialog(contact);
                    alert.cancel();
                } else {
                    enterPassEditText.setError(context.getResources().getString(R.string.please_enter_correct_password));
                    enterPassEditText.requestFocus();
                }
            }

        });

        cancelIV.setOnClickListener(v -> alert.cancel());
        alert.show();
    }

    /**
     * Compares with no stored hash here: any non-empty password is hashed and passed on, and the
     * callback decides what it matches. The dialog closes right after.
     */
    public static void showDialogHiddenChat(Context context, IDialogHiddenChatCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_alert_dialog_unlock_unhide, null, false);
        builder.setView(layout);

        ImageView logoIV = layout.findViewById(R.id.mIvAlertLogo);
        CustomTextView titleTV = layout.findViewById(R.id.mTvAlertTitle);
        ImageView cancelIV = layout.findViewById(R.id.mIvAlertCancel);
        EditText enterPassEditText = layout.findViewById(R.id.mEtEnterPassword);
        Button unhideButton = layout.findViewById(R.id.btnAlert);

        logoIV.setImageResource(R.drawable.unhide_chat_green);
        titleTV.setText(R.string.unhide_chat);
        unhideButton.setText(R.string.unhide_now);

        AlertDialog alert = builder.create();

        unhideButton.setOnClickListener(v -> {
            String enteredPassword = enterPassEditText.getText().toString();
            if (enteredPassword.isEmpty()) {
                enterPassEditText.setError(context.getResources().getString(R.string.please_enter_password));
                enterPassEditText.requestFocus();
            } else {
                callback.onHiddenDialog(passwordHash(enteredPassword));
                alert.cancel();
            }

        });

        cancelIV.setOnClickListener(v -> alert.cancel());
        alert.show();
    }

    /**
     * What a chat's lock and hide hashes store and are compared with: the SHA-256 of the
     * password, in hex.
     */
    private static String passwordHash(String password) {
        // No salt is added, so equal passwords give equal hashes on every contact. This is why a
        // plain string equals can check an entered password. The result is 64 lowercase hex
        // characters, two for each of the 32 digest bytes.
        return ByteString.encodeUtf8(password).sha256().hex();
    }
}
