/*
 * Process-wide holder for the ordered set of selected media, the media whose thumbnails were
 * edited, and the listeners told about changes. An item's place in selectedImages is its selection
 * number minus one. Both lists store copies, and every lookup uses List.indexOf, so MediaBean
 * equality has to match a stored copy to the live list item. When the list is reloaded,
 * renumberSelected and applyUpdates put selection numbers and edited thumbnails back onto the new
 * items.
 */
package com.zenrimex.cyvabex.im.shareimage;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.avatar.MediaBean;
import com.cyvabex.R;

import java.util.Iterator;
import java.util.List;

public class ImageSelection {

    /**
     * Holds copies made by addImage, so later changes to a list item reach these copies only
     * through syncImage or updateImageSelection.
     */
    private List<MediaBean> selectedImages = com.google.common.collect.Lists.newArrayList();
    /**
     * Copies of selected items whose thumbnail was edited, kept so that applyUpdates can restore
     * the edit after the list is reloaded.
     */
    private List<MediaBean> updatedImages = com.google.common.collect.Lists.newArrayList();
    private List<SelectionListener> listeners = com.google.common.collect.Lists.newArrayList();

    public interface SelectionListener {
        void onImageChanged(MediaBean mediaBean);
        void onSelectionCleared();
    }

    public void addListener(SelectionListener listener) {
        // Adding a listener that is already registered does nothing, so each listener is called at
        // most once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SelectionListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void notifyImageChanged(MediaBean mediaBean) {
        for (SelectionListener listener : listeners) {
            listener.onImageChanged(mediaBean);
        }
    }

    public boolean addImage(MediaBean mediaBean) {
        // The limit comes from the resource integer max_send_image_or_video. For example, with a
        // limit of 9 and 9 items selected, this returns false and changes nothing.
        if (selectedImages.size() >= App.getInstance().getResources().getInteger(R.integer.max_send_image_or_video)) {
            return false;
        }
        // The number is set on the caller's object before copying, so the list item and the stored
        // copy both carry it.
        mediaBean.setSelectionIndex(selectedImages.size() + 1);
        selectedImages.add(mediaBean.copy());
        return true;
    }

    public MediaBean getImage(int index) {
        return selectedImages.get(index);
    }

    public List<MediaBean> getSelectedImages() {
        // Returns the live list rather than a copy, so changing it changes the selection.
        return selectedImages;
    }

    public List<MediaBean> getSelectedCopies() {
        List<MediaBean> copies = com.google.common.collect.Lists.newArrayList();
        for (MediaBean mediaBean : selectedImages) {
            copies.add(mediaBean.copy());
        }
        return copies;
    }

    public int getSelectedCount() {
        return selectedImages.size();
    }

    public void removeImage(MediaBean mediaBean) {
        selectedImages.remove(mediaBean);
    }

    /**
     * Takes a zero-based list position, which is the item's selection number minus one.
     */
    public void removeImageAt(int index) {
        selectedImages.remove(index);
    }

    public void syncImage(MediaBean mediaBean) {
        int pos = selectedImages.indexOf(mediaBean);
        if (pos != -1) {
            selectedImages.get(pos).setSelectionIndex(mediaBean.getSelectionIndex());
            selectedImages.get(pos).setThumbUri(mediaBean.getThumbUri());
        }
    }

    /**
     * Records a thumbnail edit only for a selected item and returns false otherwise. An existing
     * record is overwritten rather than added twice.
     */
    public boolean updateImageSelection(MediaBean mediaBean) {
        int pos = selectedImages.indexOf(mediaBean);
        if (pos != -1) {
            selectedImages.get(pos).setThumbUri(mediaBean.getThumbUri());
            int index = updatedImages.indexOf(mediaBean);
            if (index != -1) {
                updatedImages.get(index).setThumbUri(mediaBean.getThumbUri());
            } else {
                updatedImages.add(mediaBean.copy());
            }
            return true;
        }
        return false;
    }

    /**
     * Numbers the items in newImages by selection order, counting only the items that are present.
     * If A, B and C are selected and B is missing, A gets 1 and C gets 2. The stored copies keep
     * their old numbers.
     */
    public void renumberSelected(List<MediaBean> newImages) {
        if (selectedImages.isEmpty()) {
            return;
        }
        int nextIndex = 1;
        for (MediaBean image : selectedImages) {
            int pos = newImages.indexOf(image);
            if (pos != -1) {
                newImages.get(pos).setSelectionIndex(nextIndex++);
            }
        }
    }

    public void applyUpdates(List<MediaBean> newImages) {
        if (updatedImages.isEmpty()) {
            return;
        }
        for (MediaBean mediaBean : updatedImages) {
            int index = newImages.indexOf(mediaBean);
            if (index != -1) {
                newImages.get(index).setThumbUri(mediaBean.getThumbUri());
            }
        }
    }

    /**
     * Drops selected items that are missing from validImages, without renumbering anything or
     * notifying listeners.
     */
    public void pruneSelected(List<MediaBean> validImages) {
        if (selectedImages.isEmpty()) {
            return;
        }
        Iterator<MediaBean> it = selectedImages.iterator();
        while (it.hasNext()) {
            MediaBean image = it.next();
            if (validImages.indexOf(image) == -1) {
                it.remove();
            }
        }
    }

    public void pruneUpdates(List<MediaBean> validImages) {
        if (updatedImages.isEmpty()) {
            return;
        }
        Iterator<MediaBean> it = updatedImages.iterator();
        while (it.hasNext()) {
            MediaBean image = it.next();
            if (validImages.indexOf(image) == -1) {
                it.remove();
            }
        }
    }

    public void clear() {
        boolean hadSelection = !selectedImages.isEmpty();
        boolean hadUpdates = !updatedImages.isEmpty();
        selectedImages.clear();
        updatedImages.clear();
        // Listeners hear onSelectionCleared only when there was something to clear.
        if (hadSelection || hadUpdates) {
            for (SelectionListener listener : listeners) {
                listener.onSelectionCleared();
            }
        }
    }

    /**
     * The instance is created when getInstance first loads this holder class.
     */
    private static class InstanceHolder {
        private static final ImageSelection INSTANCE = new ImageSelection();
    }

    public static ImageSelection getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
