/*
 * Shows a static loading panel: createView inflates the waiting layout and sets its header to the
 * loading string, and the lifecycle methods only log and defer to the base class.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;

public class WaitingScreen extends AbstractScreen {

    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

    private final Context mContext;

    public WaitingScreen(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View createView(Object data) {

        final String TAG = "createView";

        Logs.info(className, TAG, this.getClass().getSimpleName() + "#" + TAG);

        // Inflated with no parent and handed to attachSubView, the same way as the other screens.
        final View subView = LayoutInflater.from(mContext).inflate(R.layout.waiting, null);
        final TextView header = (TextView) subView.findViewById(R.id.headerId);
        final String headerTitleStr = subView.getResources().getString(R.string.loading);

        header.setText(headerTitleStr);


        return this.attachSubView(subView);
    }

    @Override
    public void onStart() {

        final String TAG = "onStart";

        // Logs before calling super, as onStop does too.
        Logs.info(className, TAG, this.getClass().getSimpleName() + "#" + TAG);

        super.onStart();
    }

    @Override
    public void onStop() {

        final String TAG = "onStop";

        Logs.info(className, TAG, this.getClass().getSimpleName() + "#" + TAG);

        super.onStop();
    }
}
