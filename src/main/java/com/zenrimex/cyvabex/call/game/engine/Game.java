/*
 * Base class for a game that keeps its state, game-unit size, time, score, stage and a z-sorted
 * sprite list. Input arrives as a GameEvent through dispatchEvent, which passes it to handleEvent;
 * "load", "start" and "tick" map to the abstract hooks. Only an event the game reports as handled
 * goes on to the event listeners. State and stage changes notify StateListeners, and requestRedraw
 * asks the attached Redraw, usually a GameView, to repaint.
 */
package com.zenrimex.cyvabex.call.game.engine;

import com.zenrimex.cyvabex.call.game.sprite.Sprite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Game {

    /**
     * 游戏状态
     */
    public enum GameState {
        GameInitialized,
        GameLoaded,
        GameRunning,
        GameShowing,
        GameOver,
    }

    /**
     * Ascending z order: after sorting, sprites with a smaller z come first, so GameView draws
     * them first and they sit underneath.
     */
    private static Comparator<Sprite> ZORDER = (s1, s2) -> s1.getZ() - s2.getZ();

    /**
     * 游戏状态
     */
    private GameState state = GameState.GameInitialized;

    /**
     * 游戏时间，单位毫秒
     */
    private long time;

    /**
     * 游戏宽度
     */
    private float width;

    /**
     * 游戏高度
     */
    private float height;

    protected BitmapLoader bitmapLoader;

    private Redraw redrawListener;

    /**
     * 是否接受触摸输入
     */
    private boolean running = true;

    /**
     * 游戏当前分数
     */
    private int score;

    private int stage;

    /**
     * Sorting happens only when a sprite is added, so a z changed later takes effect at the next
     * addSprite.
     */
    private List<Sprite> sprites = new ArrayList<>();
    private final List<StateListener> stateListeners = new ArrayList<>();
    private final List<GameEventListener> eventListeners = new ArrayList<>();

    /**
     * Each hook returns true when it handled the event, which is what lets dispatchEvent forward
     * it to event listeners.
     */
    protected abstract boolean onLoad();
    protected abstract boolean onStart();
    protected abstract boolean onTick();

    public void setBitmapLoader(BitmapLoader bitmapLoader) {
        this.bitmapLoader = bitmapLoader;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 派发事件，响应事件逻辑，发出事件给监听者
     */
    public void dispatchEvent(GameEvent event) {
        // If the event is not handled, no listener hears of it.
        boolean consumed = handleEvent(event);
        if (consumed) {
            for (GameEventListener listener : eventListeners) {
                listener.onEvent(event);
            }
        }
    }

    /**
     * A null event, or any name other than load, start and tick (including "touch_down"), returns
     * false here, so a subclass must override this method for touches to count as handled.
     */
    protected boolean handleEvent(GameEvent event) {
        if (event == null) {
            return false;
        }
        String eventName = event.getName();
        if ("load".equals(eventName)) {
            return onLoad();
        } else if ("start".equals(eventName)) {
            return onStart();
        } else if ("tick".equals(eventName)) {
            return onTick();
        }
        return false;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setRedrawListener(Redraw redrawListener) {
        this.redrawListener = redrawListener;
    }

    public void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void clearStateListeners() {
        stateListeners.clear();
    }

    /**
     * Duplicates are detected with contains, so a listener that is already registered is not added
     * a second time.
     */
    public void addEventListener(GameEventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void clearEventListeners() {
        eventListeners.clear();
    }

    /**
     * Null and already-present sprites are skipped; each insert re-sorts the whole list, and the
     * stable sort keeps insertion order among sprites with equal z.
     */
    public void addSprite(Sprite sprite) {
        if (!sprites.contains(sprite) && sprite != null) {
            sprites.add(sprite);
            Collections.sort(sprites, ZORDER);
        }
    }

    public void removeSprite(Sprite sprite) {
        sprites.remove(sprite);
    }

    public void removeSprites(Collection<Sprite> toRemove) {
        sprites.removeAll(toRemove);
    }

    /**
     * Returns the live list itself, so GameView's draw loop sees every add and remove.
     */
    public List<Sprite> getSprites() {
        return sprites;
    }

    public GameState getState() {
        return state;
    }

    public void setState(GameState state) {
        // Listeners fire only on a real change, so setting the same state twice produces one
        // callback.
        if (this.state != state) {
            this.state = state;
            for (StateListener listener : stateListeners) {
                listener.onStateChanged();
            }
        }
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        // Stage changes reuse onStateChanged, so a listener has to read both getState and getStage
        // to tell what changed.
        if (this.stage != stage) {
            this.stage = stage;
            for (StateListener listener : stateListeners) {
                listener.onStateChanged();
            }
        }
    }

    /**
     * Does nothing when no StateListener is registered.
     */
    protected final void notifyFinish() {
        for (StateListener listener : stateListeners) {
            listener.onFinish();
        }
    }

    protected final void requestRedraw() {
        // Without a redraw listener, as before GameView.attach, repaint requests are dropped.
        if (redrawListener != null) {
            redrawListener.redraw();
        }
    }

}
