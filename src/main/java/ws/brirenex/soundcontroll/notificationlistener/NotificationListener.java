/*
 * Listens for posted notifications and plays a per-app or default tone for them on the music
 * stream. onNotificationPosted drops quick repeats from the same package, builds a
 * NotificationInformation and picks a URI. playSound then saves and changes the volumes, schedules
 * their restore on the handler, and starts a MediaPlayer. The saved mode and volumes and the
 * pending-restore counter are shared by all calls, and onCreate must have run so the handler
 * exists.
 */
package ws.brirenex.soundcontroll.notificationlistener;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import ws.brirenex.soundcontroll.R;
import ws.brirenex.soundcontroll.utils.DatabaseHelper;
import ws.brirenex.soundcontroll.utils.PreferencesHelper;

public class NotificationListener extends NotificationListenerService {

    /**
     * Notifications from this package use the stored default ringtone instead of a per-app tone.
     */
    private static final String DIALER_PACKAGE = "com.google.android.dialer";

    private Handler handler;
    private int mAudioMode, mMusicVolume, mNotificationVolume;
    private String latestPackage;
    private long latestPackageTime;
    /**
     * Number of playSound calls whose restore has not run yet. While it is above zero, the saved
     * fields hold the values from before the first of those calls.
     */
    private int mPendingRestores;

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the looper of the thread running onCreate; playSound posts to it, so nothing
        // may play before onCreate.
        handler = new Handler();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {

        if (checkLatestPackage(statusBarNotification)) {

            NotificationInformation information = getInformation(statusBarNotification);

            // Only notifications that can be cleared and are not ongoing make a sound. Dialer
            // posts use the stored default ringtone if there is one. For other apps, with the
            // default-sound preference off, only the app's own tone plays; with it on, the app's
            // tone wins and the stored default notification tone fills in.
            if (information.isClearAble() && !information.isOngoing()) {
                if (statusBarNotification.getPackageName().equals(DIALER_PACKAGE)) {
                    if (!information.getDefaultUriRingtone().equals("")) {
                        playSound(Uri.parse(information.getDefaultUriRingtone()));
                    }
                } else if (!isDefaultNotificationEnabled()) {
                    if (!TextUtils.isEmpty(information.getUriTone())) {
                        playSound(Uri.parse(information.getUriTone()));
                    }
                } else if (!TextUtils.isEmpty(information.getUriTone())) {
                    playSound(Uri.parse(information.getUriTone()));
                } else {
                    playSound(Uri.parse(information.getDefaultUriNotification()));
                }
            }
        }
    }

    @VisibleForTesting
    boolean isDefaultNotificationEnabled() {
        // Reads the key that the settings checkbox is stored under, and gives false when it was
        // never set.
        return PreferencesHelper.readBoolean(this, getString(R.string.preference_default_sound_key),
                false);
    }

    @NonNull
    @VisibleForTesting
    NotificationInformation getInformation(@NonNull StatusBarNotification statusBarNotification) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        return new NotificationInformation(databaseHelper, statusBarNotification);
    }

    // Ignores a notification from the same package posted within 1.5 seconds of the previous one
    @VisibleForTesting
    boolean checkLatestPackage(StatusBarNotification statusBarNotification) {
        // Example: package A at 1000 ms passes. A again at 2000 ms is dropped, since 2000 is not
        // above 2500. The stored time then moves to 2000, so a third A at 3000 is dropped as well,
        // and a steady burst stays silent. Any other package in between resets the comparison.
        boolean isPackageImportant = true;
        if (latestPackage == null) {
            latestPackage = statusBarNotification.getPackageName();
            latestPackageTime = System.currentTimeMillis();
        } else {
            if (latestPackage.equals(statusBarNotification.getPackageName())) {
                if (System.currentTimeMillis() > latestPackageTime + 1500) {
                    isPackageImportant = true;
                } else {
                    isPackageImportant = false;
                }
            }
            latestPackage = statusBarNotification.getPackageName();
            latestPackageTime = System.currentTimeMillis();
        }
        return isPackageImportant;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {

    }

    @VisibleForTesting
    void playSound(Uri uriTone) {
        // Volumes are saved and changed before the restore is queued. The restore delay is the
        // length of the system default notification sound, not of uriTone.
        AudioManager audioManager = setupAudioManager();
        setupHandlerToRestoreAudioManagerState(audioManager);
        startMediaPlayer(uriTone);
    }

    private AudioManager setupAudioManager() {
        final AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);

        // While a restore is pending the volumes are already changed; saving them again would
        // make every restore write back the muted values.
        if (mPendingRestores++ > 0) {
            return audioManager;
        }
        mAudioMode = audioManager.getMode();
        mMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mNotificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        // Scaled from the current notification volume, so it must be read before that stream is
        // muted below.
        final int newMusicVolume = calculateMusicVolume(audioManager);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newMusicVolume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        return audioManager;
    }

    @VisibleForTesting
    int calculateMusicVolume(AudioManager audioManager) {
        int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int notificationMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        // Example: notification volume 5 of 7 gives 500 / 7 = 71 percent by integer division. With
        // a music maximum of 15, the result is 15 * 71 / 100 = 10.
        int notificationVolumeInPercent = (notificationVolume * 100 / notificationMaxVolume);

        int musicMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        return (musicMaxVolume * notificationVolumeInPercent / 100);
    }

    private void setupHandlerToRestoreAudioManagerState(final AudioManager audioManager) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the last pending restore writes the saved values back.
                if (--mPendingRestores > 0) {
                    return;
                }
                // Puts back the notification volume, then the music volume, then the mode, all
                // saved by the first call of the burst.
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mNotificationVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMusicVolume, 0);
                audioManager.setMode(mAudioMode);
            }
        }, getDurationOfPhoneNotificationSound());
    }

    private int getDurationOfPhoneNotificationSound() {
        Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The player is created and released only to read the duration in milliseconds. It is
        // null when there is no default sound or it cannot be opened; then nothing is waited for.
        MediaPlayer mp = MediaPlayer.create(this, notificationUri);
        if (mp == null) {
            return 0;
        }
        int notificationDuration = mp.getDuration();
        mp.release();
        return notificationDuration;
    }

    private void startMediaPlayer(final Uri uriTone) {

        // A stored tone of "silent" plays nothing, but playSound has still changed the volumes and
        // will restore them.
        if (!uriTone.toString().equals("silent")) {
            final MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(getApplicationContext(), uriTone);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // The player is released on completion; on any exception the trace is printed, the
                // player released and nothing plays.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                });
            } catch (Exception exe) {
                exe.printStackTrace();
                mediaPlayer.release();
            }
        }
    }
}
