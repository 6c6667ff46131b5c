/*
 * Holds one analytics event: its type, name, routing target and a map of string parameters. An
 * event is built from direct values or from a JSON object with the keys type, name, target and
 * data. toJSON writes back only the data map. The nested enums convert to and from lowercase
 * strings and turn anything they do not recognise into UNKNOWN.
 */
package com.mimero.crypviser.cvcore.analytics.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    private String name;
    private Map<String, String> data;
    private Type type;
    private Target target;

    public Event(Type type, String name, Target target, Map<String, String> data) {
        this.type = type;
        this.name = name;
        this.target = target;
        // The map passed in is kept rather than copied, so later addData calls also change the
        // caller's map. A null map is replaced by an empty one so that addData always has a map to
        // write into.
        this.data = data != null ? data : new HashMap<>();
    }

    public Event(JSONObject json) throws JSONException {

        // optString gives "" when "type" is missing, which becomes UNKNOWN. A missing name, target
        // or data object makes getString or getJSONObject throw JSONException.
        type = Type.fromString(json.optString("type"));
        name = json.getString("name");
        target = Target.fromString(json.getString("target"));

        JSONObject jsonObjectData = json.getJSONObject("data");

        data = new HashMap<>();

        Iterator<String> iterator = jsonObjectData.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            data.put(key, jsonObjectData.getString(key));
        }
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Target getTarget() {
        return target;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Only the parameters are written, so toJSON followed by the JSON constructor does not
     * round-trip. Example: data {"network_type":"wifi"} gives {"network_type":"wifi"}. Any
     * throwable makes this method return null.
     */
    public JSONObject toJSON() {
        try {
            JSONObject json = new JSONObject();

            for (Map.Entry<String, String> entry :
                    data.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }

            return json;

        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * Incoming entries overwrite existing keys that have the same name.
     */
    public void addData(Map<String, String> data) {
        this.data.putAll(data);
    }

    public enum Type {
        ACTION,
        UNKNOWN;

        @Override
        public String toString() {
            String result = "unknown";

            switch (this) {
                case ACTION:
                    result = "action";
                    break;
                case UNKNOWN:
                default:
                    result = "unknown";
            }

            return result;
        }

        /**
         * Matching is case-sensitive, so "Action" gives UNKNOWN. A null value throws
         * NullPointerException in the switch; the JSON constructor avoids this because optString
         * never returns null.
         */
        public static Type fromString(String value) {
            Type result = UNKNOWN;

            switch (value) {
                case "action":
                    result = ACTION;
                    break;
            }

            return result;
        }
    }

    public enum Target {
        FLURRY,
        UNKNOWN;

        /**
         * Matching is exact and case-sensitive; any string other than "flurry" gives UNKNOWN.
         */
        public static Target fromString(String decryptBase64Str) {

            Target target = UNKNOWN;

            switch (decryptBase64Str) {
                case "flurry":
                    target = FLURRY;
                    break;
            }

            return target;
        }

        @Override
        public String toString() {
            String result = "unknown";

            switch (this) {
                case FLURRY:
                    result = "flurry";
                    break;
                // UNKNOWN falls through and keeps "unknown" as its text.
                case UNKNOWN:
                default:
            }

            return result;
        }
    }
}
