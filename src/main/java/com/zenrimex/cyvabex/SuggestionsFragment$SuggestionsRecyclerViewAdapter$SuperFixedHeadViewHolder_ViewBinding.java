/*
 * Binds the header row's six option rows, two icons and two text views from the header layout,
 * failing at construction if any id is missing or has the wrong type. No click listeners are
 * attached here; the header holder subscribes to clicks itself. unbind nulls all ten fields and
 * throws if called again.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class SuggestionsFragment$SuggestionsRecyclerViewAdapter$SuperFixedHeadViewHolder_ViewBinding implements Unbinder {
    private SuggestionsFragment.SuggestionsRecyclerViewAdapter.SuperFixedHeadViewHolder target;

    public SuggestionsFragment$SuggestionsRecyclerViewAdapter$SuperFixedHeadViewHolder_ViewBinding(SuggestionsFragment.SuggestionsRecyclerViewAdapter.SuperFixedHeadViewHolder target, View source) {
        this.target = target;

        target.itemByCyvaBexId = Utils.findRequiredView(source, R.id.item_add_friends_by_cyvabex_id, "field 'itemByCyvaBexId'");
        target.itemByContacts = Utils.findRequiredView(source, R.id.item_add_friends_by_contacts, "field 'itemByContacts'");
        // The field itemByPhoneNumber is bound to the item_add_friends_by_search id; rename the
        // field and the id together if either changes meaning.
        target.itemByPhoneNumber = Utils.findRequiredView(source, R.id.item_add_friends_by_search, "field 'itemByPhoneNumber'");
        target.itemByFacebook = Utils.findRequiredView(source, R.id.item_add_friends_by_facebook, "field 'itemByFacebook'");
        target.itemByQRCode = Utils.findRequiredView(source, R.id.item_scan_qr_code, "field 'itemByQRCode'");
        target.itemByInvite = Utils.findRequiredView(source, R.id.item_add_friends_by_invite, "field 'itemByInvite'");
        target.tvInviteSummary = Utils.findRequiredViewAsType(source, R.id.tvInviteSummary, "field 'tvInviteSummary'", TextView.class);
        target.ivContacts = Utils.findRequiredViewAsType(source, R.id.icon_contacts, "field 'ivContacts'", ImageView.class);
        target.tvHeader = Utils.findRequiredViewAsType(source, R.id.text, "field 'tvHeader'", TextView.class);
        target.ivInvite = Utils.findRequiredViewAsType(source, R.id.icon_invite, "field 'ivInvite'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Reads target into a local, checks it for null, then clears the field, so a repeated
        // unbind is detected before any field is touched.
        SuggestionsFragment.SuggestionsRecyclerViewAdapter.SuperFixedHeadViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.itemByCyvaBexId = null;
        target.itemByContacts = null;
        target.itemByPhoneNumber = null;
        target.itemByFacebook = null;
        target.itemByQRCode = null;
        target.itemByInvite = null;
        target.tvInviteSummary = null;
        target.ivContacts = null;
        target.tvHeader = null;
        target.ivInvite = null;
    }
}
