/*
 * Tests NotificationListener after creating it as the system would, from its manifest entry. Each
 * test posts fake notifications and checks through ShadowMediaPlayer and AudioManager which stored
 * sound plays. It also checks that volumes and audio mode change while the sound plays and come
 * back after the length of the system notification sound. Repeats, ongoing events, "silent" tones
 * and apps without a sound must play nothing, unless the default-sound preference supplies one.
 */
package ws.brirenex.soundcontroll.notificationlistener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ws.brirenex.soundcontroll.TestHelpers.sound;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ws.brirenex.soundcontroll.R;
import ws.brirenex.soundcontroll.utils.DatabaseHelper;
import ws.brirenex.soundcontroll.utils.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);
    private final AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
    /**
     * Every MediaPlayer the listener creates, in creation order, filled through the shadow's
     * create listener.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private NotificationListener listener;

    @Before
    public void createFromManifest() {
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
        // The manifest must declare the service for the listener interface and guard it with the
        // bind permission.
        assertEquals(NotificationListener.class.getName(), services.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, services.get(0).serviceInfo.permission);

        // The system's own notification sound, whose length is how long the volumes stay changed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(800, 0));
        // Registered before the service starts, so that no player is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        listener = Robolectric.setupService(NotificationListener.class);
    }

    @Test
    public void playsStoredSoundOnMusicStreamAndRestoresVolumes() {
        String tone = sound("chime.ogg");
        db.addPackage("Chat", "com.example.chat", tone);
        // Starting values of notification 5, music 3 and ringtone mode; assertRestored expects
        // exactly these again.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        audio.setMode(AudioManager.MODE_RINGTONE);

        // While the stored tone plays, music is raised to 10, the notification stream is muted to
        // 0 and the mode is set to normal.
        listener.onNotificationPosted(post("com.example.chat", 0));
        assertPlaying(tone);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        // Another app's notification while the restore is pending keeps the first saved volumes.
        db.addPackage("Mail", "com.example.mail", tone);
        listener.onNotificationPosted(post("com.example.mail", 0));
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Waiting 800 ms, the length registered for the system sound, runs the pending restore.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertRestored();

        // Without a system notification sound to measure, the volumes are restored at once.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new IOException("none"));
        listener.onNotificationPosted(post("com.example.chat", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertRestored();
    }

    private void assertRestored() {
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
    }

    @Test
    public void repeatedSilentAndOngoingNotificationsPlayNothing() {
        db.addPackage("Chat", "com.example.chat", sound("chime.ogg"));
        // "silent" is stored as the tone string itself, as the add screen stores it.
        db.addPackage("Quiet", "com.example.quiet", "silent");
        // A first post from chat plays; clearing the list means only the next three posts count.
        listener.onNotificationPosted(post("com.example.chat", 0));
        players.clear();

        listener.onNotificationPosted(post("com.example.chat", 0));
        listener.onNotificationPosted(post("com.example.quiet", 0));
        listener.onNotificationPosted(post("com.example.chat", Notification.FLAG_ONGOING_EVENT));
        // Only "silent" got as far as reading the system sound's length; it plays nothing.
        assertEquals(1, players.size());
        // That one player reached END, so it was released without ever being started.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void defaultSoundsForAppsWithoutOneAndForTheDialer() {
        String notification = sound("ding.ogg");
        String ringtone = sound("ring.ogg");
        // default_0 holds the notification default and default_1 the ringtone default.
        db.addPackage("default", "default_0", notification);
        db.addPackage("default", "default_1", ringtone);

        // With the preference still off, an app with no stored sound plays nothing.
        listener.onNotificationPosted(post("com.example.other", 0));
        assertEquals(0, players.size());

        PreferencesHelper.saveBoolean(app, app.getString(R.string.preference_default_sound_key), true);
        listener.onNotificationPosted(post("com.example.another", 0));
        assertPlaying(notification);

        // The dialer package gets default_1, the ringtone default, rather than default_0.
        listener.onNotificationPosted(post("com.google.android.dialer", 0));
        assertPlaying(ringtone);
    }

    private void assertPlaying(String tone) {
        // Checks only the newest player, which must be set to the tone's source and started.
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(app, Uri.parse(tone)), last.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
    }

    private static StatusBarNotification post(String packageName, int flags) {
        Notification notification = new Notification();
        notification.flags = flags;
        // Posted under the given package with the test's own uid and user, id 1 and no tag; only
        // the package and the flags vary between calls.
        return new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
