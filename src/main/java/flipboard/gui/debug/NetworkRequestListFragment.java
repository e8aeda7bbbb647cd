/*
 * Lists logged network requests by URL and start time. Each showRequests call copies the store's
 * entries and builds a fresh adapter and row listeners over that copy; the refresh menu item calls
 * it again to reload. Tapping a row puts a NetworkRequestFragment for that entry into the fragment
 * container and adds it to the back stack. A long press copies the row's URL to the clipboard.
 */
package flipboard.gui.debug;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import flipboard.activities.FlipboardFragment;
import flipboard.gui.FLStaticTextView;
import flipboard.io.RequestLogStore;
import flipboard.model.RequestLogEntry;
import flipboard.util.DateFormatter;

import shared.res.IdRes;
import shared.res.LayoutRes;
import shared.res.MenuRes;
import core.util.ClipboardHelper;

import java.util.ArrayList;
import java.util.List;

public class NetworkRequestListFragment extends FlipboardFragment  {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) View.inflate(inflater.getContext(), LayoutRes.left_drawer_listview, null);
        showRequests(RequestLogStore.instance.getEntries());
        // Without this flag, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
        return listView;
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item, including ones other than the refresh item, is reported as handled by
        // the return of true.
        if (menuItem.getItemId() == IdRes.flipboard_api_requests) {
            showRequests(RequestLogStore.instance.getEntries());
        }
        return true;
    }

    private void showRequests(final List<RequestLogEntry> requests) {
        // The copy does not change if the store's list changes later, so adapter positions and
        // listener positions refer to the same entries.
        final List<RequestLogEntry> entries = new ArrayList<RequestLogEntry>(requests);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return entries.size();
            }

            @Override
            public RequestLogEntry getItem(int position) {
                return entries.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The ids are only positions, so they do not identify an entry across reloads.
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                RequestRowHolder holder;
                // A new row is inflated and configured once, with a 14sp font, at most 8 lines and
                // a visible footer; a reused row gets its holder back from the view's tag, and
                // only its texts are reset.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), LayoutRes.settings_click_row, null);
                    holder = new RequestRowHolder();
                    convertView.setTag(holder);
                    holder.urlView = (FLStaticTextView) convertView.findViewById(IdRes.settings_click_row_text);
                    holder.urlView.setFontSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    holder.urlView.setMaxLines(8);
                    holder.timeView = (FLStaticTextView) convertView.findViewById(IdRes.settings_click_row_footer);
                    holder.timeView.setVisibility(View.VISIBLE);
                } else {
                    holder = (RequestRowHolder) convertView.getTag();
                }

                RequestLogEntry entry = getItem(position);
                holder.urlView.setText(entry.url);
                holder.timeView.setText(DateFormatter.formatTime(getActivity(), entry.startTimeUTC));

                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RequestLogEntry entry = entries.get(position);
                NetworkRequestFragment fragment = new NetworkRequestFragment();
                fragment.setRequestLogEntry(entry);
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                // replace swaps out the list, and addToBackStack lets back navigation bring the
                // list back.
                transaction.replace(IdRes.fragment_container, fragment);
                transaction.addToBackStack("single log entry");
                transaction.commit();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ClipboardHelper.copyText(getActivity(), entries.get(position).url);
                Toast.makeText(getActivity(), "URL copied to clipboard.", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(MenuRes.requests_log, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Caches the row's two text views so a reused row skips findViewById.
     */
    static class RequestRowHolder {
        FLStaticTextView urlView;
        FLStaticTextView timeView;
    }
}
