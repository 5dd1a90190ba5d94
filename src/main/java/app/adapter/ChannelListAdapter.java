/*
 * Binds a list of ChannelInfo to the rows of a ListView-style widget. getView reuses the recycled
 * row when one is passed and otherwise inflates item_channel, then fills that row's number and
 * name views from the channel at the given position. The adapter keeps the caller's list by
 * reference and never copies it, so count and rows follow whatever that list holds when the widget
 * next asks.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altarex.drmlib.R;

import java.util.List;

import app.model.ChannelInfo;

/**
 * The channel list for the remote: one row a channel, its number and name.
 */
public class ChannelListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChannelInfo> channels;

    public ChannelListAdapter(Context context, List<ChannelInfo> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row's position, so ids change whenever the list's order or length
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // With a single row type, a recycled row already has the item_channel layout, so only its
        // two texts need setting.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
        }
        ChannelInfo channel = channels.get(position);
        ((TextView) row.findViewById(R.id.txtChannelNo)).setText(channel.number);
        ((TextView) row.findViewById(R.id.txtChannelName)).setText(channel.name);
        return row;
    }
}
