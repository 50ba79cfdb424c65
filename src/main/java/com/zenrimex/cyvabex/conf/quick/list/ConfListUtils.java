package com.zenrimex.cyvabex.conf.quick.list;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledInfoActivity;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.conf.scheduled.adapter.ConfScheduledListAdapter;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.realm.AdapterChangeListener;
import com.zenrimex.cyvabex.utils.AppLinkUtils;

import java.util.ArrayList;
import java.util.List;

import io.realm.RealmResults;

/**
 * Lists of scheduled conferences: a tap on a row opens its details, a tap on its state joins it
 * by number. maxCount limits the rows to the first ones of the results (0 for all of them); the
 * list follows the changes of the results until the caller removes their change listeners.
 */
public class ConfListUtils {

    public static void setup(Fragment fragment, RecyclerView recyclerView,
                             RealmResults<ConfScheduledLog> results, int maxCount) {
        createAdapter(fragment, recyclerView, results, maxCount);
    }

    public static ConfScheduledListAdapter createAdapter(final Fragment fragment, RecyclerView recyclerView,
                                                         RealmResults<ConfScheduledLog> results, final int maxCount) {
        final ConfScheduledListAdapter adapter = new ConfScheduledListAdapter(
                maxCount > 0 ? firstOf(results, maxCount) : results);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(fragment.getContext()));
        recyclerView.setAdapter(adapter);
        if (maxCount > 0) {
            results.addChangeListener(r -> adapter.setNewData(firstOf(r, maxCount)));
        } else {
            results.addChangeListener(new AdapterChangeListener(adapter, 0));
        }
        adapter.setOnItemClickListener((a, view, position) -> {
            ConfScheduledLog log = (ConfScheduledLog) a.getItem(position);
            if (log != null && fragment.getContext() != null) {
                ConfScheduledInfoActivity.launch(fragment.getContext(), log);
            }
        });
        adapter.setOnItemChildClickListener((a, view, position) -> {
            ConfScheduledLog log = (ConfScheduledLog) a.getItem(position);
            Activity activity = fragment.getActivity();
            if (log != null && activity != null) {
                AppLinkUtils.handleMeetingPin(activity, fragment, log.getConfNumber());
            }
        });
        return adapter;
    }

    private static List<ConfScheduledLog> firstOf(List<ConfScheduledLog> results, int maxCount) {
        return new ArrayList<>(results.subList(0, Math.min(maxCount, results.size())));
    }
}
