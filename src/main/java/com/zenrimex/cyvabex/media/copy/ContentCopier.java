/*
 * Copies the bytes behind a content Uri into a file path. It opens a read descriptor through the
 * content resolver, then moves bytes with FileChannel.transferTo in a loop until the reported size
 * is reached. try-with-resources closes the descriptor and both channels, and I/O or permission
 * errors are printed and return false.
 */
package com.zenrimex.cyvabex.media.copy;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Copies a content Uri into a file through the descriptor's channel.
 */
public class ContentCopier {

    /**
     * Returns true only when the whole content was written to filePath.
     */
    public boolean copyUri(Context context, Uri uri, String filePath) {
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (descriptor == null) {
                return false;
            }
            try (FileChannel in = new FileInputStream(descriptor.getFileDescriptor()).getChannel();
                 FileChannel out = new FileOutputStream(filePath).getChannel()) {
                // Empty content gives size 0 and returns false, even though FileOutputStream has
                // already created or truncated filePath.
                long size = in.size();
                long done = 0;
                while (done < size) {
                    // transferTo may move fewer bytes than asked, hence the loop. A result of 0 or
                    // less stops it, leaving done below size, so the method returns false.
                    long n = in.transferTo(done, size - done, out);
                    if (n <= 0) {
                        break;
                    }
                    done += n;
                }
                return size > 0 && done == size;
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}
