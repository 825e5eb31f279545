/*
 * Takes a snapshot of one posted notification when it is built: its clearable and ongoing flags,
 * plus three tone URIs read from DatabaseHelper. These are the tone stored for the posting package
 * and the two default tones. NotificationListener builds one per notification and reads it through
 * the getters, which never query again.
 */
package ws.brirenex.soundcontroll.notificationlistener;

import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;

import ws.brirenex.soundcontroll.utils.DatabaseHelper;

public class NotificationInformation {

    private static final String DEFAULT_NOTIFICATION_PACKAGE = "default_0";
    private static final String DEFAULT_RINGTONE_PACKAGE = "default_1";

    private boolean mIsClearAble;
    private boolean mIsOngoing;

    private String mDefaultUriRingtone;
    private String mDefaultUriNotification;
    private String mUriTone;

    /**
     * Each getToneUri call is a separate query, and a package with no stored row gives an empty
     * string rather than null.
     */
    NotificationInformation(@NonNull DatabaseHelper databaseHelper,
                            @NonNull StatusBarNotification notification) {
        mIsClearAble = notification.isClearable();
        mIsOngoing = notification.isOngoing();
        mDefaultUriRingtone = databaseHelper.getToneUri(DEFAULT_RINGTONE_PACKAGE);
        mDefaultUriNotification = databaseHelper.getToneUri(DEFAULT_NOTIFICATION_PACKAGE);
        mUriTone = databaseHelper.getToneUri(notification.getPackageName());
    }

    public boolean isClearAble() {
        return mIsClearAble;
    }

    public boolean isOngoing() {
        return mIsOngoing;
    }

    public String getDefaultUriRingtone() {
        return mDefaultUriRingtone;
    }

    public String getDefaultUriNotification() {
        return mDefaultUriNotification;
    }

    public String getUriTone() {
        return mUriTone;
    }
}
