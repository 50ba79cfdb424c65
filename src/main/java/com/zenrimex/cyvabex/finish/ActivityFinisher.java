/*
 * Callbacks that each finish an activity, identified by a Message's obj, one callback per kind of
 * message.
 */
package com.zenrimex.cyvabex.finish;

import android.os.Message;

public interface ActivityFinisher {
    void onFinishTokenMessage(Message message);
    void onFinishBinderMessage(Message message);
    void onFinishActivityMessage(Message message);
    void onFinishRecordMessage(Message message);
}
