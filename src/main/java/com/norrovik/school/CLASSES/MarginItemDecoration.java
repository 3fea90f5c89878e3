package com.norrovik.school.CLASSES;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical spacing for a RecyclerView list: spaceHeight pixels above every item, and
 * lastItemBottom pixels below the last one (room for a floating button over the list's end).
 */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private final int spaceHeight;
    private final int lastItemBottom;

    public MarginItemDecoration(int spaceHeight, int lastItemBottom) {
        this.spaceHeight = spaceHeight;
        this.lastItemBottom = lastItemBottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top = spaceHeight;

        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.bottom = lastItemBottom;
        }
    }
}
