/*
 * Runs a round as a state machine driven by the engine's load, start, tick and event hooks. onLoad
 * builds santa and the empty sprite lists, and onStart resets positions and enters GameRunning at
 * stage 1. Each tick first moves sprites in drawFrame, then recomputes physics, scoring, list
 * upkeep and collisions in updateFrame. The first tap switches from hovering (stage 1) to stage 2,
 * where gravity is constant and new_column events spawn column pairs. A column hit leads to
 * GameShowing and touching the bottom edge to GameOver, while the four lists keep their sprites
 * oldest first, each also registered with the engine through addSprite.
 */
package com.zenrimex.cyvabex.call.game.flappy;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.zenrimex.cyvabex.call.game.engine.Game;
import com.zenrimex.cyvabex.call.game.engine.GameEvent;
import com.zenrimex.cyvabex.call.game.engine.TouchDownEvent;
import com.zenrimex.cyvabex.call.game.engine.mover.GravityMover;
import com.zenrimex.cyvabex.call.game.engine.mover.Mover;
import com.zenrimex.cyvabex.call.game.engine.mover.VelocityMover;
import com.zenrimex.cyvabex.call.game.layout.Layout2;
import com.zenrimex.cyvabex.call.game.layout.MarginLayout;
import com.zenrimex.cyvabex.call.game.sprite.BitmapSprite;
import com.zenrimex.cyvabex.call.game.sprite.DrawableSprite;
import com.zenrimex.cyvabex.call.game.sprite.EmptySprite;
import com.zenrimex.cyvabex.call.game.sprite.GridSprite;
import com.zenrimex.cyvabex.call.game.sprite.Sprite;

import java.util.LinkedList;
import java.util.Random;

/**
 * Flappy-style round: santa falls under gravity and taps push him up, while column pairs and
 * ground strips scroll left. passedColumnCount counts column pairs passed and getScore counts
 * ticks.
 */
public class SantaGame extends Game {

    private SantaSprite santa;
    private LinkedList<Sprite> upperColumns;
    private LinkedList<Sprite> lowerColumns;
    private LinkedList<Sprite> upperShots;
    private LinkedList<Sprite> lowerShots;
    /**
     * Applied to santa only; its gravity sign is flipped while hovering in stage 1 and forced back
     * to 2000 in stage 2.
     */
    private GravityMover physics;
    /**
     * Moves columns and ground strips by their own horizontal velocity; created in
     * initColumnLists.
     */
    private Mover renderer;
    /**
     * The same layout instance is set on every upper column, and the next one on every lower
     * column.
     */
    private Layout2 upperHitbox = new MarginLayout(8, 0, -8, -8);
    private Layout2 lowerHitbox = new MarginLayout(8, 8, -8, 0);
    /**
     * Chooses the red or blue variant of santa and of every column part.
     */
    private boolean red;

    public SantaGame(boolean red) {
        this.red = red;
    }

    /**
     * Zeroed in resetGame and raised by one in scorePassedColumn per column pair santa gets past.
     */
    private int passedColumnCount;

    public int getPassedColumnCount() {
        return passedColumnCount;
    }

    /**
     * Lets the base class consume the event first, then dispatches touch_down and new_column.
     * After an accepted event it runs updateFrame at once, so the change is checked and redrawn
     * without waiting for the next tick. Null or unhandled events return false.
     */
    @Override
    protected boolean handleEvent(GameEvent event) {
        if (super.handleEvent(event)) {
            return true;
        }

        if (event == null) {
            return false;
        }

        String name = event.getName();
        if ("touch_down".equals(name)) {
            if (handleTouch(event)) {
                updateFrame();
                return true;
            }
        } else if ("new_column".equals(name)) {
            if (spawnColumnPair(event)) {
                updateFrame();
                return true;
            }
        }
        return false;
    }

    /**
     * Valid only from GameInitialized. The lists must exist before onStart, which clears them, and
     * before any tick moves them.
     */
    @Override
    protected boolean onLoad() {
        if (getState() != GameState.GameInitialized) {
            return false;
        }
        initSanta();
        initColumnLists();
        initShotLists();
        setState(GameState.GameLoaded);
        return true;
    }

    /**
     * Allowed from GameLoaded and again after GameOver, so the same instance can be replayed.
     */
    @Override
    protected boolean onStart() {
        if (getState() != GameState.GameLoaded &&
                getState() != GameState.GameOver) {
            return false;
        }
        resetGame();
        updateFrame();
        return true;
    }

    /**
     * GameShowing still ticks, so santa keeps falling after a collision and the per-tick score
     * keeps rising until GameOver.
     */
    @Override
    protected boolean onTick() {
        if (getState() != GameState.GameRunning && getState() != GameState.GameShowing) {
            return false;
        }
        drawFrame();
        updateFrame();
        return true;
    }

