/*
 * Looks up the avatar, nickname and phone number views by id in the row and assigns them to the
 * holder's fields, after the base binding has set the shared fields.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class NameCardMessageHolder_ViewBinding extends MessageHolder_ViewBinding {
  private NameCardMessageHolder target;

  public NameCardMessageHolder_ViewBinding(NameCardMessageHolder target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or if the view has a
    // different type.
    target.avatarView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", AvatarView.class);
    target.tvNickName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickName'", TextView.class);
    target.tvPhoneNumber = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
  }
}
