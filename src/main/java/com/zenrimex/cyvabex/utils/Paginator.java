/*
 * Cuts a fixed-size window out of a list, roughly centred on status, and records the window's
 * start offset.
 */
package com.zenrimex.cyvabex.utils;

import java.util.List;

public class Paginator {

    public static <T> Page<T> paginate(List<T> allItems, int status, int itemsPerPage) {
        int total = allItems.size();
        // A list no longer than one page is returned as it is, not copied, with offset 0.
        if (total <= itemsPerPage) { // include empty
            return new Page<>(allItems, 0);
        }
        // Centres on status but clamps the window to the list: with 20 items, 10 per page and
        // status 15, max(0, 10) = 10 and min(10, 20 - 10) = 10, giving items 10 to 19.
        int offset = Math.max(0, status - (itemsPerPage / 2));
        offset = Math.min(offset, total - itemsPerPage);
        // The subList view is copied into a new list, so the page does not depend on allItems
        // afterwards.
        List<T> items = com.google.common.collect.Lists.newArrayList(allItems.subList(offset, offset + itemsPerPage));
        return new Page<>(items, offset);
    }

    public static class Page<T> {

        private List<T> items;
        private int offset;

        Page(List<T> items, int offset) {
            this.items = items;
            this.offset = offset;
        }

        public List<T> getItems() {
            return items;
        }

        public int getOffset() {
            return offset;
        }
    }
}
