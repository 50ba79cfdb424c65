/*
 * Feeds one conversation's call logs from Realm into a RecyclerView, oldest first, through a live
 * query that setPerson rebuilds. MessageHolderUtils picks each row's view type and
 * MessageHolderFactory builds the matching holder. Binding compares each item with its neighbours
 * to decide the date, avatar, sender name and top margin, then posts a MarkResult. Selection mode
 * and a caller-owned list of selected log ids drive the checkboxes and getSelectedLogs.
 */
package com.zenrimex.cyvabex.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.base.RealmRecyclerAdapter;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.im.viewholder.MessageHolder;
import com.zenrimex.cyvabex.im.viewholder.MessageHolderFactory;
import com.zenrimex.cyvabex.im.viewholder.MessageHolderUtils;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;
import java.util.Objects;

//消息列表适配器
public class MessageListAdapter extends RealmRecyclerAdapter<CallLog, RecyclerView.ViewHolder> {
    private Realm realm;
    private Person person;
    private RecyclerView recyclerView2;
    private boolean selectionMode;
    /**
     * This is the caller's own list. The adapter only reads it, so a change to the list shows only
     * after the rows are bound again.
     */
    private List<Integer> selectedLogIds;
    private Context context;

    //构造方法
    MessageListAdapter(Realm realmx, RecyclerView recyclerView, Person personx, List<Integer> selectedLogIds) {
        super(buildQuery(realmx, personx), true, recyclerView);
        this.realm = realmx;
        this.person = personx;
        this.recyclerView2 = recyclerView;
        this.context = recyclerView.getContext();
        this.selectedLogIds = selectedLogIds;
    }

    //构建查询
    private static RealmResults<CallLog> buildQuery(Realm realmx, Person personx) {
        // Matches logs whose uid equals the person's uid, or whose uri is non-null and equal to
        // the person's uri. The null check stops a null uri from matching other logs with a null
        // uri.
        return realmx.where(CallLog.class)

                .equalTo("uid", personx.getUid())
                .or()
                .beginGroup()
                .isNotNull("uri")
                .equalTo("uri", personx.getUri())
                .endGroup()

                .sort("timestamp", Sort.ASCENDING)
                .findAll();
    }

    //设置对象
    void setPerson(Person person2) {
        // The person is stored before the collection is swapped, because binding reads it for the
        // group and avatar decisions.
        this.person = person2;
        updateCollection(buildQuery(this.realm, person2));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((MessageHolder) holder, position);
    }

    public MessageHolder createHolder(ViewGroup parent, int viewType) {
        return MessageHolderFactory.create(parent.getContext(), parent, viewType, recyclerView2);
    }

    /**
     * 绑定数据
     *  @param position 位置
     */
    public void bindRow(MessageHolder viewHolder, int position) {
        // Neighbours are null at the ends: row 0 has no previous item and the last row has no next
        // item.
        CallLog callLog = position == 0 ? null : getItem(position - 1);
        CallLog item = getItem(position);
        CallLog nextCallLog = position != getItemCount() - 1 ? getItem(position + 1) : null;
        bindRowState(viewHolder, callLog, item, nextCallLog);
        // Posted on every bind, so a row scrolled back into view posts again for the same message.
        RxBus.getInstance().post(new MarkResult(item.getMsgId(), true));
    }

    @Override
    public int getItemViewType(int position) {
        CallLog callLog = Objects.requireNonNull(getItem(position));
        return MessageHolderUtils.getStateFlags(context, callLog);
    }

