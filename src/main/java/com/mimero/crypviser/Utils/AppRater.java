package com.mimero.crypviser.Utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.mimero.crypviser.cvcore.R;
import com.mimero.crypviser.cvcore.Utils.UIUtils;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;

public class AppRater {
	// Preference key for the count of successful events
	private final static String SUCCESSFUL_EVENTS_COUNT = "successful_session_count";
	private final static String SHOW_REVIEW_PROMPT = "show_review_prompt";
	// Minimum successful count
	private final static int MINIMUM_SUCCESS_EVENT_COUNT = 5;

	/**
	 * A success adds one to the stored count and any failure resets it to zero. For example, three
	 * successes followed by a failure leave 0.
	 */
	public static void setSuccessfulEventsCount(Context context, boolean isSuccess) {
		int successfulEvents = cryptoPreference.getInstance(context).getIntPref(SUCCESSFUL_EVENTS_COUNT, 0);

		if (true == isSuccess) {
			successfulEvents++;

			cryptoPreference.getInstance(context).setIntPref(SUCCESSFUL_EVENTS_COUNT, successfulEvents);			//Increase successful event count
		} else {
			//Reset count if not success
			cryptoPreference.getInstance(context).setIntPref(SUCCESSFUL_EVENTS_COUNT, 0);
		}
	}

	/**
	 * The dialog opens when, and only when, isFromIntro is true.
	 */
	public static void checkConditionAndShowReviewPrompt(Context context, boolean isFromIntro) {
		int successfulEvents = cryptoPreference.getInstance(context).getIntPref(SUCCESSFUL_EVENTS_COUNT, 0);
		boolean show = cryptoPreference.getInstance(context).getBoolPref(SHOW_REVIEW_PROMPT, true);

		// The stored count and flag are read but only the caller decides whether the dialog shows
		if (true == isFromIntro) {
			getReviewDialog(context);
		}
	}

	private static void getReviewDialog(final Context context) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This must come before setContentView, or Android throws when the feature is requested.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final View v = inflater.inflate(R.layout.dialog_user_review, null);
		CustomTextView rateNowButton = (CustomTextView) v.findViewById(R.id.mTvGoToPlaystore);
		CustomTextView tvWarning = (CustomTextView) v.findViewById(R.id.mTvWarning);
		String strWarn = " Are you feeling secure?<br/>Let us know what you think about Crypviser Messenger so we can continue to improve.<br/>Thank you for your feedback!";
		tvWarning.setText(Html.fromHtml(strWarn));
		
		// Tapping the button stores the prompt flag as false, then tries the app store. If no app
		// can open it, the exception is swallowed and the dialog still closes.
		rateNowButton.setOnClickListener(view -> {
			//User clicked on rate now button
			cryptoPreference.getInstance(context).setBoolPref(SHOW_REVIEW_PROMPT, false);

			try {
				UIUtils.launchAppStore(context, context.getPackageName());
			} catch (ActivityNotFoundException e) {
			}
			dialog.dismiss();
			return;
		});

		dialog.setTitle(R.string.review_dialog_title);
		// The later setTitle call replaces the earlier one.
		dialog.setTitle("Test");
		dialog.setContentView(v);
		dialog.show();
	}

}
