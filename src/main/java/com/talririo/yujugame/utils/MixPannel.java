/*
 * Sends gameplay analytics events to Mixpanel through static helpers. Each helper first calls
 * init, which fetches the MixpanelAPI instance for the project token into the shared static field.
 * It then builds a JSONObject of event properties, always including OS set to Android, and tracks
 * it under a fixed event name. If a property cannot be put, the stack trace is printed and that
 * event is not tracked.
 */
package com.talririo.yujugame.utils;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPannel {
    static MixpanelAPI mixpanel = null;

    /**
     * Called at the start of every helper so that mixpanel is set before track, even if init was
     * never called directly.
     */
    public static void init(Context mContext) {
        String projectToken = "YOUR_MIXPANEL_TOKEN";
        mixpanel = MixpanelAPI.getInstance(mContext, projectToken);
    }

    /**
     * Reports app launch with the player's total score and highest level.
     */
    public static void sendEventOpenApp(Context mContext, int totalScore, int levelMax) {
        init(mContext);
        JSONObject props = new JSONObject();

        try {

            props.put("totalScore", totalScore);
            props.put("levelMax", levelMax);
            props.put("OS", "Android");

            mixpanel.track("open_app", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void playScreen(Context mContext, int level) {
        init(mContext);
        JSONObject props = new JSONObject();

        try {

            props.put("level", level);
            props.put("OS", "Android");

            mixpanel.track("play_screen", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void scoreScreen(Context mContext) {
        init(mContext);
        JSONObject props = new JSONObject();

        try {

            props.put("OS", "Android");

            mixpanel.track("score_screen", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void levelStart(Context mContext, int nivel, String tema) {
        init(mContext);
        JSONObject props = new JSONObject();

        try {
            props.put("level", nivel);
            props.put("tema", tema);
            props.put("OS", "Android");

            mixpanel.track("level_start", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one found word with its level, tema and a seconds count.
     */
    public static void wordFound(Context mContext, int level, String word, String tema, int segundos) {
        init(mContext);
        JSONObject props = new JSONObject();

        try {
            props.put("level", level);
            props.put("tema", tema);
            props.put("word", word);
            props.put("seconds", segundos);
            props.put("OS", "Android");

            mixpanel.track("word_found", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void levelEnd(Context mContext, int level, String tema, int seconds, int score, int word,
                                boolean success) {
        init(mContext);

        // A failed level reports 0 seconds and 0 score whatever was passed in; word and success
        // are sent unchanged.
        if (!success) {
            seconds = 0;
            score = 0;
        }

        JSONObject props = new JSONObject();
        try {

            props.put("level", level);
            props.put("tema", tema);
            props.put("word", word);
            props.put("seconds", seconds);
            props.put("score", score);
            props.put("success", success);
            props.put("OS", "Android");

            mixpanel.track("level_end", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
