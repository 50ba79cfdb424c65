/*
 * Data-binding mapper for a module that declares no bindable layouts of its own. The tag-required
 * table and the layout lookup are both empty. As a result, getDataBinder returns null after its
 * tag checks, getLayoutId returns 0 for every tag, and real bindings are resolved by the mappers
 * listed in collectDependencies. The one populated table maps BR ids 0 to 44 to property names for
 * convertBrIdToString.
 */
package com.zenrimex.cyvabex;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Marks layouts whose root view must carry a tag. Nothing is ever put into it, so get returns
   * the default 0 and neither tag check can throw.
   */
  private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    if(tagRequiredIds.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // The view-array variant returns null for a null or empty array before touching views[0].
    if(views == null || views.length == 0) {
      return null;
    }
    // With the empty table, every layout id takes this early return.
    if(tagRequiredIds.get(layoutId) <= 0) {
      return null;
    }
    if(views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A null tag and an unknown tag both give 0. The lookup map is empty, so every tag currently
    // does.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An id outside 0 to 44, such as 45, yields null from the SparseArray.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Five mappers from dependent modules, including the data binding library's base adapters,
    // which the framework consults for layouts this mapper does not know.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.baidu.idl.face.platform.ui.DataBinderMapperImpl());
    result.add(new com.zenrimex.meeting.DataBinderMapperImpl());
    result.add(new com.cyvabex.DataBinderMapperImpl());
    result.add(new com.cyvabex.jusc.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Maps BR ids to bindable property names. Id 0, "_all", is the data binding convention for
     * every property at once.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(45);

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
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Always empty, so getLayoutId resolves nothing here.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