    /**
     * True when no column exists or when the newest lower column's right edge is at least 220 px
     * left of the screen's right edge. Example: width 720 and last right edge 500 gives 220, so a
     * spawn is due. Upper and lower columns are always added together, so checking one list
     * suffices.
     */
    public boolean isColumnSpawnDue() {
        Sprite last = lowerColumns.peekLast();
        if (last == null) {
            return true;
        }

        return getWidth() - last.getRight() >= 220;
    }

    /**
     * The offset is uniform in [-180, 179] and shifts the gap's centre vertically in
     * spawnColumnPair.
     */
    public static GameEvent createRandomColumnEvent() {
        Random random = new Random();

        int offset = random.nextInt(360) - 180;
        return new NewColumnEvent(offset);
    }

    /**
     * Ignored unless running at stage 2, so no columns appear before the first tap. The 250 px gap
     * is centred on the screen and shifted by the offset. Example: height 1000 and offset -100
     * gives upperSide 375 - 100 = 275 and lowerSide 525, so the lower column is asked for 475 px.
     */
    private boolean spawnColumnPair(GameEvent event) {
        if (getState() != GameState.GameRunning || getStage() != 2) {
            return false;
        }
        if (!(event instanceof NewColumnEvent)) {
            return false;
        }
        NewColumnEvent posEvent = (NewColumnEvent) event;
        int offset = posEvent.getOffset();

        float gap = 250;
        float upperSide = getHeight() / 2.0F - gap / 2;
        upperSide += offset;


        float lowerSide = upperSide + gap;

        Sprite upperColumn = createUpperColumn(upperSide);
        upperColumn.setX(getWidth());
        // Positioned from the sprite's own height, so its bottom edge lands on upperSide whatever
        // height the grid ends up with.
        upperColumn.setY(upperSide - upperColumn.getHeight());
        upperColumns.add(upperColumn);
        addSprite(upperColumn);

        Sprite lowerColumn = createLowerColumn(getHeight() - lowerSide);
        lowerColumn.setX(getWidth());
        lowerColumn.setY(lowerSide);
        lowerColumns.add(lowerColumn);
        addSprite(lowerColumn);

        return true;
    }

    /**
     * Objects are updated before checkGameState, so the collision and ground tests see this
     * frame's positions and lists; the redraw is requested last.
     */
    private void updateFrame() {
        updateObjects();
        checkGameState();
        requestRedraw();
    }

    private void updateObjects() {
        updatePhysics();
        scorePassedColumn();
        removeOffscreenColumns(upperColumns);
        removeOffscreenColumns(lowerColumns);
        // The far strip (long shot) goes into lowerShots and the near strip (close shot) into
        // upperShots; the flag only picks which sprite is created.
        fillColumns(lowerShots, false);
        fillColumns(upperShots, true);
    }

    /**
     * Only the oldest upper column is examined. Once tagged it blocks further counting until
     * removeOffscreenColumns drops it, after which the next column becomes first. Each pass also
     * calls notifyFinish, as resetGame does after zeroing the count.
     */
    private void scorePassedColumn() {
        Sprite column = upperColumns.peekFirst();
        if (column == null || column.getTag() != null) {
            return;
        }

        // The tag marks a column that has already been counted
        if (santa.getX() > column.getRight()) {
            passedColumnCount++;
            notifyFinish();
            column.setTag("jumped");
        }
    }

    /**
     * Acts only while running. Stage 2 sets gravity to 2000 on every update, which undoes any sign
     * left negative from hovering.
     */
    private void updatePhysics() {
        if (getState() == GameState.GameRunning) {
            if (getStage() == 2) {
                physics.setGravity(2000);
            } else if (getStage() == 1) {
                // Before the first tap santa hovers: gravity flips whenever the speed limit is exceeded
                float minUpSpeed = 600;
                // Example: gravity 2000 and vy 620 while falling clamps vy to 600 and sets gravity
                // to -2000. Santa then slows and rises until vy passes -600, when gravity flips
                // back.
                if (Math.abs(santa.getVy()) > Math.abs(-minUpSpeed)) {
                    if (santa.getVy() < 0) {
                        santa.setVy(-Math.abs(-minUpSpeed));
                    } else {
                        santa.setVy(Math.abs(-minUpSpeed));
                    }
                    physics.setGravity(-physics.getGravity());
                }
            }
        }
    }

    /**
     * Columns all move at -300, so the list stays ordered by position and the loop can stop at the
     * first column still visible.
     */
    private void removeOffscreenColumns(LinkedList<Sprite> columns) {
        while (true) {
            Sprite first = columns.peekFirst();
            if (first == null || first.getRight() >= 0) {
                break;
            }
            removeSprite(first);
            columns.pollFirst();
        }
    }

