/*
 * Renders one-line info rows in the chat list, such as meeting notices, friend events, group
 * creation, blacklist changes and recalled messages. setMessage lets MessageHolder bind the shared
 * parts first, then picks a string by the log's type code and fills tvContent. Only an own
 * recalled text message gets a clickable re-edit link: that path sets LinkMovementMethod and
 * returns early, while every other path ends by clearing the movement method.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.MeetingInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.conf.text.InviteTextBuilder;
import com.zenrimex.cyvabex.holder.TextHolder;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import org.greenrobot.eventbus.EventBus;

import java.util.Objects;

public class InfoMessageHolder extends MessageHolder {
    @BindView(R.id.tv_content)
    TextView tvContent;

    InfoMessageHolder(View itemView, int type, RecyclerView recyclerView) {
        super(itemView, type, recyclerView);
    }

    @Override
    public void setMessage(final CallLog log, boolean selectMode) {
        super.setMessage(log, selectMode);

        // Branches are tested in order, so the recall check on state 108 applies only when the
        // type matched none of the earlier codes. A type that matches no branch leaves the text as
        // it was.
        if (log.getType() == 4) {
            // meeting info
            MeetingInfo info = Objects.requireNonNull(GsonUtils.fromJson(log.getContent(), MeetingInfo.class));
            // The JSON content is parsed into MeetingInfo, and a null parse result makes
            // requireNonNull throw before any text is set.
            tvContent.setText(info.getText());
        } else if (log.getType() == 7) {
            // friend request
            tvContent.setText(log.isIncoming() ?
                    getContext().getString(R.string.friend_request_incoming, log.getName()) :
                    getContext().getString(R.string.friend_request_outgoing, log.getName()));
        } else if (log.getType() == 9) {
            // Unlike the name-based branches, this one formats the log content itself into the
            // string.
            tvContent.setText(getContext().getString(R.string.message_content_group_new,
                    log.getContent()));
        } else if (log.getType() == 10) {
            tvContent.setText(getContext().getString(R.string.message_content_friend_invite,
                    log.getName()));
        } else if (log.getType() == 11) {
            tvContent.setText(getContext().getString(R.string.message_content_friend_registered,
                    log.getName()));
        } else if (log.getType() == 15) {
            // InviteTextBuilder builds the whole invitation text from the context and the log.
            tvContent.setText(InviteTextBuilder.getInviteText(getContext(), log));
        } else if (log.getType() == 19) {
            tvContent.setText(getContext().getString(R.string.friend_blacklist_add, log.getName()));
        } else if (log.getType() == 20) {
            tvContent.setText(getContext().getString(R.string.friend_blacklist_remove, log.getName()));
        } else if (log.getType() == 16 || log.getState() == 108) {
            // recalled message
            if (log.isIncoming()) {
                tvContent.setText(getContext().getString(R.string.recalled_incoming, log.getSenderName()));
            } else {
                // an own recalled text message offers a "re-edit" link
                if (log.getType() == 2 && !log.isSticker() && !log.isGif() && !log.isConfSchedule()) {
                    String recalledText = getContext().getString(R.string.recalled_outgoing);
                    String re_edit = getContext().getString(R.string.re_edit);
                    String currentMsg = recalledText + " " + re_edit;
                    SpannableString spannableString = new SpannableString(currentMsg);
                    // The link covers only the re-edit word. If recalledText has 8 characters, the span
                    // runs from index 9 to 9 plus the length of re_edit.
                    int indexStart = (recalledText + " ").length();
                    int indexEnd = indexStart + re_edit.length();
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // A tap posts a TextHolder with the recalled content on the default
                            // EventBus, and any registered TextHolder subscriber receives it.
                            EventBus.getDefault().post(new TextHolder(log.getContent()));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // The link keeps the default clickable style, except that the
                            // underline is removed and the color follows the theme.
                            ds.setUnderlineText(false);
                            ds.setColor(ThemeDrawables.getThemeColor(getContext()));
                        }
                    };
                    spannableString.setSpan(clickableSpan, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvContent.setText(spannableString);
                    // LinkMovementMethod is what lets the ClickableSpan react to taps; without it
                    // the word is colored but does nothing.
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    // Returning skips the reset at the end, which would otherwise remove the
                    // movement method just set.
                    return;
                }
                tvContent.setText(R.string.recalled_outgoing);
            }
        } else if (log.getType() == 26) {
            tvContent.setText(getContext().getString(R.string.Greeting_shown_above));
        } else if (log.getType() == 27) {
            tvContent.setText(getContext().getString(R.string.Start_chatting));
        }

        // This clears a LinkMovementMethod left by an earlier bind, because RecyclerView reuses
        // holders for other rows.
        tvContent.setMovementMethod(null);
    }
}
