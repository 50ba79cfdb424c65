/*
 * Resolves the binding class for a layout of this module in two steps: the Android layout resource
 * id is mapped to a small local constant, then the root view's tag string picks the matching Impl
 * class. getLayoutId runs the other way, from tag to resource id, and convertBrIdToString turns a
 * bindable id back into its name. Layouts not listed here give null or 0, and collectDependencies
 * names two further mappers, one for the base adapters and one for the com.cyvabex module.
 */
package com.zenrimex.meeting;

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
     * Local numbers start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 means
     * the layout is not one of this module's.
     */
    private static final int LAYOUT_ACTIVITY_MEETING_USER_CENTER = 1;
    private static final int LAYOUT_CONF_MEMBER_ACTIVITY = 2;
    private static final int LAYOUT_CONF_MEMBER_CONTENT = 3;
    /**
     * LAYOUT_D and LAYOUT_E stand for the resource layouts d and e, which getDataBinder binds to
     * ConfMemberOrderInfoBindingImpl and ConfMemberOrderListBindingImpl.
     */
    private static final int LAYOUT_D = 4;
    private static final int LAYOUT_E = 5;
    private static final int LAYOUT_CONF_MEMBER_PURCHASE = 6;
    private static final int LAYOUT_FRAGMENT_CONF_MEMBER_ORDER_LIST = 7;
    private static final int LAYOUT_LAYOUT_CONF_MEMBER_ORDER_EMPTY = 8;
    private static final int LAYOUT_PRODUCT_SKU = 9;

    /**
     * Capacity 9 matches the nine layouts entered in the static block below.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_meeting_user_center, LAYOUT_ACTIVITY_MEETING_USER_CENTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.conf_member_activity, LAYOUT_CONF_MEMBER_ACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.conf_member_content, LAYOUT_CONF_MEMBER_CONTENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.d, LAYOUT_D);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.e, LAYOUT_E);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.conf_member_purchase, LAYOUT_CONF_MEMBER_PURCHASE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_conf_member_order_list, LAYOUT_FRAGMENT_CONF_MEMBER_ORDER_LIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_conf_member_order_empty, LAYOUT_LAYOUT_CONF_MEMBER_ORDER_EMPTY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.product_sku, LAYOUT_PRODUCT_SKU);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown resource id yields 0 here, which skips the switch and reaches the final
        // return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is the layout name with a _0 suffix, as checked in each case; a root view
            // carrying no tag at all is rejected before any case runs.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITY_MEETING_USER_CENTER: {
                    // Each case compares the exact tag string, so a view tagged for another layout
                    // throws IllegalArgumentException instead of getting the wrong binding class.
                    if ("layout/activity_meeting_user_center_0".equals(tag)) {
                        return new com.zenrimex.meeting.databinding.ActivityMeetingUserCenterBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_meeting_user_center is invalid. Received: " + tag);
                }
                case LAYOUT_CONF_MEMBER_ACTIVITY: {
                    if ("layout/conf_member_activity_0".equals(tag)) {
                        return new com.zenrimex.meeting.databinding.ConfMemberActivityBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for conf_member_activity is invalid. Received: " + tag);
                }
                case LAYOUT_CONF_MEMBER_CONTENT: {
                    if ("layout/conf_member_content_0".equals(tag)) {
                        return new com.zenrimex.meeting.databinding.ConfMemberContentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for conf_member_content is invalid. Received: " + tag);
                }
                case LAYOUT_D: {
                    if ("layout/d_0".equals(tag)) {
                        return new com.zenrimex.meeting.databinding.ConfMemberOrderInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for d is invalid. Received: " + tag);
                }
                case LAYOUT_E: {
                    if ("layout/e_0".equals(tag)) {
                        return new com.zenrimex.meeting.databinding.ConfMemberOrderListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for e is invalid. Received: " + tag);
                }
                case LAYOUT_CONF_MEMBER_PURCHASE: {
                    if ("layout/conf_member_purchase_0".equals(tag)) {
                        return new com.zenrimex.meeting.databinding.ConfMemberPurchaseBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for conf_member_purchase is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENT_CONF_MEMBER_ORDER_LIST: {
                    if ("layout/fragment_conf_member_order_list_0".equals(tag)) {
                        return new com.zenrimex.meeting.databinding.FragmentConfMemberOrderListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_conf_member_order_list is invalid. Received: " + tag);
                }
                case LAYOUT_LAYOUT_CONF_MEMBER_ORDER_EMPTY: {
                    if ("layout/layout_conf_member_order_empty_0".equals(tag)) {
                        return new com.zenrimex.meeting.databinding.LayoutConfMemberOrderEmptyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_conf_member_order_empty is invalid. Received: " + tag);
                }
                case LAYOUT_PRODUCT_SKU: {
                    if ("layout/product_sku_0".equals(tag)) {
                        return new com.zenrimex.meeting.databinding.ProductSkuBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for product_sku is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when layoutId is absent from INTERNAL_LAYOUT_ID_LOOKUP, since every matched
        // case either returns or throws.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // This overload never builds a binding: a null or empty array, an unknown layout and a
        // tagged first view all give null, and only an untagged first view of a known layout
        // throws.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag maps to 0, the same result as an unknown tag, so callers test for 0.
        if (tag == null) {
            return 0;
        }
        // The map is built when InnerLayoutIdLookup is first loaded; e.g. "layout/product_sku_0"
        // returns R.layout.product_sku.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for any id outside 0 to 69, as SparseArray.get does for a missing key.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Both mappers go into the list so that layouts and ids from the base adapters module and
        // from the com.cyvabex module resolve as well.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.cyvabex.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder class, so the 70-name table is built only when convertBrIdToString first needs it;
     * its keys must equal the values in BR or a lookup returns the wrong name.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(70);

        static {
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
        }
    }

    /**
     * Inverse of the tag checks in getDataBinder: each tag string maps to its layout resource, one
     * entry for each of the nine layouts.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

        static {
            sKeys.put("layout/activity_meeting_user_center_0", R.layout.activity_meeting_user_center);
            sKeys.put("layout/conf_member_activity_0", R.layout.conf_member_activity);
            sKeys.put("layout/conf_member_content_0", R.layout.conf_member_content);
            sKeys.put("layout/d_0", R.layout.d);
            sKeys.put("layout/e_0", R.layout.e);
            sKeys.put("layout/conf_member_purchase_0", R.layout.conf_member_purchase);
            sKeys.put("layout/fragment_conf_member_order_list_0", R.layout.fragment_conf_member_order_list);
            sKeys.put("layout/layout_conf_member_order_empty_0", R.layout.layout_conf_member_order_empty);
            sKeys.put("layout/product_sku_0", R.layout.product_sku);
        }
    }
}