    /**
     * Each strip is screen-wide and starts at x = width. The next strip is appended once the
     * newest one's right edge crosses the screen's right border, and at most one strip leaves the
     * front per call.
     */
    private void fillColumns(LinkedList<Sprite> shots, boolean resetPos) {
        Sprite last = shots.peekLast();
        if (last == null || last.getRight() < getWidth()) {
            Sprite shot = resetPos ? createCloseShot() : createLongShot();
            shots.addLast(shot);
            addSprite(shot);
        }

        Sprite first = shots.peekFirst();
        if (first != null && first.getRight() < 0) {
            removeSprite(first);
            shots.pollFirst();
        }
    }

    /**
     * Taps are ignored while santa is above the top edge (y < 0), so repeated taps cannot push him
     * further up there.
     */
    private boolean handleTouch(GameEvent event) {
        if (getState() != GameState.GameRunning) {
            return false;
        }
        if (santa.getY() < 0) {
            return false;
        }
        if (event instanceof TouchDownEvent) {
            TouchDownEvent touchDownEvent = (TouchDownEvent) event;
            onTap(touchDownEvent.getX(), touchDownEvent.getY());
            return true;
        }
        return false;
    }

    /**
     * Tests santa's bounds against every column in both lists; a null bounds on either side counts
     * as no hit.
     */
    private boolean checkColumnCollision() {
        RectF bounds = santa.getBounds();
        if (bounds == null) {
            return false;
        }


        for (Sprite sprite : upperColumns) {
            RectF spriteBounds = sprite.getBounds();
            if (spriteBounds != null &&
                    RectF.intersects(bounds, spriteBounds)) {
                return true;
            }
        }

        for (Sprite sprite : lowerColumns) {
            RectF spriteBounds = sprite.getBounds();
            if (spriteBounds != null &&
                    RectF.intersects(bounds, spriteBounds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collision is tested only while running, so after the switch to GameShowing only the ground
     * check remains. Going past the bottom snaps santa onto the bottom edge and ends the game;
     * this also happens straight from GameRunning without any collision.
     */
    private void checkGameState() {
        if (getState() != GameState.GameRunning && getState() != GameState.GameShowing) {
            return;
        }

        // After a collision santa keeps falling until he reaches the ground
        if (getState() == GameState.GameRunning && checkColumnCollision()) {
            setState(GameState.GameShowing);
            // Passing true freezes the propeller animation in SantaSprite, and resetGame passes
            // false to release it.
            santa.setPropellerSpinning(true);
        } else if (santa.getBottom() > getHeight()) {
            santa.setY(getHeight() - santa.getHeight());
            setState(GameState.GameOver);
        }

    }

    /**
     * The first tap ends hovering by moving to stage 2. Each tap replaces the vertical speed with
     * 600 upward instead of adding to it.
     */
    private void onTap(float x, float y) {
        if (getState() != GameState.GameRunning) {
            return;
        }
        setStage(2);
        santa.setVy(-600);
        requestRedraw();
    }

    /**
     * Builds a ground strip as wide as the screen, bottom-aligned and starting just right of it.
     * Its height keeps the bitmap's aspect ratio: width 720 and a 1440x200 bitmap give height 100.
     * Without a bitmap, an empty sprite 100 px tall keeps the strip lists working.
     */
    private Sprite createColumnSprite(String name, float vx, int z) {
        Bitmap bitmap = bitmapLoader.loadBitmap(name);
        Sprite shot;
        if (bitmap == null) {
            EmptySprite sprite = new EmptySprite();
            sprite.setHeight(100);
            shot = sprite;
        } else {
            BitmapSprite sprite = new BitmapSprite();
            sprite.setBitmap(bitmap);
            sprite.setHeight(getWidth() * bitmap.getHeight() / bitmap.getWidth());
            shot = sprite;
        }
        shot.setWidth(getWidth());
        shot.setX(getWidth());
        shot.setVx(vx);
        shot.setY(getHeight() - shot.getHeight());
        shot.setZ(z);
        return shot;
    }

    /**
     * The near strip moves faster (-315) than the far one (-285) and draws above it (z 0 against
     * -2). Columns, at -300 and z -1, sit between the two.
     */
    private Sprite createCloseShot() {
        return createColumnSprite("ground_close_shot", -315, 0);
    }

    private Sprite createLongShot() {
        return createColumnSprite("ground_long_shot", -285, -2);
    }

    private void initShotLists() {
        upperShots = new LinkedList<>();
        lowerShots = new LinkedList<>();
    }

    /**
     * Also creates the mover for columns and strips, which drawFrame needs on the first running
     * tick.
     */
    private void initColumnLists() {
        upperColumns = new LinkedList<>();
        lowerColumns = new LinkedList<>();
        renderer = new VelocityMover(getTime());
    }

    /**
     * Builds ceil(height / 112) one-cell rows of 112 px, with body pieces in every row but the
     * last, which holds the top cap. Example: height 275 gives 3 rows, two bodies and a cap.
     */
    private Sprite createUpperColumn(float height) {
        Sprite[][] cells = new Sprite[(int) Math.ceil(height / 112)][];
        for (int i = 0; i < cells.length; i++) {
            if (i < cells.length - 1) {
                Sprite[] cell = new Sprite[] {
                        createColumnBody()
                };
                cells[i] = cell;
            } else {
                Sprite[] cell = new Sprite[] {
                        createColumnCapTop()
                };
                cells[i] = cell;
            }
        }
        GridSprite sprite = new GridSprite(cells, 112, 112);
        sprite.setVx(-300);
        sprite.setZ(-1);
        sprite.setLayout(upperHitbox);
        return sprite;
    }

    /**
     * Same grid as createUpperColumn, but the cap is in row 0 and bodies fill the rest. Example:
     * height 475 gives ceil(4.24) = 5 rows, one cap and four bodies.
     */
    private Sprite createLowerColumn(float height) {
        Sprite[][] cells = new Sprite[(int) Math.ceil(height / 112)][];
        for (int i = 0; i < cells.length; i++) {
            if (i == 0) {
                Sprite[] cell = new Sprite[] {
                        createColumnCapBottom()
                };
                cells[i] = cell;
            } else {
                Sprite[] cell = new Sprite[] {
                        createColumnBody()
                };
                cells[i] = cell;
            }
        }
        GridSprite sprite = new GridSprite(cells, 112, 112);
        sprite.setVx(-300);
        sprite.setZ(-1);
        sprite.setLayout(lowerHitbox);
        return sprite;
    }

    /**
     * Falls back to a plain rectangle drawable when the bitmap is missing; no size is set on
     * either kind here.
     */
    private Sprite createPartSprite(String name) {
        Bitmap bitmap = bitmapLoader.loadBitmap(name);
        if (bitmap == null) {
            ShapeDrawable drawable = new ShapeDrawable(new RectShape());
            return new DrawableSprite(drawable);
        }
        BitmapSprite sprite = new BitmapSprite();
        sprite.setBitmap(bitmap);
        return sprite;
    }

    private Sprite createColumnBody() {
        return createPartSprite(red ? "column_body_red" : "column_body_blue");
    }

    private Sprite createColumnCapTop() {
        return createPartSprite(red ? "column_cap_top_red" : "column_cap_top_blue");
    }

    private Sprite createColumnCapBottom() {
        return createPartSprite(red ? "column_cap_bottom_red" : "column_cap_bottom_blue");
    }

    /**
     * Gravity starts at 2000 and pulls down, opposite to the negative vy a tap sets.
     */
    private void initSanta() {
        santa = new SantaSprite(bitmapLoader, red);
        santa.setLayout(new MarginLayout(5, 15, -5, 0));
        addSprite(santa);
        physics = new GravityMover(2000, getTime());
    }

    /**
     * Santa starts at x 60, vertically centred and already moving up at 600. Every column and
     * strip is removed from the engine before its list is cleared, so none stays drawn. The pass
     * count is zeroed before stage 1 begins.
     */
    private void resetGame() {
        santa.setX(60);
        santa.setY((getHeight() - santa.getHeight()) / 2);
        santa.setVy(-600);
        santa.setPropellerSpinning(false);

        removeSprites(lowerColumns);
        removeSprites(upperColumns);
        removeSprites(upperShots);
        removeSprites(lowerShots);

        lowerColumns.clear();
        upperColumns.clear();
        upperShots.clear();
        lowerShots.clear();

        passedColumnCount = 0;
        setState(GameState.GameRunning);
        setStage(1);
        notifyFinish();
    }

    /**
     * Santa moves in every ticking state, but columns and strips only while running, so they stop
     * in place during GameShowing.
     */
    private void drawFrame() {
        physics.move(santa);

        if (getState() == GameState.GameRunning) {
            for (Sprite sprite : upperColumns) {
                renderer.move(sprite);
            }

            for (Sprite sprite : lowerColumns) {
                renderer.move(sprite);
            }

            for (Sprite sprite : upperShots) {
                renderer.move(sprite);
            }

            for (Sprite sprite : lowerShots) {
                renderer.move(sprite);
            }
        }

        // One point per tick, separate from passedColumnCount.
        setScore(getScore() + 1);
    }
}
