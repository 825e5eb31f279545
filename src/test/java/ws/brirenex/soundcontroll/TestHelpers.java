/*
 * Shared Robolectric helpers: one starts an activity from an intent, one registers a fake sound
 * file with the media player shadow, and one searches a screen's views for text.
 */
package ws.brirenex.soundcontroll;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

public final class TestHelpers {

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must be explicit: an implicit
        // intent has a null component, and this line then throws.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the whole start sequence through resume, so the activity returned is fully
        // shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Registers a sound file the way a device has it, so the ringtone and its title resolve. */
    public static String sound(String name) {
        Uri uri = Uri.parse("file:///sdcard/Notifications/" + name);
        // Registering media info is what lets ShadowMediaPlayer accept this source; 1000 is the
        // reported duration in milliseconds and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return uri.toString();
    }

    public static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // For text views this is a case-insensitive substring match, so "chat" is found in a row
        // that reads "Chat".
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
