/*
 * Wraps AlertDialog with a builder that creates the dialog up front and sets the title, icon,
 * message, buttons and cancelable flag on it directly. The custom view and any lists are gathered
 * and assembled only in create. Lists added through setItems, setSingleChoiceItems or setAdapter
 * are joined in one ConcatAdapter, so they show in the order added, inside one RecyclerView below
 * the custom view. The builder's gravity is stored on the dialog and applied to the message text
 * in onCreate.
 */
package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import flipboard.reader.R;

/** The app's alert dialog: message, custom view and any number of lists, in the app's dialog style. */
public class FLAlertDialog extends AlertDialog {
    /**
     * Applied in onCreate, so setGravity must be called before the dialog is first shown.
     */
    private int gravity = Gravity.START;

    FLAlertDialog(Context context) {
        super(context, R.style.FLAlertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, which installs the layout that holds the message view; a
        // null result leaves the gravity unchanged.
        TextView message = findViewById(android.R.id.message);
        if (message != null) {
            message.setGravity(gravity);
        }
    }

    public static class Builder {
        /**
         * Created in the constructor; every setter changes this one instance, and create and show
         * return it.
         */
        private final FLAlertDialog dialog;
        private View view;
        private final ConcatAdapter lists = new ConcatAdapter();

        public Builder(Context context) {
            dialog = new FLAlertDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setIcon(Drawable icon) {
            dialog.setIcon(icon);
            return this;
        }

        public Builder setGravity(int gravity) {
            dialog.gravity = gravity;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        /**
         * Inflated with no parent, so the layout root's own layout params are ignored.
         */
        public Builder setView(int layoutId) {
            return setView(LayoutInflater.from(dialog.getContext()).inflate(layoutId, null));
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /** One row per item, checkedItem checked; a tap checks the row, tells the listener and closes. */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            return setAdapter(new ChoiceAdapter(dialog, items, checkedItem, true, listener));
        }

        /** Plain rows; a tap tells the listener and closes. */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return setAdapter(new ChoiceAdapter(dialog, items, -1, false, listener));
        }

        public Builder setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
            lists.addAdapter(adapter);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEUTRAL, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public FLAlertDialog create() {
            // With neither a custom view nor a list, no view is set and the dialog keeps its
            // default content.
            if (view != null || !lists.getAdapters().isEmpty()) {
                Context context = dialog.getContext();
                LinearLayout content = new LinearLayout(context);
                content.setOrientation(LinearLayout.VERTICAL);
                if (view != null) {
                    content.addView(view);
                }
                if (!lists.getAdapters().isEmpty()) {
                    RecyclerView list = new RecyclerView(context);
                    list.setLayoutManager(new LinearLayoutManager(context));
                    list.setAdapter(lists);
                    content.addView(list);
                }
                dialog.setView(content);
            }
            return dialog;
        }

        public FLAlertDialog show() {
            create().show();
            return dialog;
        }
    }

    private static class ChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final DialogInterface dialog;
        private final CharSequence[] items;
        /**
         * Index of the checked row. It is -1 for plain lists, or when no row was preselected, and
         * -1 matches no position.
         */
        private int checked;
        private final boolean singleChoice;
        private final DialogInterface.OnClickListener listener;

        ChoiceAdapter(DialogInterface dialog, CharSequence[] items, int checked, boolean singleChoice, DialogInterface.OnClickListener listener) {
            this.dialog = dialog;
            this.items = items;
            this.checked = checked;
            this.singleChoice = singleChoice;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both framework layouts have a TextView as the root; the single choice one is a
            // CheckedTextView, which the Checkable cast in onBindViewHolder relies on.
            int layout = singleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            TextView row = (TextView) holder.itemView;
            row.setText(items[position]);
            if (singleChoice) {
                ((Checkable) row).setChecked(position == checked);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not captured at bind, so it stays correct
                    // after rows shift. Inside the ConcatAdapter it counts within this list only,
                    // so the first row of a second list reports 0.
                    int which = holder.getBindingAdapterPosition();
                    if (singleChoice) {
                        checked = which;
                        // Rebinds every row so the old check clears and the new one shows: with
                        // row 1 checked and row 3 tapped, row 1 unchecks and row 3 checks.
                        notifyDataSetChanged();
                    }
                    listener.onClick(dialog, which);
                    // Every tap closes the dialog after the listener runs, in both modes.
                    dialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.length;
        }
    }
}
