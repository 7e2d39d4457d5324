// Stand-in for the JPush SDK (not served; native): calls are accepted and recorded, no push service is reached.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    // 推送广播的动作和附加键(与 JPushReceiver 读取的一致)
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    // 别名/标签操作(带 sequence)的结果以本应用内广播交给 JPushMessageReceiver
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATOR = "cn.jpush.android.OPERATOR";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    public static final String EXTRA_TAGS = "cn.jpush.android.TAGS";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    public static final String OPERATOR_ALIAS = "alias";
    public static final String OPERATOR_TAGS = "tags";
    public static final String OPERATOR_CHECK_TAG = "check_tag";

    // 记下的别名和标签
    private static String sAlias;
    /**
     * The alias and tags are kept only in this process's memory and are lost on restart, whereas
     * JPush keeps them bound on its server.
     */
    private static final Set<String> sTags = new LinkedHashSet<>();

    /**
     * Nothing starts here, unlike JPush, which connects and registers the device; this class
     * itself sends no registration or push broadcasts.
     */
    public static void init(Context context) {
    }

    public static void initCrashHandler(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    /** 旧接口：记下标签，回调在主线程报成功(0) */
    public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
        final Set<String> current = replaceTags(tags);
        final String alias = alias();
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, current);
            }
        });
    }

    /** 旧接口：记下别名，回调在主线程报成功(0) */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            sAlias = alias;
        }
        final Set<String> current = tags();
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, current);
            }
        });
    }

    public static void setAlias(Context context, int sequence, String alias) {
        synchronized (JPushInterface.class) {
            sAlias = alias;
        }
        report(context, OPERATOR_ALIAS, sequence, alias, null);
    }

    public static void deleteAlias(Context context, int sequence) {
        synchronized (JPushInterface.class) {
            sAlias = null;
        }
        report(context, OPERATOR_ALIAS, sequence, null, null);
    }

    public static void getAlias(Context context, int sequence) {
        report(context, OPERATOR_ALIAS, sequence, alias(), null);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        report(context, OPERATOR_TAGS, sequence, null, replaceTags(tags));
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        synchronized (JPushInterface.class) {
            if (tags != null) sTags.addAll(tags);
        }
        report(context, OPERATOR_TAGS, sequence, null, tags);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        synchronized (JPushInterface.class) {
            if (tags != null) sTags.removeAll(tags);
        }
        report(context, OPERATOR_TAGS, sequence, null, tags);
    }

    public static void cleanTags(Context context, int sequence) {
        report(context, OPERATOR_TAGS, sequence, null, replaceTags(null));
    }

    public static void getAllTags(Context context, int sequence) {
        report(context, OPERATOR_TAGS, sequence, null, tags());
    }

    /**
     * No binding is checked. The tag comes back in tags with error code 0, whatever was recorded,
     * while JPush asks its server whether the tag is bound.
     */
    public static void checkTagBindState(Context context, int sequence, String tag) {
        Set<String> checked = new LinkedHashSet<>();
        checked.add(tag);
        report(context, OPERATOR_CHECK_TAG, sequence, null, checked);
    }

    private static synchronized String alias() {
        return sAlias;
    }

    private static synchronized Set<String> tags() {
        return new LinkedHashSet<>(sTags);
    }

    private static synchronized Set<String> replaceTags(Set<String> tags) {
        sTags.clear();
        if (tags != null) sTags.addAll(tags);
        return new LinkedHashSet<>(sTags);
    }

    /** 操作总是成功(错误码 0)，结果发给本应用登记了 ACTION_RECEIVE_MESSAGE 的接收者 */
    private static void report(Context context, String operator, int sequence, String alias, Set<String> tags) {
        if (context == null) return;
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_OPERATOR, operator);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_ALIAS, alias);
        if (tags != null) {
            intent.putExtra(EXTRA_TAGS, tags.toArray(new String[0]));
        }
        intent.putExtra(EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(intent);
    }
}
