/*
 * Shows a view on a secondary display as an Android Presentation, inside a full-screen black
 * FrameLayout built in onCreate. When the view is null, as with the two-argument constructor or
 * the blank presentation in VRShowOnExternalDisplay, the display shows only black.
 */
package com.htc.vr.sdk;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

public class VRPresentation extends Presentation {

    static final String TAG = "VRPresentation";
    private View mView;
    private FrameLayout mFrameLayout;
    
    public VRPresentation(Context outerContext, Display display) {
        super(outerContext, display);
        mView = null;
        Log.v(TAG, "VRPresentation constructor, mView=null");
    }

    public VRPresentation(Context outerContext, Display display, View present_view) {
        super(outerContext, display);
        mView = present_view;
        Log.v(TAG, "VRPresentation constructor");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(params);
        frameLayout.setBackgroundColor(Color.BLACK);

        // The view is attached only here; a view that already has a parent would make addView
        // throw.
        if (mView != null) {
        	frameLayout.addView(mView);
        }
        
        setContentView(frameLayout);
        Log.v(TAG, "VRPresentation onCreate");
    }
    
}
