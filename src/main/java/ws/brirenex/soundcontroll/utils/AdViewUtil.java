/*
 * Shows or hides a banner ad according to a boolean kept in the default shared preferences.
 * toggleVisibility flips that boolean and setupAdView applies it, loading a new ad request only
 * while ads are not removed.
 */
package ws.brirenex.soundcontroll.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import ws.brirenex.soundcontroll.R;

public class AdViewUtil {

    public static void toggleVisibility(@NonNull Context context) {
        String key = context.getString(R.string.preference_remove_ad);
        boolean isAdRemoved = PreferencesHelper.readBoolean(context, key, false);
        // Only the stored flag changes here; a view already on screen follows it only when
        // setupAdView runs again.
        PreferencesHelper.saveBoolean(context, key, !isAdRemoved);
    }

    public static void setupAdView(@NonNull AdView adView) {
        Context context = adView.getContext().getApplicationContext();
        String key = context.getString(R.string.preference_remove_ad);
        boolean isAdRemoved = PreferencesHelper.readBoolean(context, key, false);
        if (isAdRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
}
