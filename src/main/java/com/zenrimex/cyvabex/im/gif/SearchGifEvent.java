/*
 * Event that carries one GIF search result: an untyped data payload together with the keyword,
 * page number and replaceData flag it belongs to. toString leaves out the payload.
 */
package com.zenrimex.cyvabex.im.gif;

public class SearchGifEvent {
    private Object data;
    private String keyword;
    private int page;
    /**
     * Tells the receiver whether this result replaces the current list, as for a new keyword,
     * rather than being appended to it.
     */
    private boolean replaceData;

    public SearchGifEvent(Object data, String keyword, int page, boolean replaceData) {
        this.data = data;
        this.keyword = keyword;
        this.page = page;
        this.replaceData = replaceData;
    }

    public Object getData() {
        return data;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getPage() {
        return page;
    }

    public boolean isReplaceData() {
        return replaceData;
    }

    @Override
    public String toString() {
        return "SearchGifEvent{" +
                "keyword='" + keyword + '\'' +
                ", page=" + page +
                ", replaceData=" + replaceData +
                '}';
    }
}
