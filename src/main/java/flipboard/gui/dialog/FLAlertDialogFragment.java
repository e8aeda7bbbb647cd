/*
 * Collects dialog settings through setters and builds an FLAlertDialog from them in
 * onCreateDialog. The setters only store values, so settings count only if they are made before
 * the dialog is created; null or zero settings are skipped. List and button clicks go to the
 * listener inherited from FLDialogFragment, and nothing is called when that listener is null. The
 * setters that take resource ids resolve the string at once through the application context.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import flipboard.service.FlipboardManager;

/**
 * A thin wrapper around {@link FLAlertDialog}.
 */
public class FLAlertDialogFragment extends FLDialogFragment {

    /**
     * Items to show in the list
     */
    private String[] items;
    /**
     * Shown through setItems as a plain list with no checked state, unlike items, which builds a
     * single-choice list.
     */
    private CharSequence[] charItems;
    /**
     * List adapter
     */
    private RecyclerView.Adapter adapter;
    /**
     * Item set as checked
     */
    private int checkedItem;
    private int customLayoutId;
    private String title;
    private String positiveText;
    private String neutralText;
    private String negativeText;
    private int gravity = Gravity.LEFT | Gravity.START;
    private View customView;
    /**
     * Starts as true; onCreateDialog applies it to both the builder and the fragment.
     */
    private boolean cancelable = true;

    private ContentViewProvider contentProvider;

    @Override public void onDestroyView() {
        // FLDialogFragment retains the instance, so the fragment can outlive its views; clearing
        // the reference keeps it from holding a destroyed view.
        customView = null;
        super.onDestroyView();
    }

    /**
     * @param charItems set the list items to show in the dialog
     */
    public void setCharItems(CharSequence[] charItems) {
        this.charItems = charItems;
    }


    public void setItems(String[] items, int checkedItem) {
        this.items = items;
        this.checkedItem = checkedItem;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNegativeTextRes(int resId) {
        // The string is resolved at call time, so later locale changes do not update it.
        this.negativeText = FlipboardManager.getInstance().getAppContext().getString(resId);
    }

    public void setNeutralTextRes(int resId) {
        this.neutralText = FlipboardManager.getInstance().getAppContext().getString(resId);
    }

    public void setPositiveTextRes(int resId) {
        this.positiveText = FlipboardManager.getInstance().getAppContext().getString(resId);
    }

    public void setTitleRes(int resId) {
        this.title = FlipboardManager.getInstance().getAppContext().getString(resId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(getActivity());
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setGravity(gravity);
        if (message != null) {
            builder.setMessage(message);
        }
        if (contentProvider != null) {
            // With a provider set, a new view is created on each onCreateDialog and replaces any
            // view passed to setCustomView.
            setCustomView(contentProvider.createContentView(getActivity()));
        }
        // A layout id above zero is used instead of any custom view.
        if (customLayoutId > 0) {
            builder.setView(customLayoutId);
        } else if (customView != null) {
            builder.setView(customView);
        }
        builder.setCancelable(cancelable);
        setCancelable(cancelable); // DialogFragment puts its own flag on the dialog it shows

        // items, adapter and charItems are each applied whenever they are set, in this order,
        // independently of one another.
        if (items != null) {
            // which is the index of the tapped entry; tapping the third item passes 2 to
            // onItemClick.
            builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onItemClick(FLAlertDialogFragment.this, which);
                    }
                }
            });
        }

        if (adapter != null) {
            builder.setAdapter(adapter);
        }

        if (charItems != null) {
            builder.setItems(charItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onItemClick(FLAlertDialogFragment.this, which);
                    }
                }
            });
        }

        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onPositiveClick(FLAlertDialogFragment.this);
                    }
                }
            });
        }

        if (neutralText != null) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNeutralClick(FLAlertDialogFragment.this);
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeClick(FLAlertDialogFragment.this);
                    }
                }
            });
        }
        Dialog dialog = builder.create();
        // cancelOnTouchOutside comes from FLDialogFragment and is true unless changed.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The value is cleared in onDestroyView and is replaced by the content provider's view
     * whenever a provider is set.
     */
    protected void setCustomView(View customView) {
        this.customView = customView;
    }

    public void setContentViewProvider(ContentViewProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    /**
     * Takes effect at the next onCreateDialog.
     */
    public void setCancelableFlag(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public interface ContentViewProvider {
        public View createContentView(Context context);
    }
}
