/*
 * Base for the authentication screens. Each instance inflates one base layout when it is
 * constructed. Subclasses place their own content in its sub-screen frame through attachSubView
 * and return that result from createView. A home-key watcher on the application context is created
 * with the screen: onStart starts it, onStop stops it, and a home press calls closeAll. Subclasses
 * that override onStart or onStop must call super, or the watcher is never started or never
 * stopped.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.logic.LogicHomeWatcher;
import com.obvaren.gespage.impl.auth.logic.OnHomePressedListener;

public abstract class AbstractScreen extends AuthScreen {

    /**
     * Log tag made of the text after the last dot of the runtime class name. In a subclass
     * getClass() returns the subclass, so the tag is the subclass's simple name.
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    protected View mBaseView = null ;
    private LogicHomeWatcher logicHomeWatcher;
    /**
     * Shared by the watcher built in the constructor. Any home press ends in closeAll, whatever
     * the screen is showing at the time.
     */
    private OnHomePressedListener onHomePressedListener = new OnHomePressedListener() {
        @Override
        public void onHomePressed() {
            closeAll();
        }
    };

    /**
     * Returns null here. Each screen overrides it to build its content and return what
     * attachSubView gives back.
     */
    @Override
    protected View createView(Object obj)
    {
        return null;
    }

    public void clear(){}

    public AbstractScreen(Context ctx)
    {
        if(mBaseView==null){
            Logs.info(className, "constructor", "abstract screen -- new screen");
            // The base view exists before any createView call, so attachSubView always has a frame
            // to fill.
            mBaseView = createBaseView(ctx);
        }
        logicHomeWatcher = new LogicHomeWatcher(ctx.getApplicationContext());
        logicHomeWatcher.setOnHomePressedListener(onHomePressedListener);
    }

    @Override
    protected void onShow() {
    }

    @Override
    protected void onHide() {
    }
    
    @Override
    protected void onStart() {
        logicHomeWatcher.startWatch();
    }

    @Override
    protected void onStop() {
        logicHomeWatcher.stopWatch();
    }

    /**
     * Replace the content of the base view's sub screen area with the given view.
     * @return The base view for display.
     */
    protected View attachSubView(View subView){
        // Clearing the frame first keeps only one sub view. A second attachSubView call replaces
        // the earlier content instead of stacking on it.
        FrameLayout subScreenView = (FrameLayout) mBaseView.findViewById(R.id.sub_screen_view);
        subScreenView.removeAllViews();
        subScreenView.addView( subView );
        return mBaseView;
    }
    
    @SuppressLint("InflateParams")
    private View createBaseView(Context ctx)
    {
        /* Create a new Base View */
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated with no parent, so the XML root's layout params are not applied. Whoever
        // displays the returned view places it.
        View view = inflater.inflate(R.layout.login_base, null);
        view.setFocusable(true);
        return view;
    }

}
