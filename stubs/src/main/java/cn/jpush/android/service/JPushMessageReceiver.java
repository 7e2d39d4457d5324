// Stand-in for the JPush SDK (not served; native): hands push broadcasts (JPushInterface.ACTION_*/EXTRA_*) to the callbacks.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import java.util.Arrays;
import java.util.LinkedHashSet;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * Only these six actions are handled and any other intent is dropped. This class also has none
     * of JPush's other callbacks, such as the one for a dismissed notification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            onNotifyMessageArrived(context, notification(extras));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotifyMessageOpened(context, notification(extras));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            // Only title, message and extra are read. JPush's custom message also carries an ID
            // and a content type, which this class lacks.
            CustomMessage message = new CustomMessage();
            message.title = extras.getString(JPushInterface.EXTRA_TITLE);
            message.message = extras.getString(JPushInterface.EXTRA_MESSAGE);
            message.extra = extras.getString(JPushInterface.EXTRA_EXTRA);
            onMessage(context, message);
        } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            onRegister(context, extras.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
            onConnected(context, extras.getBoolean(JPushInterface.EXTRA_CONNECTION_CHANGE, false));
        } else if (JPushInterface.ACTION_RECEIVE_MESSAGE.equals(action)) {
            operatorResult(context, extras);
        }
    }

    private void operatorResult(Context context, Bundle extras) {
        String[] tags = extras.getStringArray(JPushInterface.EXTRA_TAGS);
        JPushMessage message = new JPushMessage(extras.getInt(JPushInterface.EXTRA_SEQUENCE),
                extras.getString(JPushInterface.EXTRA_ALIAS),
                tags == null ? null : new LinkedHashSet<>(Arrays.asList(tags)),
                extras.getInt(JPushInterface.EXTRA_ERROR_CODE));
        String operator = extras.getString(JPushInterface.EXTRA_OPERATOR);
        if (JPushInterface.OPERATOR_ALIAS.equals(operator)) {
            onAliasOperatorResult(context, message);
        } else if (JPushInterface.OPERATOR_TAGS.equals(operator)) {
            onTagOperatorResult(context, message);
        } else if (JPushInterface.OPERATOR_CHECK_TAG.equals(operator)) {
            onCheckTagOperatorResult(context, message);
        }
    }

    private static NotificationMessage notification(Bundle extras) {
        NotificationMessage message = new NotificationMessage();
        message.notificationId = extras.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        message.notificationTitle = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        message.notificationContent = extras.getString(JPushInterface.EXTRA_ALERT);
        message.notificationExtras = extras.getString(JPushInterface.EXTRA_EXTRA);
        return message;
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
