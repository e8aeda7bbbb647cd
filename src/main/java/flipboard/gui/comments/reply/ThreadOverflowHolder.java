/*
 * Holds a thread overflow row that shows a number and forwards taps on its overflow view to an
 * optional ThreadOverflowListener; with a null listener, taps do nothing.
 */
package flipboard.gui.comments.reply;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import shared.res.IdRes;

public class ThreadOverflowHolder extends RecyclerView.ViewHolder {
    private TextView countView;

    public ThreadOverflowHolder(final ThreadOverflowListener listener, View itemView) {
        super(itemView);

        countView = (TextView) itemView.findViewById(IdRes.global_commentary_thread_overflow_count);

        itemView.findViewById(IdRes.global_commentary_thread_overflow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOverflowClick();
                }
            }
        });
    }

    public void setCount(int count) {
        // The count is shown as plain decimal text, so 12 shows as "12".
        countView.setText(String.valueOf(count));
    }

    public interface ThreadOverflowListener {
        void onOverflowClick();
    }
}
