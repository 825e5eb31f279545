package ws.brirenex.soundcontroll.addsound;

import android.support.annotation.NonNull;

import java.util.List;

import ws.brirenex.soundcontroll.models.AppInfo;

/**
 * Called by GetPackagesTask on the UI thread once the app list is ready.
 */
interface OnPackageLoadedListener {
    /**
     * Callback if Task is finished
     * @param appInfos the list with all the apps from the smartphone
     */
    void onLoaded(@NonNull List<AppInfo> appInfos);
}
