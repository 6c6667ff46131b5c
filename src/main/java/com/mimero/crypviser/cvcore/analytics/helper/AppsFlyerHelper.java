/*
 * Sends named AppsFlyer in-app events, each carrying a small attribute map built from the caller's
 * arguments. A static flag gates every method: it starts false, so any log call made before init
 * is dropped without error, and init both raises the flag and starts AppsFlyer tracking with the
 * app's Application. After init, each log method builds a fresh HashMap, puts its fixed keys and
 * passes the map with a fixed event name to AppsFlyerLib.getInstance().trackEvent. The generic
 * logEvent at the end is the path AnalyticsHelper uses.
 */
package com.mimero.crypviser.cvcore.analytics.helper;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerHelper {
    /**
     * Static gate read by every method; it is false by default, so nothing is tracked until init
     * has run once in the process.
     */
    private static boolean enableAppsFlyer;
    /**
     * Developer key passed to AppsFlyer when tracking starts; it is fixed in code rather than read
     * from configuration.
     */
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /*
        init
     */
    public static void init(Application application) {
        // The flag is raised before the check, so the branch below always runs and init always
        // starts tracking.
        enableAppsFlyer = true;
        if (true == enableAppsFlyer) {
            // Tracking is started with the Application object and the key above; calling init a
            // second time simply issues this call again.
            AppsFlyerLib.getInstance().startTracking(application,AF_DEV_KEY);
        }
    }

    /*
        Registration Attempt Event
     */
    public static void logRegistrationAttemptEvent(Context ctx, String mobileNumber) {
        if (true == enableAppsFlyer) {
            // A new map is built on every call, so separate events never share an attribute map;
            // HashMap accepts a null value, so a null mobileNumber is passed on as a null
            // attribute.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The key is spelled mobile_Number with a capital N, and the two login methods and the
            // two registration methods all use this exact spelling, so a change here must be made
            // in all four.
            eventValue.put("mobile_Number", mobileNumber);

            AppsFlyerLib.getInstance().trackEvent(ctx,"registration_attempt", eventValue);
        }
    }

    /*
        Registration Result Event
     */
    public static void logRegistrationResultEvent(Context ctx, String mobileNumber, String result, String reason) {
        if (true == enableAppsFlyer) {
            // Result events carry three attributes: for example, result "failed" and reason
            // "timeout" send {mobile_Number, result=failed, reason=timeout} under
            // registration_result.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("mobile_Number", mobileNumber);
            eventValue.put("result", result);
            eventValue.put("reason", reason);

            AppsFlyerLib.getInstance().trackEvent(ctx,"registration_result", eventValue);
        }
    }

    /*
        Login Attempt Event
     */
    public static void logLoginAttemptEvent(Context ctx, String mobileNumber) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("mobile_Number", mobileNumber);

            AppsFlyerLib.getInstance().trackEvent(ctx,"login_attempt", eventValue);
        }
    }

    /*
        Login Result Event
     */
    public static void logLoginResultEvent(Context ctx, String mobileNumber, String result, String reason) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("mobile_Number", mobileNumber);
            eventValue.put("result", result);
            eventValue.put("reason", reason);

            // Same three keys as the registration result, reported under login_result instead, so
            // the two flows are told apart only by event name.
            AppsFlyerLib.getInstance().trackEvent(ctx,"login_result", eventValue);
        }
    }

    /*
    Lock Chat Event
 */
    public static void logLockChatEvent(Context ctx, String source) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The lock, hide and unhide chat events each send only the caller's source string, and
            // there is no AppsFlyer counterpart to FlurryHelper's un_lock_chat event.
            eventValue.put("source", source);

            AppsFlyerLib.getInstance().trackEvent(ctx,"lock_chat", eventValue);
        }
    }

    /*
    Hide Chat Event
 */
    public static void logHideChatEvent(Context ctx, String source) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("source", source);

            AppsFlyerLib.getInstance().trackEvent(ctx,"hide_chat", eventValue);
        }
    }

    /*
   Un hide Chat Event
 */
    public static void logUnHideChatEvent(Context ctx, String source) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("source", source);

            AppsFlyerLib.getInstance().trackEvent(ctx,"un_hide_chat", eventValue);
        }
    }

    /*
    Voice call initiated Event
 */
    public static void logVoiceCallInitiatedEvent(Context ctx, String destinationContact, String source) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The voice call start event records both the called contact and where the call was
            // started from.
            eventValue.put("destination_contact", destinationContact);
            eventValue.put("source", source);

            AppsFlyerLib.getInstance().trackEvent(ctx,"voice_call_initiated", eventValue);
        }
    }

    /*
    Voice call result Event
 */
    public static void logVoiceCallResultEvent(Context ctx, String destinationContact, String result, String reason) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Call results reuse the result and reason keys of the login and registration results,
            // keyed by the contact instead of the phone number.
            eventValue.put("destination_contact", destinationContact);
            eventValue.put("result", result);
            eventValue.put("reason", reason);

            AppsFlyerLib.getInstance().trackEvent(ctx,"voice_call_result", eventValue);
        }
    }

    /*
    Video call initiated Event
 */
    public static void logVideoCallInitiatedEvent(Context ctx, String source) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Unlike the Flurry version, this video call start event takes no destination contact,
            // so only source reaches AppsFlyer.
            eventValue.put("source", source);

            AppsFlyerLib.getInstance().trackEvent(ctx,"video_call_initiated", eventValue);
        }
    }

    /*
   Text chat initiated Event
    */
    public static void logTextChatInitiatedEvent(Context ctx, String source) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("source", source);

            AppsFlyerLib.getInstance().trackEvent(ctx,"text_chat_initiated", eventValue);
        }
    }

    /*
   Send media Event
*/
    public static void logSendMediaEvent(Context ctx, String type, String source) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Media events carry the media type plus a source; the audio, voice, location and
            // contact events that follow send only a type.
            eventValue.put("type", type);
            eventValue.put("source", source);

            AppsFlyerLib.getInstance().trackEvent(ctx,"send_media", eventValue);
        }
    }

    /*
  Send Audio Event
*/
    public static void logSendAudioEvent(Context ctx, String type) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("type", type);

            AppsFlyerLib.getInstance().trackEvent(ctx,"send_audio", eventValue);
        }
    }

    /*
  Send Voice note Event
*/
    public static void logSendVoiceEvent(Context ctx, String type) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("type", type);

            AppsFlyerLib.getInstance().trackEvent(ctx,"send_voice", eventValue);
        }
    }

    /*
  Send Location Event
*/
    public static void logSendLocationEvent(Context ctx, String type) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("type", type);

            AppsFlyerLib.getInstance().trackEvent(ctx,"send_location", eventValue);
        }
    }

    /*
  Send Contact Event
*/
    public static void logSendContactEvent(Context ctx, String type) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("type", type);

            AppsFlyerLib.getInstance().trackEvent(ctx,"send_contact", eventValue);
        }
    }

    /*
  Send Bomb Event
*/
    public static void logSendBombEvent(Context ctx, String type, String duration) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("type", type);
            // duration is passed as a string exactly as the caller formatted it, so no unit is
            // enforced here.
            eventValue.put("duration", duration);

            AppsFlyerLib.getInstance().trackEvent(ctx,"send_bomb", eventValue);
        }
    }

    /*
  Bomb Deleted Event
*/
    public static void logBombDeletedEvent(Context ctx, String result) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Only the outcome string is sent; this event and the key validation event below each
            // carry a single result attribute.
            eventValue.put("result", result);

            AppsFlyerLib.getInstance().trackEvent(ctx,"bomb_deleted", eventValue);
        }
    }

    /*
  Peer to Peer Key Validation Event
*/
    public static void logPeerToPeerKeyValidationEvent(Context ctx, String result) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("result", result);

            AppsFlyerLib.getInstance().trackEvent(ctx,"p_to_p_key_validation", eventValue);
        }
    }

    /*
  Add contact Event
*/
    public static void logAddContactEvent(Context ctx) {
        if (true == enableAppsFlyer) {
            // An empty map is sent rather than null, so add_contact goes out with no attributes.
            HashMap<String, Object>  eventValue = new HashMap<String, Object>();

            AppsFlyerLib.getInstance().trackEvent(ctx,"add_contact", eventValue);
        }
    }


    /*
 Invite contact Event
*/
    public static void logInviteContactEvent(Context ctx, String destinationContact) {
        if (true == enableAppsFlyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("destination_contact", destinationContact);


            // Reported under the event name invite_chat, the same name FlurryHelper uses for its
            // invite event, although this method is called logInviteContactEvent.
            AppsFlyerLib.getInstance().trackEvent(ctx,"invite_chat", eventValue);
        }
    }

    /*
  Generic Event Model
*/

    public static void logEvent(Context ctx, String eventName) {
        if (true == enableAppsFlyer) {
            // Passes a null attribute map, so events logged through here, including those from
            // AnalyticsHelper, carry only their name.
            AppsFlyerLib.getInstance().trackEvent(ctx,eventName, null);
        }
    }

}
