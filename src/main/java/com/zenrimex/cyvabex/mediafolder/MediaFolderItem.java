package com.zenrimex.cyvabex.mediafolder;

/**
 * One media folder as MediaFolderAdapter shows it: its name, the path of its cover image and how
 * many media files it holds.
 */
public class MediaFolderItem {

    private final String name;
    private final String coverPath;
    private final int count;

    public MediaFolderItem(String name, String coverPath, int count) {
        this.name = name;
        this.coverPath = coverPath;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }
}
