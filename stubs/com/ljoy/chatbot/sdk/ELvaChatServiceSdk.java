/*
 * Stand-in for the AIHelp customer-support SDK, which is not published for any build here. It
 * keeps the name, language and player identity it is given, and logs each support screen it
 * would open, with them and the custom data.
 */
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * init calls the initialization callback at once, on the calling thread, and only if one was set,
 * so setOnInitializedCallback must come first. FAQ screens log the stored player fields, while
 * conversation and operation screens log the ids passed in. No screen is shown, and unset fields
 * log as empty strings.
 */
public class ELvaChatServiceSdk {
    static final String TAG = "ELvaChatServiceSdk";

    public interface OnInitializationCallback {
        void onInitialized();
    }

    private static OnInitializationCallback initCallback;
    private static String name = "";
    private static String language = "";
    private static String userName = "";
    private static String userId = "";
    private static String serverId = "";

    public static void setOnInitializedCallback(OnInitializationCallback callback) {
        initCallback = callback;
    }

    public static void init(Activity activity, String appId, String appKey, String domain) {
        Log.i(TAG, "init " + appId + " at " + domain);
        if (initCallback != null) {
            initCallback.onInitialized();
        }
    }

    public static void setName(String gameName) { name = gameName; }
    public static void setSDKLanguage(String sdkLanguage) { language = sdkLanguage; }
    public static void setUserName(String playerName) { userName = playerName; }
    public static void setUserId(String playerId) { userId = playerId; }
    public static void setServerId(String playerServerId) { serverId = playerServerId; }

    public static void showFAQs() { open("FAQs", userName, userId, serverId, null); }

    public static void showFAQs(Map<String, Object> config) { open("FAQs", userName, userId, serverId, config); }

    public static void showSingleFAQ(String faqId) { open("FAQ " + faqId, userName, userId, serverId, null); }

    public static void showSingleFAQ(String faqId, Map<String, Object> config) {
        open("FAQ " + faqId, userName, userId, serverId, config);
    }

    public static void showConversation(String playerUid, String playerServerId) {
        open("conversation", userName, playerUid, playerServerId, null);
    }

    public static void showConversation(String playerUid, String playerServerId, Map<String, Object> config) {
        open("conversation", userName, playerUid, playerServerId, config);
    }

    public static void showElvaOP(String playerName, String playerUid, String playerServerId, String showType) {
        open("operation " + showType, playerName, playerUid, playerServerId, null);
    }

    public static void showElvaOP(String playerName, String playerUid, String playerServerId, String showType,
                                  Map<String, Object> config) {
        open("operation " + showType, playerName, playerUid, playerServerId, config);
    }

    private static void open(String screen, String playerName, String playerUid, String playerServerId, Map<String, Object> config) {
        Log.i(TAG, "open " + screen + " of " + name + " in " + language + " for " + playerName
                + " (" + playerUid + ", server " + playerServerId + ")" + (config == null ? "" : " with " + config));
    }
}
