/*
 * Finds the binding class for each of this module's 40 data binding layouts. getDataBinder turns
 * an R.layout id into a private index through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's
 * tag string and builds the matching binding. getLayoutId goes the other way, from a tag string to
 * an R.layout id through InnerLayoutIdLookup. convertBrIdToString turns a BR id back into its name
 * through InnerBrLookup. The tables are static, filled once on first use and never changed, and
 * they must stay in step: each layout needs a constant, a table entry, a switch case and a tag
 * entry.
 */
package com.cyvabex;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvabex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this module's data binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * These constants are private indices from 1 to 40, used only as switch labels in
     * getDataBinder; they are not R.layout resource ids. 0 is never used as an index because
     * SparseIntArray.get returns 0 for a missing key, and getDataBinder reads 0 as "not one of
     * this module's layouts".
     */
    private static final int LAYOUT_SIGN_UP_ADD_CONTACTS = 1;
    private static final int LAYOUT_FRAGMENT_SIGN_UP_INVITE_CONTACTS = 2;
    private static final int LAYOUT_EMPTY_VIEW = 3;
    private static final int LAYOUT_FIND_FRIENDS_ACTIVITY = 4;
    private static final int LAYOUT_ACTIVITY_INFO = 5;
    private static final int LAYOUT_ACTIVITY_MY_QR = 6;
    private static final int LAYOUT_ACTIVITY_NO_TOOLBAR_NAV = 7;
    private static final int LAYOUT_ACTIVITY_SEARCH_FRIENDS = 8;
    private static final int LAYOUT_ACTIVITY_SEND_FRIEND_REQUEST = 9;
    private static final int LAYOUT_ADD_FRIENDS = 10;
    private static final int LAYOUT_CONF_MENU_HEADER = 11;
    private static final int LAYOUT_FRAGMENT_CYVABEX_ID_LOGIN_NAV = 12;
    private static final int LAYOUT_EMPTY_FRIENDS = 13;
    private static final int LAYOUT_FRAGMENT_BIND_SOCIAL_ACCOUNT_NAV = 14;
    private static final int LAYOUT_FRAGMENT_CYVABEX_ID_SIGN_UP_PICK_ID = 15;
    private static final int LAYOUT_FRAGMENT_CYVABEX_ID_SIGN_UP_SET_ID = 16;
    private static final int LAYOUT_FRAGMENT_PASSWORD_NAV = 17;
    private static final int LAYOUT_FRAGMENT_SIGN_UP_SET_BIRTHDAY = 18;
    private static final int LAYOUT_FRAGMENT_SIGN_UP_SET_NAME = 19;
    private static final int LAYOUT_FRAGMENT_SMS_NOT_RECEIVED_NAV = 20;
    private static final int LAYOUT_FRAGMENT_VERIFY_SMS_CODE = 21;
    private static final int LAYOUT_FRIENDS_FOOTER = 22;
    private static final int LAYOUT_GROUP_INFO = 23;
    private static final int LAYOUT_GROUP_MORE_HEADER = 24;
    private static final int LAYOUT_INFO_FRAGMENT = 25;
    private static final int LAYOUT_MORE_HEADER = 26;
    private static final int LAYOUT_PARTICIPANT_MENU_HEADER = 27;
    private static final int LAYOUT_PERMISSION_ALLOW_NAV = 28;
    private static final int LAYOUT_PERSON_INFO_REQUEST_MESSAGE = 29;
    private static final int LAYOUT_PHONE_HEADER = 30;
    private static final int LAYOUT_FRAGMENT_PHONE_LOGIN = 31;
    private static final int LAYOUT_SCAN_QR = 32;
    private static final int LAYOUT_SEARCH_PHONE_EMPTY = 33;
    private static final int LAYOUT_SEARCH_RETRY_EMPTY = 34;
    private static final int LAYOUT_FRAGMENT_SIGN_UP_CONNECT_CONTACTS = 35;
    private static final int LAYOUT_FRAGMENT_PERSONAL_REAL_NAME_AUTHENTICATION_FACE = 36;
    private static final int LAYOUT_FRAGMENT_PERSONAL_REAL_NAME_AUTHENTICATION_COMPLETE = 37;
    private static final int LAYOUT_REAL_NAME_AUTHENTICATION_NAV = 38;
    private static final int LAYOUT_LAYOUT_REAL_NAME_TOP_TAG = 39;
    /**
     * This value is 40 even though its table entry and switch case sit between 18 and 20.
     * Declaration order has no effect. Only the value counts: it must be unique and in the range 1
     * to 40.
     */
    private static final int LAYOUT_FRAGMENT_SIGN_UP_PHONE = 40;

    /**
     * Maps R.layout ids (the keys) to the private indices above (the values). The initial capacity
     * of 40 matches the 40 entries put in the static block, so filling the table does not grow it.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(40);

    static {
        // Runs once, when the class is initialised and before any call can read the table. A
        // layout left out here makes getDataBinder return null for it, even if it has a switch
        // case below.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sign_up_add_contacts, LAYOUT_SIGN_UP_ADD_CONTACTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sign_up_invite_contacts, LAYOUT_FRAGMENT_SIGN_UP_INVITE_CONTACTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.empty_view, LAYOUT_EMPTY_VIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.find_friends_activity, LAYOUT_FIND_FRIENDS_ACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_info, LAYOUT_ACTIVITY_INFO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_qr, LAYOUT_ACTIVITY_MY_QR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_no_toolbar_nav, LAYOUT_ACTIVITY_NO_TOOLBAR_NAV);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_search_friends, LAYOUT_ACTIVITY_SEARCH_FRIENDS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_send_friend_request, LAYOUT_ACTIVITY_SEND_FRIEND_REQUEST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_friends, LAYOUT_ADD_FRIENDS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.conf_menu_header, LAYOUT_CONF_MENU_HEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cyvabex_id_login_nav, LAYOUT_FRAGMENT_CYVABEX_ID_LOGIN_NAV);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.empty_friends, LAYOUT_EMPTY_FRIENDS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_bind_social_account_nav, LAYOUT_FRAGMENT_BIND_SOCIAL_ACCOUNT_NAV);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cyvabex_id_sign_up_pick_id, LAYOUT_FRAGMENT_CYVABEX_ID_SIGN_UP_PICK_ID);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cyvabex_id_sign_up_set_id, LAYOUT_FRAGMENT_CYVABEX_ID_SIGN_UP_SET_ID);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_password_nav, LAYOUT_FRAGMENT_PASSWORD_NAV);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sign_up_set_birthday, LAYOUT_FRAGMENT_SIGN_UP_SET_BIRTHDAY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sign_up_set_name, LAYOUT_FRAGMENT_SIGN_UP_SET_NAME);
        // This entry is written between set_name and sms_not_received but maps to index 40. Where
        // a put sits in the block does not matter.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sign_up_phone, LAYOUT_FRAGMENT_SIGN_UP_PHONE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sms_not_received_nav, LAYOUT_FRAGMENT_SMS_NOT_RECEIVED_NAV);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_verify_sms_code, LAYOUT_FRAGMENT_VERIFY_SMS_CODE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.friends_footer, LAYOUT_FRIENDS_FOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.group_info, LAYOUT_GROUP_INFO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.group_more_header, LAYOUT_GROUP_MORE_HEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.info_fragment, LAYOUT_INFO_FRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.more_header, LAYOUT_MORE_HEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.participant_menu_header, LAYOUT_PARTICIPANT_MENU_HEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.permission_allow_nav, LAYOUT_PERMISSION_ALLOW_NAV);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.person_info_request_message, LAYOUT_PERSON_INFO_REQUEST_MESSAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.phone_header, LAYOUT_PHONE_HEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_phone_login, LAYOUT_FRAGMENT_PHONE_LOGIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scan_qr, LAYOUT_SCAN_QR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_phone_empty, LAYOUT_SEARCH_PHONE_EMPTY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_retry_empty, LAYOUT_SEARCH_RETRY_EMPTY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sign_up_connect_contacts, LAYOUT_FRAGMENT_SIGN_UP_CONNECT_CONTACTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_personal_real_name_authentication_face, LAYOUT_FRAGMENT_PERSONAL_REAL_NAME_AUTHENTICATION_FACE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_personal_real_name_authentication_complete, LAYOUT_FRAGMENT_PERSONAL_REAL_NAME_AUTHENTICATION_COMPLETE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.real_name_authentication_nav, LAYOUT_REAL_NAME_AUTHENTICATION_NAV);
        // Last of the 40 entries. A new layout needs a new LAYOUT_ constant, a put here, a case in
        // getDataBinder and a tag entry in InnerLayoutIdLookup.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_real_name_top_tag, LAYOUT_LAYOUT_REAL_NAME_TOP_TAG);
    }

    /**
     * Builds a binding for a single-root layout. It looks up the private index, returns null if
     * the layout is not in the table, throws if the root has no tag, and in the matching case
     * constructs the binding only when the tag is exactly that layout's "layout/<name>_0" string.
     * For example, R.layout.empty_view gives index 3; a root tagged "layout/empty_view_0" produces
     * an EmptyViewBindingImpl, while any other tag raises IllegalArgumentException.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a key it does not hold, so a layout from another
        // module, or layoutId 0, ends up in the null return at the bottom.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the root view passed in is checked; its tag is compared as a string, and the
            // tag of any child view is never read here.
            final Object tag = view.getTag();
            if (tag == null) {
                // A known layout with an untagged root throws instead of returning null. Returning
                // null would look like "layout not handled" and hide an inflation problem.
                throw new RuntimeException("view must have a tag");
            }
            // Each case has the same shape: compare the tag, then return a new binding or throw.
            // No case falls through to the next, because every path inside a case ends in return
            // or throw.
            switch (localizedLayoutId) {
                case LAYOUT_SIGN_UP_ADD_CONTACTS: {
                    // Calling equals on the literal makes any tag that is not a String fail the
                    // test instead of throwing NullPointerException. A different suffix also
                    // fails, for example "layout/sign_up_add_contacts_1".
                    if ("layout/sign_up_add_contacts_0".equals(tag)) {
                        return new com.cyvabex.databinding.SignUpAddContactsBindingImpl(component, view);
                    }
                    // The message includes the tag that was received, so a mismatched or stale tag
                    // can be read straight from the exception.
                    throw new IllegalArgumentException("The tag for sign_up_add_contacts is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_SIGN_UP_INVITE_CONTACTS: {
                    if ("layout/fragment_sign_up_invite_contacts_0".equals(tag)) {
                        return new com.cyvabex.databinding.SignUpAddContactsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sign_up_invite_contacts is invalid. Received: " + tag);
                }
                case LAYOUT_EMPTY_VIEW: {
                    if ("layout/empty_view_0".equals(tag)) {
                        return new com.cyvabex.databinding.EmptyViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for empty_view is invalid. Received: " + tag);
                }
                case LAYOUT_FIND_FRIENDS_ACTIVITY: {
                    if ("layout/find_friends_activity_0".equals(tag)) {
                        return new com.cyvabex.databinding.FindFriendsActivityBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for find_friends_activity is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITY_INFO: {
                    if ("layout/activity_info_0".equals(tag)) {
                        return new com.cyvabex.databinding.ActivityInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_info is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITY_MY_QR: {
                    if ("layout/activity_my_qr_0".equals(tag)) {
                        return new com.cyvabex.databinding.ActivityMyQrBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_my_qr is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITY_NO_TOOLBAR_NAV: {
                    if ("layout/activity_no_toolbar_nav_0".equals(tag)) {
                        return new com.cyvabex.databinding.ActivityNoToolbarNavBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_no_toolbar_nav is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITY_SEARCH_FRIENDS: {
                    if ("layout/activity_search_friends_0".equals(tag)) {
                        return new com.cyvabex.databinding.ActivitySearchFriendsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_search_friends is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITY_SEND_FRIEND_REQUEST: {
                    if ("layout/activity_send_friend_request_0".equals(tag)) {
                        return new com.cyvabex.databinding.ActivitySendFriendRequestBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_send_friend_request is invalid. Received: " + tag);
                }
                case LAYOUT_ADD_FRIENDS: {
                    if ("layout/add_friends_0".equals(tag)) {
                        return new com.cyvabex.databinding.AddFriendsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for add_friends is invalid. Received: " + tag);
                }
                case LAYOUT_CONF_MENU_HEADER: {
                    if ("layout/conf_menu_header_0".equals(tag)) {
                        return new com.cyvabex.databinding.ConfMenuHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for conf_menu_header is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_CYVABEX_ID_LOGIN_NAV: {
                    if ("layout/fragment_cyvabex_id_login_nav_0".equals(tag)) {
                        // Binding class names here do not always follow the layout names:
                        // fragment_cyvabex_id_login_nav builds CyvaBexIdLoginNavBindingImpl.
                        // Renaming a binding class therefore means editing the class named on this
                        // line and similar lines.
                        return new com.cyvabex.databinding.CyvaBexIdLoginNavBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_cyvabex_id_login_nav is invalid. Received: " + tag);
                }
                case LAYOUT_EMPTY_FRIENDS: {
                    if ("layout/empty_friends_0".equals(tag)) {
                        return new com.cyvabex.databinding.EmptyFriendsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for empty_friends is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_BIND_SOCIAL_ACCOUNT_NAV: {
                    if ("layout/fragment_bind_social_account_nav_0".equals(tag)) {
                        return new com.cyvabex.databinding.FragmentBindSocialAccountNavBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_bind_social_account_nav is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_CYVABEX_ID_SIGN_UP_PICK_ID: {
                    if ("layout/fragment_cyvabex_id_sign_up_pick_id_0".equals(tag)) {
                        return new com.cyvabex.databinding.FragmentCyvaBexIdSignUpPickIdBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_cyvabex_id_sign_up_pick_id is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_CYVABEX_ID_SIGN_UP_SET_ID: {
                    if ("layout/fragment_cyvabex_id_sign_up_set_id_0".equals(tag)) {
                        return new com.cyvabex.databinding.FragmentCyvaBexIdSignUpSetIdBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_cyvabex_id_sign_up_set_id is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_PASSWORD_NAV: {
                    if ("layout/fragment_password_nav_0".equals(tag)) {
                        return new com.cyvabex.databinding.FragmentPasswordBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_password_nav is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_SIGN_UP_SET_BIRTHDAY: {
                    if ("layout/fragment_sign_up_set_birthday_0".equals(tag)) {
                        return new com.cyvabex.databinding.FragmentSignUpSetBirthdayBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sign_up_set_birthday is invalid. Received: " + tag);
                }
                // Index 40 is placed between 18 and 19. A switch picks a case by its value, so the
                // order of the cases has no effect.
                case LAYOUT_FRAGMENT_SIGN_UP_PHONE: {
                    if ("layout/fragment_sign_up_phone_0".equals(tag)) {
                        return new com.cyvabex.databinding.FragmentSignUpPhoneBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sign_up_phone is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_SIGN_UP_SET_NAME: {
                    if ("layout/fragment_sign_up_set_name_0".equals(tag)) {
                        return new com.cyvabex.databinding.FragmentSignUpSetNameBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sign_up_set_name is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_SMS_NOT_RECEIVED_NAV: {
                    if ("layout/fragment_sms_not_received_nav_0".equals(tag)) {
                        return new com.cyvabex.databinding.FragmentSmsNotReceivedNavBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sms_not_received_nav is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_VERIFY_SMS_CODE: {
                    if ("layout/fragment_verify_sms_code_0".equals(tag)) {
                        return new com.cyvabex.databinding.FragmentVerifySmsCodeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_verify_sms_code is invalid. Received: " + tag);
                }
                case LAYOUT_FRIENDS_FOOTER: {
                    if ("layout/friends_footer_0".equals(tag)) {
                        return new com.cyvabex.databinding.FriendsFooterBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for friends_footer is invalid. Received: " + tag);
                }
                case LAYOUT_GROUP_INFO: {
                    if ("layout/group_info_0".equals(tag)) {
                        return new com.cyvabex.databinding.GroupInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for group_info is invalid. Received: " + tag);
                }
                case LAYOUT_GROUP_MORE_HEADER: {
                    if ("layout/group_more_header_0".equals(tag)) {
                        return new com.cyvabex.databinding.GroupMoreHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for group_more_header is invalid. Received: " + tag);
                }
                case LAYOUT_INFO_FRAGMENT: {
                    if ("layout/info_fragment_0".equals(tag)) {
                        return new com.cyvabex.databinding.InfoFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for info_fragment is invalid. Received: " + tag);
                }
                case LAYOUT_MORE_HEADER: {
                    if ("layout/more_header_0".equals(tag)) {
                        return new com.cyvabex.databinding.MoreHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for more_header is invalid. Received: " + tag);
                }
                case LAYOUT_PARTICIPANT_MENU_HEADER: {
                    if ("layout/participant_menu_header_0".equals(tag)) {
                        return new com.cyvabex.databinding.ParticipantMenuHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for participant_menu_header is invalid. Received: " + tag);
                }
                case LAYOUT_PERMISSION_ALLOW_NAV: {
                    if ("layout/permission_allow_nav_0".equals(tag)) {
                        return new com.cyvabex.databinding.PermissionAllowNavBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for permission_allow_nav is invalid. Received: " + tag);
                }
                case LAYOUT_PERSON_INFO_REQUEST_MESSAGE: {
                    if ("layout/person_info_request_message_0".equals(tag)) {
                        return new com.cyvabex.databinding.PersonInfoRequestMessageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for person_info_request_message is invalid. Received: " + tag);
                }
                case LAYOUT_PHONE_HEADER: {
                    if ("layout/phone_header_0".equals(tag)) {
                        return new com.cyvabex.databinding.PhoneHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for phone_header is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_PHONE_LOGIN: {
                    if ("layout/fragment_phone_login_0".equals(tag)) {
                        // fragment_phone_login builds PhoneLoginBindingImpl. The class is named
                        // explicitly, not derived from the layout name.
                        return new com.cyvabex.databinding.PhoneLoginBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_phone_login is invalid. Received: " + tag);
                }
                case LAYOUT_SCAN_QR: {
                    if ("layout/scan_qr_0".equals(tag)) {
                        return new com.cyvabex.databinding.ScanQrBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for scan_qr is invalid. Received: " + tag);
                }
                case LAYOUT_SEARCH_PHONE_EMPTY: {
                    if ("layout/search_phone_empty_0".equals(tag)) {
                        return new com.cyvabex.databinding.SearchPhoneEmptyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for search_phone_empty is invalid. Received: " + tag);
                }
                case LAYOUT_SEARCH_RETRY_EMPTY: {
                    if ("layout/search_retry_empty_0".equals(tag)) {
                        return new com.cyvabex.databinding.SearchRetryEmptyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for search_retry_empty is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_SIGN_UP_CONNECT_CONTACTS: {
                    if ("layout/fragment_sign_up_connect_contacts_0".equals(tag)) {
                        return new com.cyvabex.databinding.SignUpConnectContactsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sign_up_connect_contacts is invalid. Received: " + tag);
                }
                // This case and the three after it build classes from the
                // com.cyvabex.jusc.databinding package, while their layout ids still come from
                // this module's R class.
                case LAYOUT_FRAGMENT_PERSONAL_REAL_NAME_AUTHENTICATION_FACE: {
                    if ("layout/fragment_personal_real_name_authentication_face_0".equals(tag)) {
                        return new com.cyvabex.jusc.databinding.FragmentPersonalRealNameAuthenticationFaceBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_personal_real_name_authentication_face is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_PERSONAL_REAL_NAME_AUTHENTICATION_COMPLETE: {
                    if ("layout/fragment_personal_real_name_authentication_complete_0".equals(tag)) {
                        return new com.cyvabex.jusc.databinding.PersonalRealNameAuthenticationCompleteBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_personal_real_name_authentication_complete is invalid. Received: " + tag);
                }
                case LAYOUT_REAL_NAME_AUTHENTICATION_NAV: {
                    if ("layout/real_name_authentication_nav_0".equals(tag)) {
                        return new com.cyvabex.jusc.databinding.RealNameAuthenticationNavBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for real_name_authentication_nav is invalid. Received: " + tag);
                }
                case LAYOUT_LAYOUT_REAL_NAME_TOP_TAG: {
                    if ("layout/layout_real_name_top_tag_0".equals(tag)) {
                        return new com.cyvabex.jusc.databinding.LayoutRealNameTopTagBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_real_name_top_tag is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the lookup gave 0, meaning the layout id is not in
        // INTERNAL_LAYOUT_ID_LOOKUP. Known layouts always return or throw inside their case.
        return null;
    }

    /**
     * Handles layouts with several root views. A null or empty array returns null. For a known
     * layout, a null tag on the first view throws. Every other path returns null, so no binding is
     * ever built from an array of roots.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // This guard must come before views[0] is read. Without it, an empty array would throw
        // ArrayIndexOutOfBoundsException and a null array NullPointerException.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is read; the tags of the other roots in the array are
            // never checked.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Reverse lookup from a tag string to an R.layout id. A null tag or an unknown tag returns 0.
     * For example, "layout/scan_qr_0" gives R.layout.scan_qr, while "layout/scan_qr_1" gives 0.
     */
    @Override
    public int getLayoutId(String tag) {
        // The null check comes first, so a null tag returns 0 without touching the map.
        if (tag == null) {
            return 0;
        }
        // InnerLayoutIdLookup is a nested class, so the JVM initialises it, and runs its static
        // block, on first access here; the map is built only if this method is ever called. The
        // Integer is unboxed only after the null check, which avoids a NullPointerException on a
        // miss.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Turns a BR id back into its name, for example 27 into "name". SparseArray.get returns null
     * for an id outside 0 to 70, and the method passes that null on unchanged.
     */
    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Returns a new list holding exactly one mapper, the library's baseAdapters mapper, so that a
     * caller merging mappers can consult it too. A new list and a new mapper instance are created
     * on each call.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A capacity of 1 matches the single dependency added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder for the BR id-to-name table. It is initialised only when convertBrIdToString first
     * reads sKeys. The capacity of 71 covers ids 0 to 70.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(71);

        static {
            // Ids and names are written as literals rather than read from the BR fields, so this
            // list must be kept equal to BR by hand. A mismatch would make convertBrIdToString
            // return the wrong name or null.
            sKeys.put(0, "_all");
            sKeys.put(1, "avatar");
            sKeys.put(2, "canNext");
            sKeys.put(3, "confMember");
            sKeys.put(4, "confMemberLoadingSuccess");
            sKeys.put(5, "confMemberProductData");
            sKeys.put(6, "defaultVerifyInfo");
            sKeys.put(7, "displayName");
            sKeys.put(8, "empty");
            sKeys.put(9, "emptyType");
            sKeys.put(10, "group");
            sKeys.put(11, "headerPerson");
            sKeys.put(12, "hintName");
            sKeys.put(13, "invitePhone");
            sKeys.put(14, "isFriendRequest");
            sKeys.put(15, "isFriendRequestExpired");
            sKeys.put(16, "isFromGroup");
            sKeys.put(17, "isInviteFriends");
            sKeys.put(18, "isLastItem");
            sKeys.put(19, "isLoadingFront");
            sKeys.put(20, "isManualLaunch");
            sKeys.put(21, "cyvaBexId");
            sKeys.put(22, "lastOnlineTime");
            sKeys.put(23, "member");
            sKeys.put(24, "memberCount");
            sKeys.put(25, "memberPerson");
            sKeys.put(26, "myConfMember");
            sKeys.put(27, "name");
            sKeys.put(28, "onlineState");
            sKeys.put(29, "orderInfo");
            sKeys.put(30, "outPhone");
            sKeys.put(31, "owner");
            sKeys.put(32, "person");
            sKeys.put(33, "personInvite");
            sKeys.put(34, "personalState");
            sKeys.put(35, "phone");
            sKeys.put(36, "productSkuEntity");
            sKeys.put(37, "realName");
            sKeys.put(38, "relationType");
            sKeys.put(39, "relationship");
            sKeys.put(40, "serverGroup");
            sKeys.put(41, "showFriendFunctions");
            sKeys.put(42, "state");
            sKeys.put(43, "titleText");
            sKeys.put(44, "uid");
            sKeys.put(45, "bean");
            sKeys.put(46, "confMemberLog");
            sKeys.put(47, "footerEnabled");
            sKeys.put(48, "friendRequestFlag");
            sKeys.put(49, "hint");
            sKeys.put(50, "intValue");
            sKeys.put(51, "isGroup");
            sKeys.put(52, "isLastPage");
            sKeys.put(53, "loaded");
            sKeys.put(54, "loading");
            sKeys.put(55, "longValue");
            sKeys.put(56, "manualLaunch");
            sKeys.put(57, "model");
            sKeys.put(58, "nickname");
            sKeys.put(59, "product");
            sKeys.put(60, "searchState");
            sKeys.put(61, "secondaryIntValue");
            sKeys.put(62, "sku");
            sKeys.put(63, "status");
            sKeys.put(64, "stringValue");
            sKeys.put(65, "submitEnabled");
            sKeys.put(66, "subtitle");
            sKeys.put(67, "text");
            sKeys.put(68, "title");
            sKeys.put(69, "value");
            // Last entry, id 70. An id added to BR beyond this needs a put here; the capacity can
            // be raised to match, though SparseArray grows if it is not.
            sKeys.put(70, "emptyState");
        }
    }

    /**
     * Holder for the tag-to-layout table: each key is the exact tag string that getDataBinder
     * expects for that layout, and each value is its R.layout id. getLayoutId is the only reader
     * shown.
     */
    private static class InnerLayoutIdLookup {
        /**
         * A capacity of 40 is the number of layouts; HashMap's load factor means it may still
         * resize while the 40 entries are put.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(40);

        static {
            // Each key must be spelled exactly like the string tested in the matching switch case.
            // Otherwise getLayoutId and getDataBinder would disagree about which tag belongs to a
            // layout.
            sKeys.put("layout/sign_up_add_contacts_0", R.layout.sign_up_add_contacts);
            sKeys.put("layout/fragment_sign_up_invite_contacts_0", R.layout.fragment_sign_up_invite_contacts);
            sKeys.put("layout/empty_view_0", R.layout.empty_view);
            sKeys.put("layout/find_friends_activity_0", R.layout.find_friends_activity);
            sKeys.put("layout/activity_info_0", R.layout.activity_info);
            sKeys.put("layout/activity_my_qr_0", R.layout.activity_my_qr);
            sKeys.put("layout/activity_no_toolbar_nav_0", R.layout.activity_no_toolbar_nav);
            sKeys.put("layout/activity_search_friends_0", R.layout.activity_search_friends);
            sKeys.put("layout/activity_send_friend_request_0", R.layout.activity_send_friend_request);
            sKeys.put("layout/add_friends_0", R.layout.add_friends);
            sKeys.put("layout/conf_menu_header_0", R.layout.conf_menu_header);
            sKeys.put("layout/fragment_cyvabex_id_login_nav_0", R.layout.fragment_cyvabex_id_login_nav);
            sKeys.put("layout/empty_friends_0", R.layout.empty_friends);
            sKeys.put("layout/fragment_bind_social_account_nav_0", R.layout.fragment_bind_social_account_nav);
            sKeys.put("layout/fragment_cyvabex_id_sign_up_pick_id_0", R.layout.fragment_cyvabex_id_sign_up_pick_id);
            sKeys.put("layout/fragment_cyvabex_id_sign_up_set_id_0", R.layout.fragment_cyvabex_id_sign_up_set_id);
            sKeys.put("layout/fragment_password_nav_0", R.layout.fragment_password_nav);
            sKeys.put("layout/fragment_sign_up_set_birthday_0", R.layout.fragment_sign_up_set_birthday);
            sKeys.put("layout/fragment_sign_up_set_name_0", R.layout.fragment_sign_up_set_name);
            sKeys.put("layout/fragment_sign_up_phone_0", R.layout.fragment_sign_up_phone);
            sKeys.put("layout/fragment_sms_not_received_nav_0", R.layout.fragment_sms_not_received_nav);
            sKeys.put("layout/fragment_verify_sms_code_0", R.layout.fragment_verify_sms_code);
            sKeys.put("layout/friends_footer_0", R.layout.friends_footer);
            sKeys.put("layout/group_info_0", R.layout.group_info);
            sKeys.put("layout/group_more_header_0", R.layout.group_more_header);
            sKeys.put("layout/info_fragment_0", R.layout.info_fragment);
            sKeys.put("layout/more_header_0", R.layout.more_header);
            sKeys.put("layout/participant_menu_header_0", R.layout.participant_menu_header);
            sKeys.put("layout/permission_allow_nav_0", R.layout.permission_allow_nav);
            sKeys.put("layout/person_info_request_message_0", R.layout.person_info_request_message);
            sKeys.put("layout/phone_header_0", R.layout.phone_header);
            sKeys.put("layout/fragment_phone_login_0", R.layout.fragment_phone_login);
            sKeys.put("layout/scan_qr_0", R.layout.scan_qr);
            sKeys.put("layout/search_phone_empty_0", R.layout.search_phone_empty);
            sKeys.put("layout/search_retry_empty_0", R.layout.search_retry_empty);
            sKeys.put("layout/fragment_sign_up_connect_contacts_0", R.layout.fragment_sign_up_connect_contacts);
            sKeys.put("layout/fragment_personal_real_name_authentication_face_0", R.layout.fragment_personal_real_name_authentication_face);
            sKeys.put("layout/fragment_personal_real_name_authentication_complete_0", R.layout.fragment_personal_real_name_authentication_complete);
            sKeys.put("layout/real_name_authentication_nav_0", R.layout.real_name_authentication_nav);
            // Last of the 40 tag entries; the count matches INTERNAL_LAYOUT_ID_LOOKUP, one entry
            // per layout.
            sKeys.put("layout/layout_real_name_top_tag_0", R.layout.layout_real_name_top_tag);
        }
    }
}
