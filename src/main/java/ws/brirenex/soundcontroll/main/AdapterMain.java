/*
 * Lists the apps that already have a tone, showing each app's icon, its name and the title of its
 * stored tone. Clicks go to the listener given in the constructor. swap replaces the whole dataset
 * when the caller reloads. The click handler is reattached on every bind, so a reused row reports
 * the item it currently shows.
 */
package ws.brirenex.soundcontroll.main;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ws.brirenex.soundcontroll.R;
import ws.brirenex.soundcontroll.models.AppInfo;
import ws.brirenex.soundcontroll.utils.OnRecyclerViewItemClicked;

class AdapterMain extends RecyclerView.Adapter<AdapterMain.ListItemViewHolder> {

    /**
     * Called directly on each row click, so the constructor needs a listener.
     */
    private OnRecyclerViewItemClicked mClickListener;
    private List<AppInfo> mAppInfos;

    /**
     * Adapter with all the programmed apps (packagenames + ringtones)
     * @param appInfos the list to be displayed
     * @param clickListener the listener, if an item is clicked in the list
     */
    AdapterMain(List<AppInfo> appInfos, OnRecyclerViewItemClicked clickListener) {
        mAppInfos = appInfos;
        mClickListener = clickListener;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_item, parent, false);
        return new ListItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taken at click time so that the index matches the row's current place even if
                // items moved since it was bound.
                int realPosition = holder.getAdapterPosition();
                mClickListener.onRecyclerItemClicked(mAppInfos.get(realPosition), realPosition);
            }
        });

        setupAppName(position, holder);
        setupAppIcon(position, holder);
        setupToneUri(position, holder);
    }

    private void setupAppName(int position, ListItemViewHolder holder) {
        holder.appName.setText(mAppInfos.get(position).getName());
    }

    private void setupAppIcon(int position, ListItemViewHolder holder) {
        holder.appImage.setImageDrawable(mAppInfos.get(position).getIcon());
    }

    private void setupToneUri(int position, ListItemViewHolder holder) {
        Context context = holder.itemView.getContext();
        // The tone is kept as a string. It is parsed back to a Uri, and RingtoneManager resolves
        // it to a title that can be shown in the row.
        Uri toneUri = Uri.parse(mAppInfos.get(position).getToneUri());

        String toneNameFromUri = RingtoneManager.getRingtone(context, toneUri).getTitle(context);
        holder.appToneUri.setText(toneNameFromUri);
    }

    /**
     * Swaps the Adapters dataset but calls {@link RecyclerView.Adapter#notifyDataSetChanged()} only once
     * @param appInfos the new list to be swapped in
     */
    public void swap(@Nullable List<AppInfo> appInfos) {
        // The list is replaced by reference, so the caller's new list becomes the adapter's data
        // and getItemCount follows it.
        mAppInfos = appInfos;

        // One full refresh rebinds every visible row, since no finer change notifications are
        // sent.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAppInfos.size();
    }

    /**
     * Caches the row's three views, found once when the row is inflated.
     */
    static final class ListItemViewHolder  extends RecyclerView.ViewHolder {
        ImageView appImage;
        TextView appName;
        TextView appToneUri;

        ListItemViewHolder(View itemView) {
            super(itemView);
            appImage = (ImageView) itemView.findViewById(R.id.list_main_image);
            appName = (TextView) itemView.findViewById(R.id.list_main_appname);
            appToneUri = (TextView) itemView.findViewById(R.id.list_main_toneuri);
        }
    }
}
