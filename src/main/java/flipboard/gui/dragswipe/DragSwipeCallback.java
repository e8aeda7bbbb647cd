/*
 * Adapts RecyclerView item dragging to a DragListener. The movement directions are picked once
 * from the layout manager, and each accepted move is forwarded as it happens. When the gesture
 * ends, the first source position and the last target position are reported together. onMove
 * records the start holder only on a gesture's first accepted move and the latest target on every
 * accepted move, and clearView reports and then resets that shared state, so a gesture's summary
 * relies on clearView running after its moves. Swiping is off, and the listener's canDrag decides
 * which holders may be picked up, dropped over or moved onto.
 */
package flipboard.gui.dragswipe;

import android.graphics.Rect;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DragSwipeCallback extends ItemTouchHelper.Callback {
    /**
     * Swipe directions are 0 in all three flag sets, so these allow dragging only.
     */
    private static final int verticalDragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    private static final int horizontalDragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    private static final int gridDragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);

    private final DragListener callbacks;
    private final int movementFlags;
    private final boolean longPressDragEnabled;

    private final Rect hitRect = new Rect();

    /**
     * -1 means no accepted move yet in the current gesture, and clearView treats it as nothing to
     * report.
     */
    private int dragFromPosition = -1;
    private int dragToPosition = -1;
    private RecyclerView.ViewHolder startHolder;

    private RecyclerView.ViewHolder currentHolder;

    public interface DragListener {
        void onItemSwiped(int position);

        void onDragFinished(int fromPosition, RecyclerView.ViewHolder fromHolder, int toPosition, RecyclerView.ViewHolder toHolder);

        void onItemMoved(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to);

        boolean canDrag(RecyclerView.ViewHolder toHolder);
    }

    /**
     * GridLayoutManager is tested first because it is itself a LinearLayoutManager, and it gets
     * all four directions. Any other manager gets left/right or up/down by orientation, and a null
     * manager fails on getOrientation.
     */
    public DragSwipeCallback(DragListener callbacks, LinearLayoutManager layoutManager, boolean longPressDragEnabled) {
        this.callbacks = callbacks;

        if (layoutManager instanceof GridLayoutManager) {
            movementFlags = gridDragFlags;
        } else {
            movementFlags = layoutManager.getOrientation() == RecyclerView.HORIZONTAL ? horizontalDragFlags : verticalDragFlags;
        }
        this.longPressDragEnabled = longPressDragEnabled;
    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false tells ItemTouchHelper the move did not happen, so onItemMoved reaches
        // the listener only for allowed targets.
        boolean canDrag = callbacks.canDrag(target);
        if (canDrag) {
            // Only the first accepted move records the origin, so a drag through several slots
            // still reports where it began, e.g. 2 → 3 → 4 reports from 2, to 4.
            if (dragFromPosition == -1) {
                dragFromPosition = source.getAdapterPosition();
                startHolder = source;
            }
            dragToPosition = target.getAdapterPosition();
            currentHolder = target;
            callbacks.onItemMoved(source, target);
        }
        return canDrag;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        callbacks.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (callbacks.canDrag(viewHolder)) {
            return movementFlags;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selectedHolder, List<RecyclerView.ViewHolder> availableHolders, int selectedLeft, int selectedTop) {
        // Scores each candidate by the area it shares with the dragged view at its current
        // position and keeps the largest. Holders with no overlap are never chosen, and null comes
        // back when none overlap.
        int right = selectedLeft + selectedHolder.itemView.getWidth();
        int bottom = selectedTop + selectedHolder.itemView.getHeight();
        RecyclerView.ViewHolder winner = null;
        // Strict > keeps the earlier holder when two overlaps tie.
        int winnerScore = -1;
        for (RecyclerView.ViewHolder holder : availableHolders) {
            // intersect shrinks hitRect in place, so it is reset for every holder. Example:
            // dragged 0,0–100,100 against a holder at 50,0–150,100 leaves 50×100 = 5000.
            hitRect.set(selectedLeft, selectedTop, right, bottom);
            if (hitRect.intersect(holder.itemView.getLeft(), holder.itemView.getTop(), holder.itemView.getRight(), holder.itemView.getBottom())) {
                int overlapArea = hitRect.width() * hitRect.height();
                if (overlapArea > winnerScore) {
                    winnerScore = overlapArea;
                    winner = holder;
                }
            }
        }
        return winner;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return callbacks.canDrag(target);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Reports only after an accepted move; a drag whose targets all fail canDrag leaves both
        // at -1 and triggers no callback.
        if (dragFromPosition != -1 && dragToPosition != -1) {
            callbacks.onDragFinished(dragFromPosition, startHolder, dragToPosition, currentHolder);
        }
        // Resets so the next gesture starts fresh and no holders are kept between gestures.
        dragFromPosition = -1;
        dragToPosition = -1;
        startHolder = null;
        currentHolder = null;
    }
}
