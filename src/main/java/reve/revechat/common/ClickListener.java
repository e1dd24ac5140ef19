package reve.revechat.common;

import android.view.View;

/**
 * Taps on a RecyclerView row, reported by RecyclerTouchListener with the row's adapter position.
 */
public interface ClickListener {
    /**
     * The position may be RecyclerView.NO_POSITION (-1) while the row is laid out or removed.
     */
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
