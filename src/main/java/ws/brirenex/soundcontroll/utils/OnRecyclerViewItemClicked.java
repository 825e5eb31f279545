/*
 * Callback that receives a clicked list row's AppInfo and its position.
 */
package ws.brirenex.soundcontroll.utils;

import android.support.annotation.NonNull;

import ws.brirenex.soundcontroll.models.AppInfo;

public interface OnRecyclerViewItemClicked {
    void onRecyclerItemClicked(@NonNull AppInfo item, int position);
}
