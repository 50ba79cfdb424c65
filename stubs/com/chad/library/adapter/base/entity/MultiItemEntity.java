// Stand-in for BaseRecyclerViewAdapterHelper v2 (com.github.CymChad:BaseRecyclerViewAdapterHelper, JitPack only,
// not served here): com.chad.library.adapter.base.entity.MultiItemEntity, as the app calls it.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
