/*
 * A FIFO buffer of CallEvents backed by a linked list. dequeue and peek return null when the queue
 * is empty; they never throw.
 */
package com.zenrimex.cyvabex.call.bean;

import java.util.Queue;

public class CallEventQueue {
    private Queue<CallEvent> events = com.google.common.collect.Lists.newLinkedList();

    public void enqueue(int type, String key, String value) {
        events.offer(new CallEvent(type, key, value));
    }

    public void enqueue(CallEvent event) {
        events.offer(event);
    }

    public CallEvent dequeue() {
        return events.poll();
    }

    public CallEvent peek() {
        return events.peek();
    }

    public int size() {
        return events.size();
    }

    public void clear() {
        events.clear();
    }
}
