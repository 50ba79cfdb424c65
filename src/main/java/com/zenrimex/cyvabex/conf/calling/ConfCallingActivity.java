/*
 * Shows the participants of a conference described by a ConfQuery passed in the launch intent, and
 * lets the user join it. start() packs the query as an extra, and onCreate reads it back. onCreate
 * then feeds the query's participant list to ConfCallingAdapter and puts the participant count in
 * the title. The join button opens a confirm dialog: its positive choice hands the same query to
 * ConfManager and closes the screen. Tapping a row opens that participant's info screen instead.
 */
package com.zenrimex.cyvabex.conf.calling;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.bean.ConfQuery;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

public class ConfCallingActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Intent key shared by start() and onCreate; both must use it for the query to arrive.
     */
    private static final String EXTRA_CONF_QUERY = "extra_conf_query";

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.btn_join)
    Button btnJoin;

    private ConfQuery query;

    /**
     * ConfQuery goes in through the Parcelable overload of putExtra and is read back with
     * getParcelableExtra, then cast.
     */
    public static void start(Context context, ConfQuery confQuery) {
        Intent intent = new Intent();
        intent.setClass(context, ConfCallingActivity.class);
        intent.putExtra(EXTRA_CONF_QUERY, confQuery);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_calling;
    }

    @Override
    protected String getTitleText() {
        // The base title is empty; the real title, with the participant count, is set in onCreate.
        return "";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "ConfCallingActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this extra, query is null and building the adapter below throws a
        // NullPointerException.
        Parcelable parcelableExtra = getIntent().getParcelableExtra(EXTRA_CONF_QUERY);
        assert parcelableExtra != null;
        query = (ConfQuery) parcelableExtra;
        ConfCallingAdapter adapter = new ConfCallingAdapter(query.getParticipants());
        adapter.setOnItemClickListener(this);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, rows do not cross-fade when an item is updated in place.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);
        // Example: a query with 4 participants fills conf_people_info with the text "4", since the
        // count is passed as a string.
        UiUtils.setTitle(this, getString(R.string.conf_people_info, String.valueOf(query.getParticipants().size())));

        ViewTintUtils.applyDefaultBackground(btnJoin);
    }

    @OnClick(R.id.btn_join)
    void showJoinConfDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.conf_join_description);
        // The method reference fits DialogInterface.OnClickListener; its dialog and which
        // arguments are unused.
        builder.setPositiveButton(R.string.Join, ConfCallingActivity.this::joinConference);
        // A null listener means Cancel only dismisses the dialog, as does tapping outside, since
        // the dialog is cancelable.
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setCancelable(true);
        builder.create().show();
    }

    private void joinConference(DialogInterface dialog, int which) {
        ConfManager.getInstance().joinConf(query);
        // The screen closes right after the join request, using the query read in onCreate.
        finish();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ConfParticipant item = (ConfParticipant) adapter.getItem(position);
        // A null item ends the click with nothing opened.
        if (item == null) return;
        // Only the uid, display name and thumbnail come from the participant; the first and last
        // Person arguments stay null.
        InfoActivity.startWithTransition(this, Person.fromIdsAndAvatars((String) null, item.getUid(), item.getDisplayName(), item.getThumbnailUrl(), (String) null), null, getLogTag(), null);
    }
}
