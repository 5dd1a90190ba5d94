/*
 * Stand-in for AndroidX's LinearLayoutManager (not served here): the RecyclerView stand-in stacks its rows itself.
 */
package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Places no rows, unlike AndroidX, whose manager lays out and recycles them.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