    /**
     * 绑定每个子类
     *  @param viewHolder 消息持有者
     *  @param callLog1 前一条记录
     *  @param callLog 当前记录
     *  @param nextCallLog 后一条记录
     */
    private void bindRowState(MessageHolder viewHolder, CallLog callLog1, CallLog callLog, CallLog nextCallLog) {
        boolean isSystemUid = UserIdUtils.isSystemUid(callLog.getUid());

        // Worked example: a previous timestamp of 1000000 and a current one of 1200000 differ by
        // 200000, which is above 180000, so the date shows. The first row always shows it.
        boolean dateVisible = callLog1 == null || callLog.getTimestamp() - callLog1.getTimestamp() > 180000;
        // avCallLog marks system-uid logs of type 12 or 13, and such rows never show an avatar.
        // Below that, an incoming row shows the avatar only when it ends a run: there is no next
        // row, the gap exceeds 180000, the sender changes, the next row is a special type, the
        // next row is outgoing outside a group, or this row is from a system uid and the next has
        // type 12 or 13. callLog1 is dereferenced only when dateVisible is false, which means it
        // is not null.
        boolean avCallLog = isSystemUid && (callLog.getType() == 12 || callLog.getType() == 13);

        //是否显示头像
        boolean avatarVisible = !avCallLog && callLog.isIncoming()
                && (nextCallLog == null
                || nextCallLog.getTimestamp() - callLog.getTimestamp() > 180000
                || !TextUtils.equals(callLog.getSenderUid(), nextCallLog.getSenderUid())
                || !person.isGroup() && !nextCallLog.isIncoming()
                || nextCallLog.isSpecialCallType()
                || isSystemUid && (nextCallLog.getType() == 12 || nextCallLog.getType() == 13));
        //是否调整顶部
        boolean topMargin = dateVisible
                || !TextUtils.equals(callLog1.getSenderUid(), callLog.getSenderUid())
                || callLog.isSpecialCallType()
                || callLog1.isSpecialCallType();
        //为ViewHolder设置显示方式
        viewHolder.setDateVisible(dateVisible);//设置日期是否可见
        viewHolder.setAvatarVisible(avatarVisible, avCallLog);//头像是否可见
        // In a group, the avatar and name come from the log's sender, using a ServerMember record
        // when one is found and otherwise building a person from the stored sender uid and name.
        // In a one-to-one chat they come from the conversation's person.
        if (person.isGroup()) {
            ServerMember serverMember = callLog.findServerMember(realm);
            Person senderPerson = serverMember != null ? Person.fromServerMember(serverMember)
                    : Person.fromRealmWithDetails(realm, callLog.getSenderUid(), callLog.getSenderName(), null, null);
            viewHolder.bindAvatar(senderPerson);
            viewHolder.setName(senderPerson.getDisplayName());
        } else {
            viewHolder.bindAvatar(person);
            viewHolder.setName(person.getDisplayName());
        }
        // The sender name shows only on incoming group rows that start a run: after a date break,
        // after a sender change, or when a special-type row is followed by a non-special one.
        viewHolder.setNameVisible(person.isGroup() && callLog.isIncoming() && (dateVisible || !TextUtils.equals(callLog1.getSenderUid(), callLog.getSenderUid()) || callLog1.isSpecialCallType() && !callLog.isSpecialCallType()));
        viewHolder.setTopMargin(topMargin);
        viewHolder.setMessage(callLog, selectionMode);
        if (selectionMode && selectedLogIds.contains(callLog.getLogId())) {
            viewHolder.setChecked(true);
        } else {
            viewHolder.setChecked(false);
        }
    }

    //是否显示编辑模式
    void setSelectionMode(boolean selectionMode2) {
        // Skipping the unchanged case avoids rebinding every row.
        if (this.selectionMode == selectionMode2) {
            return;
        }
        this.selectionMode = selectionMode2;
        notifyItemRangeChanged(0, getRealItemCount());
    }

    RealmResults<CallLog> getSelectedLogs() {
        // Filters the current results by the selected ids, so ids outside this conversation's
        // results are left out. Throws if there is no collection.
        return Objects.requireNonNull(getCollection()).where().in("logId", selectedLogIds.toArray(new Integer[0])).findAll();
    }
}
