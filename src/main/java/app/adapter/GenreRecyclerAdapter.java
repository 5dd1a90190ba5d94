/*
 * Feeds GenreItem names to a RecyclerView. Each row is the item_genre layout's root cast to
 * TextView, and the ViewHolder keeps that view, so onBindViewHolder only sets the genre name. The
 * list is held by reference, not copied.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.drmlib.R;

import java.util.List;

import app.model.GenreItem;

/**
 * The genre list for touch: one row a genre.
 */
public class GenreRecyclerAdapter extends RecyclerView.Adapter<GenreRecyclerAdapter.ViewHolder> {
    private final Context context;
    private final List<GenreItem> genres;

    public GenreRecyclerAdapter(Context context, List<GenreItem> genres) {
        this.context = context;
        this.genres = genres;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires item_genre's root to be a TextView; any other root fails here with
        // ClassCastException.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_genre, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.genre.setText(genres.get(position).name);
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView genre;

        ViewHolder(TextView itemView) {
            super(itemView);
            genre = itemView;
        }
    }
}
