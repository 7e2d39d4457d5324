/*
 * Registers this device's JPush tag and alias along two paths. setTag and setAlias call
 * JPushInterface directly. Each stores its value in a static field and passes the result to one of
 * two shared callbacks. A callback logs success. On failure, while ExampleUtil.isConnected reports
 * a connection, it posts a delayed retry of the stored value on the static handler. The _new
 * methods instead build a TagAliasOperatorHelper.TagAliasBean with an action code and a freshly
 * incremented shared sequence number, then pass it to that helper. init must run before setTag or
 * setAlias, because both the calls and the callbacks read the static context.
 */
package com.sylalix.sbs.electrombile.utils.jpush;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 极光推送工具类
 */
public class JpushUtil {
    private static final String TAG = "JPush";
    /**
     * tag属性通常由应用程序内部的用户属性转换而来，比如用户所在地，用户的头像、签名，用户感兴趣的频道等。
     */
    private static String pushTag = "";
    /**alias
     * 极光推送alias属性可以用来标注用户，通常用于单播、系统管理后台对用户发送以单个用户为目标的推送。
     */
    private static String pushAlias = "";

    /**
     * Code 0 only logs. Code 6002 and every other code schedule setTag(pushTag) again after 60 000
     * ms when connected. Each retry reuses this same callback, so a call that keeps failing
     * reschedules itself once a minute. The retry reads pushTag only when it runs, so a newer
     * setTag value set in the meantime is the one retried.
     */
    private static final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success-----" + "tag="+pushTag;
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);

                    if (ExampleUtil.isConnected(context)) {
                        // 延迟60秒来调用 Handler 让 runnable 执行
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setTag(pushTag);
                            }
                        }, 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    if (ExampleUtil.isConnected(context)) {
                        // 延迟60秒来调用 Handler 让 runnable 执行
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setTag(pushTag);
                            }
                        }, 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }

                    logs = "Failed with errorCode = " + code + alias;
                    Log.e(TAG, logs);

            }
        }
    };
    /**
     * Codes 6001 to 6003 retry setAlias(pushAlias) after 10 000 ms. Any other nonzero code retries
     * after 60 000 ms and logs an error. As with the tag callback, retries reuse this callback and
     * read pushAlias only when they run.
     */
    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success-----" + "Alias="+alias;
                    Log.i(TAG, logs);
                    break;

                case 6001:
                case 6002:
                case 6003:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);

                    if (ExampleUtil.isConnected(context)) {
                        // 延迟10秒来调用 Handler 让 runnable 执行
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setAlias(pushAlias);
                            }
                        }, 1000 * 10);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    if (ExampleUtil.isConnected(context)) {
                        // 延迟60秒来调用 Handler 让 runnable 执行
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setAlias(pushAlias);
                            }
                        }, 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }

                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);

            }
        }
    };
    static Context context;
    /**
     * Created during class initialization, so retries are posted to the looper of the thread that
     * first loads this class, and that thread must have a looper.
     */
    static Handler handler = new Handler();


    public static void init(final Context ctx) {
        context = ctx;
    }

    /**
     * A null or empty tag is not added, so JPush receives an empty set. Otherwise the set holds
     * exactly this one string, commas included, unlike checkTag, which splits.
     */
    public static void setTag(String tag) {
        pushTag = tag;
        Set<String> tagSet = new LinkedHashSet<String>();
        if(!TextUtils.isEmpty(tag)){
            tagSet.add(tag);
        }
        JPushInterface.setTags(context, tagSet, mTagsCallback);
    }

    /**
     * 设置别名
     */
    public static void setAlias(String alias) {
        pushAlias = alias;
        JPushInterface.setAlias(context, alias, mAliasCallback);
    }

    /**
     * Values stored in TagAliasBean.action; the _new methods here use only ACTION_SET and
     * ACTION_DELETE.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_CLEAN = 4;
    public static final int ACTION_GET = 5;
    public static final int ACTION_CHECK = 6;

    public static final int DELAY_SEND_ACTION = 1;

    public static void delectTag_new(Context context, String tag) {
        // checkTag may return null, and that null is stored in the bean as is.
        Set<String> checkTag = checkTag(tag);
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = ACTION_DELETE;
        // The shared counter is bumped before it is read, so sequential calls across all four _new
        // methods each pass a value one higher than the call before.
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.tags = checkTag;
        tagAliasBean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(context, TagAliasOperatorHelper.sequence, tagAliasBean);
    }


    public static void setTag_new(Context context, String tag) {
        Set<String> checkTag = checkTag(tag);
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = ACTION_SET;
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.tags = checkTag;
        tagAliasBean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(context, TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    /**
     * 设置别名
     */
    public static void setAlias_new(Context context, String alias) {
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = ACTION_SET;
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.alias = alias;
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(context, TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    /**
     * 删除别名
     */
    public static void delectAlias_new(Context context,String alias) {
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = ACTION_DELETE;
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.alias = alias;
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(context, TagAliasOperatorHelper.sequence, tagAliasBean);
    }


    /**
     * Splits on commas, keeping first-seen order and dropping duplicates, so "a,b,a" with valid
     * pieces yields [a, b]. Returns null for a null or empty string, for any piece
     * ExampleUtil.isValidTagAndAlias rejects, and when the split leaves nothing, as with "," whose
     * trailing empty pieces are all dropped.
     */
    private static Set<String> checkTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            String[] sArray = tag.split(",");
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                    return null;
                }
                tagSet.add(sTagItme);
            }
            if (tagSet.isEmpty()) {
                return null;
            }

            return tagSet;
        }
        return null;
    }
}
