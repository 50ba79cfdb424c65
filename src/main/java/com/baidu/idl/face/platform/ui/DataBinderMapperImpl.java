/*
 * Data-binding mapper for a module that declares no binding layouts of its own. Its tag table and
 * layout-name map are empty, so both getDataBinder overloads return null and getLayoutId returns 0
 * for every tag. The BR-name lookup knows only id 0. collectDependencies hands back the
 * base-adapters mapper so the binding framework can consult that mapper as well.
 */
package com.baidu.idl.face.platform.ui;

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
   * Empty, and SparseIntArray.get returns 0 for a missing key, so the "> 0" test in getDataBinder
   * is false for every layout id.
   */
  private static final SparseIntArray tagRequiredLayouts = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View v, int layoutId) {
    // Throws only for a layout marked tag-required whose root view has no tag; otherwise this
    // mapper has no binding to offer and returns null.
    if (tagRequiredLayouts.get(layoutId) > 0 && v.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // Null or empty arrays return null rather than throwing, and only the first view's tag is
    // checked.
    if (views == null || views.length == 0 || tagRequiredLayouts.get(layoutId) <= 0 || views[0].getTag() != null) {
      return null;
    }
    throw new RuntimeException("view must have a tag");
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown name yields null; the check below turns it into 0 rather than letting the
    // unboxing throw.
    Integer tmpVal = LayoutIdMap.layoutIdsByName.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for any id other than 0.
    return BrIdNameMap.brNamesById.get(id);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class LayoutIdMap {
    static final HashMap<String, Integer> layoutIdsByName = new HashMap<String, Integer>(0);
  }

  private static class BrIdNameMap {
    static final SparseArray<String> brNamesById = new SparseArray<String>(1);
    static {
      // Id 0 is the only entry, named "_all".
      brNamesById.put(0, "_all");
    }
  }

}
