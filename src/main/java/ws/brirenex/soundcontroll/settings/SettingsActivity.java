/*
 * Hosts the settings screen by placing a SettingsFragment in the window's content area when the
 * activity is first created.
 */
package ws.brirenex.soundcontroll.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows SettingsFragment as the whole content of the screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity already has the fragment back.
        if (savedInstanceState == null) {
            // This is the platform fragment manager, not the support one. SettingsFragmentTest
            // finds the fragment the same way, under android.R.id.content.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
