/*
 * Keeps one push manager per process, created lazily by getOrCreate and torn down by release.
 * release only schedules destruction on TaskRunner and returns at once. The scheduled task takes
 * the same class lock as the static methods, checks the instance again and then destroys it.
 */
package com.zenrimex.conference;

public abstract class PushManager2 {
    private static PushManager2 instance;

    /**
     * Once an instance exists, later calls return it and ignore their arguments.
     */
    public static synchronized PushManager2 getOrCreate(ConfConfig provider, PushTokenListener listener) {
        if (null != instance)
            return instance;
        instance = new PushManagerImpl(provider, listener);
        return instance;
    }

    public static synchronized void release() {
        if (null == instance) {
            return;
        }

        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (PushManager2.class) {
                    if (null == instance) {
                        return;
                    }
                    instance.destroy();
                    instance = null;
                }
            }
        });
    }

    public abstract boolean init(int pushType, String notifyAppID);
    public abstract boolean uninit();
    public abstract int register(int pushType, String homeServerUri, String token);
    public abstract void dispatchPush(String identity, int rule, String content);
    protected abstract void destroy();
}
