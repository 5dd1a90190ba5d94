/*
 * Stand-in for AndroidX's DefaultItemAnimator (not served here): the RecyclerView stand-in animates nothing.
 */
package androidx.recyclerview.widget;

/**
 * Animates nothing, unlike AndroidX's animator, which fades and moves changed rows.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
