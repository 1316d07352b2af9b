/*
 * Wraps a push payload as a string map and derives from its "type" value the notification title,
 * body, sound, whether to start an activity, the launch intents and a NewsItem. Each getter
 * dispatches on getType, which parses "type" case-insensitively and falls back to unknown. Values
 * are read through getValue, which turns absent keys into "". The map and the isNotOpenApp flag
 * are filled only in the constructors and are never changed afterwards.
 */
package ru.zenrenix.www.fcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.News.NewsItem;
import ru.zenrenix.www.media.SoundEvents;
import ru.zenrenix.www.ui.NewsAct;
import ru.zenrenix.www.utils.Utils;

class FCMMessage {
    private static final String CHANGE_TIME = "change_time";
    private static final String VERSION = "version";
    private static final String NEWS_ID = "news_id";

    private HashMap<String, String> data = null;
    private boolean isNotOpenApp = false;

    private FCMMessage(){
        data = new HashMap<>();
    }

    /**
     * Null or empty input leaves an empty map, so every getter then takes its unknown-type branch.
     */
    FCMMessage(Map<String, String> data){
        this();
        if (data != null && data.size() > 0) {
            this.data.putAll(data);
        }
    }

    /**
     * Only String extras are kept. Ints, booleans and nested bundles are silently dropped.
     */
    FCMMessage(Bundle data){
        this();
        if (data != null) {
            for (String key: data.keySet()) {
                if (data.get(key) instanceof String) {
                    this.data.put(key, (String) data.get(key));
                }
            }
        }
    }

    /**
     * isNotOpenApp is read only when building a driver_news intent, where it becomes the "special"
     * extra.
     */
    FCMMessage(Bundle data, boolean isNotOpenApp){
        this();
        this.isNotOpenApp = isNotOpenApp;
        if (data != null) {
            for (String key: data.keySet()) {
                if (data.get(key) instanceof String) {
                    this.data.put(key, (String) data.get(key));
                }
            }
        }
    }

    /**
     * For unknown types and driver_message, a missing or empty "header" falls back to the
     * localized new-message string. driver_order_message has no fallback and may return "".
     */
    String getTitle(Context context) {
        String title;
        switch (getType()) {
            case driver_news:
                title = context.getString(R.string.news);
                break;

            case driver_order_message:
                title = getValue("header");
                break;

            default:
                title = getValue("header");
                if (title.isEmpty()) {
                    title = context.getString(R.string.s_new_message);
                }
                break;
        }
        return title;
    }

    /**
     * Each type reads its body from a different key, so a driver_message with no "text" key yields
     * "" even if "body" is present.
     */
    String getNotificationBody() {
        String body;
        switch (getType()) {
            case driver_news:
                body = getValue("header");
                break;

            case driver_order_message:
                body = getValue("body");
                break;

            case driver_message:
                body = getValue("text");
                break;

            default:
                body = getValue("body");
                break;
        }
        return body;
    }

    /**
     * Only driver_news and driver_message play the internal-message sound. Order messages and
     * unknown types map to SoundEvents.None.
     */
    SoundEvents isSound() {
        SoundEvents ret;
        switch (getType()) {
            case driver_news:
                ret = SoundEvents.InternalMessage;
                break;

            case driver_message:
                ret = SoundEvents.InternalMessage;
                break;

            default:
                ret = SoundEvents.None;
                break;
        }
        return ret;
    }

    boolean isStartActivity() {
        boolean ret;
        switch (getType()) {
            case driver_news:
                ret = true;
                break;

            default:
                ret = false;
        }
        return ret;
    }

    /**
     * Returns null for every type except driver_news, so callers must cope with a notification
     * that has no tap action. FLAG_ONE_SHOT lets the PendingIntent be sent only once.
     */
    PendingIntent getPendingIntent(Context context, boolean isAllData) {
        PendingIntent ret;
        switch (getType()) {
            case driver_news:
                ret = PendingIntent.getActivity(
                            context,
                            0,
                            getIntent(context, isAllData),
                            PendingIntent.FLAG_ONE_SHOT);
                break;

            default:
                ret = null;
        }
        return ret;
    }

    Intent getIntent(Context context) {
        return getIntent(context, false);
    }

    /**
     * With isAllData the type is ignored: every non-null value is copied as a string extra onto
     * the app's launch intent. Otherwise, news opens NewsAct and all other types open the launch
     * intent without extras.
     */
    private Intent getIntent(Context context, boolean isAllData) {
        Intent ret;
        if (isAllData) {
            ret = getMainActIntent(context);

            Bundle bundle = new Bundle();
            for(String key: data.keySet()) {
                if (data.get(key) != null) {
                    bundle.putString(key, data.get(key));
                }
            }

            ret.putExtras(bundle);

        } else {
            switch (getType()) {
                case driver_news:
                    ret = new Intent(context, NewsAct.class);
                    ret.setAction(Intent.ACTION_MAIN);
                    // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                    // non-activity context such as a service. REORDER_TO_FRONT brings an existing
                    // NewsAct to the front instead of stacking a new one.
                    ret.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    ret.putExtra("header", getValue("header"));
                    ret.putExtra("body", getValue("body"));
                    ret.putExtra("special", isNotOpenApp);
                    break;

                default:
                    ret = getMainActIntent(context);
            }
        }

        return ret;
    }

    private Intent getMainActIntent(Context context) {
        return context.getPackageManager()
                .getLaunchIntentForPackage(
                        context.getApplicationContext()
                                .getPackageName());
    }

    /**
     * Only driver_news yields an object. A missing or unparsable news_id or version becomes -1
     * through the str2Int default, and the item is marked as not new.
     */
    Object getObject() {
        Object ret;
        switch (getType()) {
            case driver_news:
                NewsItem newsItem = new NewsItem();
                newsItem.id = Utils.str2Int(getValue(NEWS_ID), -1);
                newsItem.version = Utils.str2Int(getValue(VERSION), -1);
                newsItem.header = getValue("header");
                newsItem.body = getValue("body");
                newsItem.changeTimeSec = Utils.strIso2UnixTime(getValue(CHANGE_TIME));
                newsItem.isNew = false;
                ret = newsItem;
                break;

            default:
                ret = null;
        }
        return ret;
    }

    /**
     * The type is re-parsed from the map on every call; it is not cached.
     */
    private Type getType() {
        return Type.parse(getValue("type"));
    }

    private String getValue(String key) {
        String ret;
        if (data.containsKey(key)) {
            ret = data.get(key);
        } else {
            ret = "";
        }
        return ret;
    }

    private enum Type {
        unknown,
        driver_news,
        driver_message,
        driver_order_message,
        ;

        /**
         * Matching compares constant names ignoring case, so "DRIVER_NEWS" gives driver_news. An
         * empty string, null or unrecognized text gives unknown, because equalsIgnoreCase never
         * matches those.
         */
        static Type parse(String value) {
            Type[] types = values();
            for (Type type : types) {
                if (type.toString().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return unknown;
        }
    }
}
