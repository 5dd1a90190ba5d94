/*
 * Feeds a list of ChannelInfo to a RecyclerView. onCreateViewHolder inflates one item_channel row,
 * and its ViewHolder looks up the number and name views once. onBindViewHolder then only sets
 * those two texts for each position the widget asks for. The list is held by reference, not
 * copied, so the adapter shows whatever the caller's list holds at bind time.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.drmlib.R;

import java.util.List;

import app.model.ChannelInfo;

/**
 * The channel list for touch: one row a channel, its number and name.
 */
public class ChannelRecyclerAdapter extends RecyclerView.Adapter<ChannelRecyclerAdapter.ViewHolder> {
    private final Context context;
    private final List<ChannelInfo> channels;

    public ChannelRecyclerAdapter(Context context, List<ChannelInfo> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's layout params resolve against it.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.number.setText(channels.get(position).number);
        holder.name.setText(channels.get(position).name);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Caches the row's two text views, so binding a recycled row needs no findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.txtChannelNo);
            name = itemView.findViewById(R.id.txtChannelName);
        }
    }
}
