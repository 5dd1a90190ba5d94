/*
 * Shows each GenreItem's name as one row of a ListView-style widget, reusing a recycled row when
 * one is passed and otherwise inflating item_genre. The row is the layout's root view cast to
 * TextView, so item_genre must have a TextView as its root or getView throws ClassCastException.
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

import app.model.GenreItem;

/**
 * The genre list for the remote: one row a genre.
 */
public class GenreListAdapter extends BaseAdapter {
    private final Context context;
    private final List<GenreItem> genres;

    public GenreListAdapter(Context context, List<GenreItem> genres) {
        this.context = context;
        this.genres = genres;
    }

    @Override
    public int getCount() {
        return genres.size();
    }

    @Override
    public Object getItem(int position) {
        return genres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is the same TextView root, so the cast holds for it as well.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(R.layout.item_genre, parent, false);
        }
        row.setText(genres.get(position).name);
        return row;
    }
}
