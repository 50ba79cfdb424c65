/*
 * Maps layout resource ids and tag strings to data binding classes for the real-name certification
 * screens, and maps binding property ids to their names. A framework caller passes an inflated
 * root view and its layout id to getDataBinder. That method looks the id up in layoutCodes, checks
 * the view's tag against the expected tag string and builds the matching binding. getLayoutId runs
 * the reverse path from tag to layout id, and collectDependencies hands back further mappers so
 * layouts this one does not know can be resolved by them.
 */
package com.cyvabex.jusc;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvabex.jusc.databinding.PersonalRealNameCertificationBinding;
import com.cyvabex.jusc.databinding.PersonalRealNameCertificationCompleteBinding;
import com.cyvabex.jusc.databinding.PersonalRealNameCertificationFaceBinding;
import com.cyvabex.jusc.databinding.RealNameAuthenticationBinding;
import com.cyvabex.jusc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DataBindingMapper
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Turns each of the four known layout resource ids into a local code from 1 to 4, used by the
     * switch in getDataBinder; SparseIntArray.get returns 0 for any id not put here, which callers
     * read as unknown.
     */
    private static final SparseIntArray layoutCodes = new SparseIntArray(4);

    static {
        layoutCodes.put(R.layout.fragment_nav_personal_real_name_certification, 1);
        layoutCodes.put(R.layout.fragment_nav_personal_real_name_certification_complete, 2);
        layoutCodes.put(R.layout.fragment_nav_personal_real_name_certification_face, 3);
        layoutCodes.put(R.layout.fragment_nav_real_name_authentication, 4);
    }

    /**
     * Nested holder so the tag map is built only when this class is first touched, on the first
     * getLayoutId call, under the JVM's class initialization rules.
     */
    private static class LayoutIdHolder {

        /**
         * Keys are the same tag strings that getDataBinder compares against, so each key must stay
         * identical to its literal there, including case.
         */
        static final HashMap<String, Integer> layoutIds = new HashMap<>(4);

        static {
            layoutIds.put("layout/fragment_nav_personal_real_name_certification_0", R.layout.fragment_nav_personal_real_name_certification);
            layoutIds.put("layout/fragment_nav_personal_real_name_certification_complete_0", R.layout.fragment_nav_personal_real_name_certification_complete);
            layoutIds.put("layout/fragment_nav_personal_real_name_certification_face_0", R.layout.fragment_nav_personal_real_name_certification_face);
            layoutIds.put("layout/fragment_nav_real_name_authentication_0", R.layout.fragment_nav_real_name_authentication);
        }
    }

    /**
     * Holder for the property id to name table, built on the first convertBrIdToString call.
     */
    private static class BrIdHolder {

        static final SparseArray<String> brIdNames;

        static {
            // Ids run densely from 0 to 36, which is 37 entries and matches the initial capacity.
            brIdNames = new SparseArray<>(37);
            {
                brIdNames.put(0, "_all");
                brIdNames.put(1, "avatar");
                brIdNames.put(2, "canNext");
                brIdNames.put(3, "defaultVerifyInfo");
                brIdNames.put(4, "displayName");
                brIdNames.put(5, "empty");
                brIdNames.put(6, "emptyType");
                brIdNames.put(7, "group");
                brIdNames.put(8, "headerPerson");
                brIdNames.put(9, "hintName");
                brIdNames.put(10, "invitePhone");
                brIdNames.put(11, "isFriendRequest");
                brIdNames.put(12, "isFriendRequestExpired");
                brIdNames.put(13, "isFromGroup");
                brIdNames.put(14, "isInviteFriends");
                brIdNames.put(15, "isLastItem");
                brIdNames.put(16, "isLoadingFront");
                brIdNames.put(17, "isManualLaunch");
                brIdNames.put(18, "cyvaBexId");
                brIdNames.put(19, "lastOnlineTime");
                brIdNames.put(20, "memberCount");
                brIdNames.put(21, "name");
                brIdNames.put(22, "onlineState");
                brIdNames.put(23, "outPhone");
                brIdNames.put(24, "owner");
                brIdNames.put(25, "person");
                brIdNames.put(26, "personInvite");
                brIdNames.put(27, "personalState");
                brIdNames.put(28, "phone");
                brIdNames.put(29, "realName");
                brIdNames.put(30, "relationType");
                brIdNames.put(31, "relationship");
                brIdNames.put(32, "serverGroup");
                brIdNames.put(33, "showFriendFunctions");
                brIdNames.put(34, "state");
                brIdNames.put(35, "titleText");
                brIdNames.put(36, "uid");
            }
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown layoutId yields 0, which skips the block and returns null so another mapper
        // can be tried.
        int localizedLayoutId = layoutCodes.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag carries the layout's tag string; a missing tag on a known layout is treated
            // as an error rather than a miss.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1:
                    // Calling equals on the constant needs no cast and gives false for a tag of
                    // any non-String type, which then throws below.
                    if ("layout/fragment_nav_personal_real_name_certification_0".equals(tag)) {
                        return new PersonalRealNameCertificationBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_nav_personal_real_name_certification is invalid. Received: " + tag);
                case 2:
                    if ("layout/fragment_nav_personal_real_name_certification_complete_0".equals(tag)) {
                        return new PersonalRealNameCertificationCompleteBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_nav_personal_real_name_certification_complete is invalid. Received: " + tag);
                case 3:
                    if ("layout/fragment_nav_personal_real_name_certification_face_0".equals(tag)) {
                        return new PersonalRealNameCertificationFaceBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_nav_personal_real_name_certification_face is invalid. Received: " + tag);
                case 4:
                    if ("layout/fragment_nav_real_name_authentication_0".equals(tag)) {
                        return new RealNameAuthenticationBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_nav_real_name_authentication is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Null or empty input yields null before any lookup.
        if (views == null || views.length == 0) {
            return null;
        }
        // For a known layout only the first view's tag is checked; with a tag present the method
        // still returns null, as no case here builds a binding from several root views.
        int localizedLayoutId = layoutCodes.get(layoutId);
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
        if (tag == null) {
            return 0;
        }
        // For example, "layout/fragment_nav_real_name_authentication_0" gives
        // R.layout.fragment_nav_real_name_authentication, while an unlisted tag gives null here
        // and 0 from the method.
        final Integer tmpVal = LayoutIdHolder.layoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for a missing key, so convertBrIdToString(21) gives "name"
        // but convertBrIdToString(37) gives null.
        final String tmpVal = BrIdHolder.brIdNames.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Returns three other mappers, including the library base adapters mapper, so the
        // framework can also resolve layouts and ids from those modules; a new list with new
        // instances is built on each call.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.baidu.idl.face.platform.ui.DataBinderMapperImpl());
        result.add(new com.cyvabex.DataBinderMapperImpl());
        return result;
    }
}
