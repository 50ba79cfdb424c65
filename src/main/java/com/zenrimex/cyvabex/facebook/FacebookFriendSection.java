/*
 * Wraps either a FacebookFriend or a header title as one row of a sectioned list adapter: the
 * two-argument constructor makes a header row and the one-argument constructor an item row.
 */
package com.zenrimex.cyvabex.facebook;

import com.chad.library.adapter.base.entity.SectionEntity;

public class FacebookFriendSection extends SectionEntity<FacebookFriend> {

    public FacebookFriendSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public FacebookFriendSection(FacebookFriend contFriendBean) {
        super(contFriendBean);
    }

    @Override
    public String toString() {
        return "FacebookSectionBean{" +
                "isHeader=" + isHeader +
                t +
                ", header='" + header + '\'' +
                '}';
    }
}
