/*
 * Groups small carrier classes that tie a CallLog to extra data, either a boolean flag or the
 * holder and the start and end coordinates of a swipe. Each class exposes its values only through
 * getters, and no field is assigned outside a constructor.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.viewholder.MessageHolder;

public class MessageListItems {
    public static class FlaggedCallLog {
        private CallLog callLog;
        private boolean flag;

        /**
         * Takes the flag before the call log, the reverse of the field order.
         */
        public FlaggedCallLog(boolean flag, CallLog callLog) {
            this.flag = flag;
            this.callLog = callLog;
        }

        public CallLog getCallLog() {
            return callLog;
        }

        public boolean getFlag() {
            return flag;
        }
    }

    public static class SelectedCallLog {
        private CallLog callLog;

        public CallLog getCallLog() {
            return callLog;
        }
    }

    public static class CallLogWrapper {
        private CallLog callLog;

        public CallLogWrapper(CallLog callLog) {
            this.callLog = callLog;
        }

        public CallLog getCallLog() {
            return callLog;
        }
    }

    public static class SwipeInfo {
        private CallLog callLog;
        private MessageHolder holder;
        private float endX;
        private float endY;
        private float startX;
        private float startY;

        /**
         * Coordinates arrive as start x, start y, end x, end y, and the getters return them
         * unchanged.
         */
        public SwipeInfo(CallLog callLog, MessageHolder holder, float startX, float startY, float endX, float endY) {
            this.callLog = callLog;
            this.holder = holder;
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        public CallLog getCallLog() {
            return callLog;
        }

        public MessageHolder getHolder() {
            return holder;
        }

        public float getEndX() {
            return endX;
        }

        public float getEndY() {
            return endY;
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }
    }
}
