/*
 * Reports app activity to Flurry through two routes. Structured events are built here as a Map of
 * string attributes, wrapped in an Event of type ACTION aimed at Target.FLURRY, and pushed to the
 * AnalyticsClient singleton, which handles them from there; the error helpers and the generic
 * logEvent instead call FlurryAgent directly. A static flag, false until init runs, gates every
 * method, so calls made earlier are dropped without error. init also sets the Flurry user id from
 * Reg.accName and builds the agent, and setUserID can replace that id later.
 */
package com.mimero.crypviser.cvcore.analytics.helper;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.mimero.crypviser.cvcore.analytics.impl.AnalyticsClient;
import com.mimero.crypviser.cvcore.analytics.impl.Event;
import com.mimero.crypviser.model.Reg;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {

    /**
     * Static gate checked by every method; it is only ever set, to true, inside init.
     */
    private static boolean enableFlurry;

    /*
        init
     */
    public static void init(Context ctx)
    {
        // The flag is set before the check, so the block below always runs once init is called.
        enableFlurry = true;
        if (true == enableFlurry) {
            // The user id is taken from Reg.accName at the moment init runs; if that name is set
            // or changed afterwards, setUserID has to be called to update Flurry.
            FlurryAgent.setUserId(Reg.accName);

            // configure Flurry
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .build(ctx, "YOUR_FLURRY_API_KEY");

            // init Flurry
            FlurryAgent.setVersionName("2.1.0");
            // Location reporting is switched off after the agent is built, so Flurry receives no
            // device location; the version name just above is a literal and does not follow the
            // app's own version.
            FlurryAgent.setReportLocation(false);
        }
    }

    /**
     * Replaces the Flurry user id set in init; the call is dropped if init has not run.
     */
    public static void setUserID(String userID) {
        if (true == enableFlurry)  {
            FlurryAgent.setUserId(userID);
        }
    }

    /**
     * Forwards an error with a class name string straight to FlurryAgent, so it does not pass
     * through AnalyticsClient.
     */
    public static void logOnError(String errorID, String message, String errorClass) {
        if (true == enableFlurry) {
            FlurryAgent.onError(errorID, message, errorClass);
        }
    }

    /**
     * Overload that gives Flurry the Throwable itself instead of a class name.
     */
    public static void logOnError(String errorID, String message, Throwable throwable) {
        if (true == enableFlurry) {
            FlurryAgent.onError(errorID, message, throwable);
        }
    }

    /*
        Registration Attempt Event
     */
    public static void logRegistrationAttemptEvent(String userName) {
        if (true == enableFlurry) {
            // Flurry events identify the user by user_name, whereas the AppsFlyer versions send
            // mobile_Number; the map is created fresh on each call.
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("user_name", userName);

            // The Event bundles type ACTION, the event name, the FLURRY target and the attributes;
            // push hands it to AnalyticsClient, and nothing here checks whether it was delivered.
            Event event = new Event(Event.Type.ACTION, "registration_attempt", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
        Registration Result Event
     */
    public static void logRegistrationResultEvent(String userName, String registrationStep, String result, String reason) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("user_name", userName);
            // Only the Flurry registration result records the registration step; for example, step
            // "otp", result "fail" and reason "expired" yield four attributes under
            // registration_result.
            eventValue.put("registration_step", registrationStep);
            eventValue.put("result", result);
            eventValue.put("reason", reason);

            Event event = new Event(Event.Type.ACTION, "registration_result", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
        Login Attempt Event
     */
    public static void logLoginAttemptEvent(String userName) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("user_name", userName);

            Event event = new Event(Event.Type.ACTION, "login_attempt", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
        Login Result Event
     */
    public static void logLoginResultEvent(String userName, String result, String reason) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            // Login results have no step attribute, just user name, result and reason.
            eventValue.put("user_name", userName);
            eventValue.put("result", result);
            eventValue.put("reason", reason);

            Event event = new Event(Event.Type.ACTION, "login_result", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
    Lock Chat Event
 */
    public static void logLockChatEvent(String source) {
        if (true == enableFlurry) {

            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("source", source);

            Event event = new Event(Event.Type.ACTION, "lock_chat", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
    UnLock Chat Event
 */
    public static void logUnLockChatEvent(String source) {
        if (true == enableFlurry) {

            Map<String, String> eventValue = new HashMap<>();
            // un_lock_chat has no AppsFlyer counterpart, so unlocking a chat is visible only in
            // Flurry.
            eventValue.put("source", source);

            Event event = new Event(Event.Type.ACTION, "un_lock_chat", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
    Hide Chat Event
 */
    public static void logHideChatEvent(String source) {
        if (true == enableFlurry) {

            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("source", source);

            Event event = new Event(Event.Type.ACTION, "hide_chat", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
   Un hide Chat Event
 */
    public static void logUnHideChatEvent(String source) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("source", source);

            Event event = new Event(Event.Type.ACTION, "un_hide_chat", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
    Voice call initiated Event
 */
    public static void logVoiceCallInitiatedEvent(String destinationContact, String source) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            // Call start events record both the contact and the place the call was started from.
            eventValue.put("destination_contact", destinationContact);
            eventValue.put("source", source);

            Event event = new Event(Event.Type.ACTION, "voice_call_initiated", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);

        }
    }

    /*
    Voice call result Event
 */
    public static void logVoiceCallResultEvent(String destinationContact, String result, String reason) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            // Voice call results are keyed on the called contact rather than the user name; a null
            // reason is stored as a null map value.
            eventValue.put("destination_contact", destinationContact);
            eventValue.put("result", result);
            eventValue.put("reason", reason);

            Event event = new Event(Event.Type.ACTION, "voice_call_result", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
   Video call initiated Event
*/
    public static void logVideoCallInitiatedEvent(String destinationContact, String source) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            // This video call start event includes destination_contact, which
            // AppsFlyerHelper.logVideoCallInitiatedEvent does not send.
            eventValue.put("destination_contact", destinationContact);
            eventValue.put("source", source);

            Event event = new Event(Event.Type.ACTION, "video_call_initiated", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
   Video call result Event
*/
    public static void logVideoCallResultEvent(String destinationContact, String result, String reason) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            // video_call_result mirrors voice_call_result key for key, so the two are told apart
            // by event name only.
            eventValue.put("destination_contact", destinationContact);
            eventValue.put("result", result);
            eventValue.put("reason", reason);

            Event event = new Event(Event.Type.ACTION, "video_call_result", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
   Text chat initiated Event
  */
    public static void logTextChatInitiatedEvent(String source) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("source", source);

            Event event = new Event(Event.Type.ACTION, "text_chat_initiated", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
   Send media Event
*/
    public static void logSendMediaEvent(String type, String source) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            // Media events carry type and source; the audio, voice, location and contact events
            // below carry type alone.
            eventValue.put("type", type);
            eventValue.put("source", source);

            Event event = new Event(Event.Type.ACTION, "send_media", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);

        }
    }


    /*
  Send Audio Event
*/
    public static void logSendAudioEvent(String type) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("type", type);

            Event event = new Event(Event.Type.ACTION, "send_audio", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
  Send Voice note Event
*/
    public static void logSendVoiceEvent(String type) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("type", type);

            Event event = new Event(Event.Type.ACTION, "send_voice", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }


    /*
  Send Location Event
*/
    public static void logSendLocationEvent(String type) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("type", type);

            Event event = new Event(Event.Type.ACTION, "send_location", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);

        }
    }


    /*
  Send Contact Event
*/
    public static void logSendContactEvent(String type) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("type", type);

            Event event = new Event(Event.Type.ACTION, "send_contact", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);

        }
    }

    /*
  Send Bomb Event
*/
    public static void logSendBombEvent(String type, String duration) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("type", type);
            // duration travels as the caller's string, unparsed and without a unit.
            eventValue.put("duration", duration);

            Event event = new Event(Event.Type.ACTION, "send_bomb", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);

        }
    }

    /*
  Bomb Deleted Event
*/
    public static void logBombDeletedEvent(String result) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("result", result);

            Event event = new Event(Event.Type.ACTION, "bomb_deleted", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);

        }
    }

    /*
  Peer to Peer Key Validation Event
*/
    public static void logPeerToPeerKeyValidationEvent(String result) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            // Key validation reports one result string under the same result key that the result
            // events use.
            eventValue.put("result", result);

            Event event = new Event(Event.Type.ACTION, "p_to_p_key_validation", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);

        }
    }

    /*
  Add contact Event
*/
    public static void logAddContactEvent() {
        if (true == enableFlurry) {
            // add_contact goes out with an empty, non-null attribute map.
            HashMap<String, String> eventValue = new HashMap<>();
            Event event = new Event(Event.Type.ACTION, "add_contact", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);

        }
    }


    /*
 Invite chat Event
*/
    public static void logInviteChatEvent(String destinationContact) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            // invite_chat records the invited contact; the accept event below uses the same key
            // under invite_chat_accepted, so an invite and its acceptance both carry the contact.
            eventValue.put("destination_contact", destinationContact);

            Event event = new Event(Event.Type.ACTION, "invite_chat", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
Invite chat Accept Event
*/
    public static void logInviteChatAcceptEvent(String destinationContact) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("destination_contact", destinationContact);

            Event event = new Event(Event.Type.ACTION, "invite_chat_accepted", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
  Generic Event Model
*/

    public static void logEvent(String eventName) {
        if (true == enableFlurry) {
            // Sends a bare event name straight to FlurryAgent, with no attributes and without
            // going through AnalyticsClient; this is the path AnalyticsHelper.logEvent takes.
            FlurryAgent.logEvent(eventName);
        }
    }


    /*
CAPTCHA Load Error Event
*/
    public static void logCAPTCHALoadErrorEvent(String userName, String captchaErrorCode,String captchaErrorMessage) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            // CAPTCHA load failures keep the error code and message exactly as received, both as
            // strings, next to the user name.
            eventValue.put("user_name", userName);
            eventValue.put("captcha_error_code", captchaErrorCode);
            eventValue.put("captcha_error_message", captchaErrorMessage);


            Event event = new Event(Event.Type.ACTION, "captcha_load_error", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }

    /*
CAPTCHA Validation Error Event
*/

    public static void logCAPTCHAValidationErrorEvent(String userName, String captchaErrorCode,String captchaErrorMessage) {
        if (true == enableFlurry) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("user_name", userName);
            eventValue.put("captcha_error_code", captchaErrorCode);
            eventValue.put("captcha_error_message", captchaErrorMessage);

            // Validation errors send the same three keys as load errors; only the event name
            // captcha_validation_error sets them apart.
            Event event = new Event(Event.Type.ACTION, "captcha_validation_error", Event.Target.FLURRY, eventValue);
            AnalyticsClient.getInstance().push(event);
        }
    }
}
