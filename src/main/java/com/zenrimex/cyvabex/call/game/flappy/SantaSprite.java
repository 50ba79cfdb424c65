/*
 * Builds santa as a group of two children: an 80x36 propeller at the top and an 80x64 body below
 * it at y 36, so the children span 80x100 from the group's origin. The propeller is a six-frame
 * animation when all six bitmaps load, otherwise a plain rectangle. The body likewise falls back
 * to a rectangle when its bitmap is missing. setPropellerSpinning reaches only the animated form,
 * so it has no effect on the fallback.
 */
package com.zenrimex.cyvabex.call.game.flappy;

import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.zenrimex.cyvabex.call.game.engine.BitmapLoader;
import com.zenrimex.cyvabex.call.game.sprite.AnimatedSprite;
import com.zenrimex.cyvabex.call.game.sprite.BitmapSprite;
import com.zenrimex.cyvabex.call.game.sprite.DrawableSprite;
import com.zenrimex.cyvabex.call.game.sprite.GroupSprite;
import com.zenrimex.cyvabex.call.game.sprite.Sprite;

public class SantaSprite extends GroupSprite {
    private Sprite propeller;

    public SantaSprite(BitmapLoader loader, boolean red) {
        super(null);

        String[] propellerBitmaps = new String[] {
                "propeller_1",
                "propeller_2",
                "propeller_3",
                "propeller_4",
                "propeller_5",
                "propeller_6",
        };
        BitmapSprite[] propellerSprites = new BitmapSprite[propellerBitmaps.length];
        boolean allOk = true;
        for (int i = 0; i < propellerBitmaps.length; i++) {
            BitmapSprite sprite = new BitmapSprite();
            Bitmap bitmap = loader.loadBitmap(propellerBitmaps[i]);
            // One missing frame ends the loop, so the animation is built only when all six frames
            // loaded and a partly filled array is never passed on.
            if (bitmap == null) {
                allOk = false;
                break;
            }
            sprite.setBitmap(bitmap);
            propellerSprites[i] = sprite;
        }
        if (allOk) {
            propeller = new AnimatedSprite(propellerSprites, 1);
        } else {
            ShapeDrawable drawable = new ShapeDrawable(new RectShape());
            propeller = new DrawableSprite(drawable);
        }
        propeller.setX(0);
        propeller.setY(0);
        propeller.setWidth(80);
        propeller.setHeight(36);

        Bitmap bitmap = loader.loadBitmap(red ? "santa_red" : "santa_blue");
        Sprite body;
        if (bitmap == null) {
            ShapeDrawable drawable = new ShapeDrawable(new RectShape());
            body = new DrawableSprite(drawable);
        } else {
            BitmapSprite sprite = new BitmapSprite();
            sprite.setBitmap(bitmap);
            body = sprite;
        }
        body.setName("Santa Claus");
        body.setWidth(80);
        body.setHeight(64);
        body.setX(0);
        body.setY(36);
        setChildren(new Sprite[] {
            propeller,
            body
        });
    }

    /**
     * Passes the value straight to setFrozen, so true freezes the animation and false unfreezes
     * it.
     */
    public void setPropellerSpinning(boolean value) {
        if (propeller instanceof AnimatedSprite) {
            ((AnimatedSprite) propeller).setFrozen(value);
        }
    }
}
