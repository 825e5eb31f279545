/*
 * Shows a list of apps, one row per AppInfo with its icon and name, and reports row clicks to an
 * optional listener. The list passed to the constructor is held by reference and never replaced,
 * so the item count always follows its current size. Each bind fills the row's views and also sets
 * a fresh click handler, so a reused row reports the item it now shows.
 */
package ws.brirenex.soundcontroll.addsound;

import android.support.annotation.NonNull;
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

class AdapterAddSound extends RecyclerView.Adapter<AdapterAddSound.ListItemViewHolder> {


    /**
     * May be null; row clicks are then ignored.
     */
    @Nullable
    private OnRecyclerViewItemClicked mClickListener;
    private List<AppInfo> mAppInfos;

    /**
     * Adapter to show all packages in a RecyclerView
     * @param appInfos the list to be displayed
     * @param clickListener the listener, if a item gets clicked in the list
     */
    AdapterAddSound(@NonNull List<AppInfo> appInfos, @Nullable OnRecyclerViewItemClicked clickListener) {
        mAppInfos = appInfos;
        mClickListener = clickListener;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_add_sound_item, parent, false);
        return new AdapterAddSound.ListItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder holder, int position) {
        // The handler reads getAdapterPosition at click time rather than capturing position, so if
        // rows move after binding, the listener still gets the item at the row's current place
        // together with that index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int realPosition = holder.getAdapterPosition();

                if(mClickListener != null) {
                    mClickListener.onRecyclerItemClicked(mAppInfos.get(realPosition), realPosition);
                }
            }
        });

        setupAppImage(holder, position);
        setupAppName(holder, position);
    }

    private void setupAppImage(ListItemViewHolder holder, int position) {
        holder.appImage.setImageDrawable(mAppInfos.get(position).getIcon());
    }

    private void setupAppName(ListItemViewHolder holder, int position) {
        holder.appName.setText(mAppInfos.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mAppInfos.size();
    }

    /**
     * Holds the row's image and text views, looked up once when the row is inflated so that binds
     * don't search the view tree again.
     */
    static final class ListItemViewHolder  extends RecyclerView.ViewHolder {
        ImageView appImage;
        TextView appName;

        ListItemViewHolder(View itemView) {
            super(itemView);
            appImage = (ImageView) itemView.findViewById(R.id.list_add_image);
            appName = (TextView) itemView.findViewById(R.id.list_add_text);
        }
    }
}
