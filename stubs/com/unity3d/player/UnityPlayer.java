/*
 * Stand-in for the engine's player view (the engine itself is not part of this app): a FrameLayout
 * holding the player's SurfaceView. It does not render; it logs each call that reaches the engine
 * under the tag "UnityPlayer", so that a run shows what the app handed to the engine.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Each method here only writes a log line and returns, and injectEvent always returns true;
 * Unity's own player passes these calls to the engine, which renders into the surface, runs the
 * scene and delivers UnitySendMessage to the named GameObject's method.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
        addView(new PlayerSurfaceView(context));
        Log.i(TAG, "created");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(KeyEvent event) {
        Log.i(TAG, "injectEvent key " + event.getKeyCode() + " action " + event.getAction());
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        Log.i(TAG, "injectEvent motion action " + event.getAction());
        return true;
    }

    public void configurationChanged(Configuration configuration) {
        Log.i(TAG, "configurationChanged " + configuration.orientation);
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void quit() {
        Log.i(TAG, "quit");
    }

    /** The player's surface; its holder reports a surface frame of the view's size. */
    private static class PlayerSurfaceView extends SurfaceView {
        PlayerSurfaceView(Context context) {
            super(context);
        }

        @Override
        public SurfaceHolder getHolder() {
            final SurfaceHolder holder = super.getHolder();
            return new SurfaceHolder() {
                public void addCallback(Callback callback) { holder.addCallback(callback); }
                public void removeCallback(Callback callback) { holder.removeCallback(callback); }
                public boolean isCreating() { return holder.isCreating(); }
                public void setType(int type) { holder.setType(type); }
                public void setFixedSize(int width, int height) { holder.setFixedSize(width, height); }
                public void setSizeFromLayout() { holder.setSizeFromLayout(); }
                public void setFormat(int format) { holder.setFormat(format); }
                public void setKeepScreenOn(boolean screenOn) { holder.setKeepScreenOn(screenOn); }
                public Canvas lockCanvas() { return holder.lockCanvas(); }
                public Canvas lockCanvas(Rect dirty) { return holder.lockCanvas(dirty); }
                public void unlockCanvasAndPost(Canvas canvas) { holder.unlockCanvasAndPost(canvas); }
                public Surface getSurface() { return holder.getSurface(); }
                // The frame is the view's current size, whereas SurfaceView's own holder reports
                // the surface's frame, which follows a size set through setFixedSize.
                public Rect getSurfaceFrame() { return new Rect(0, 0, getWidth(), getHeight()); }
            };
        }
    }
}
