/*
 * Wraps an Android Intent; getAction and getExtras read from the stored Intent on each call, so a
 * null Intent passed in fails there, not when the event is built.
 */
package com.obvaren.gespage.impl.common;

import android.content.Intent;
import android.os.Bundle;

public class SsdkEvent
{
    private final Intent mIntent;

    public SsdkEvent(final Intent intentToWrap)
    {
        mIntent = intentToWrap;
    }

    public final Intent getIntent()
    {
        return mIntent;
    }

    public final String getAction()
    {
        return getIntent().getAction();
    }

    public final Bundle getExtras()
    {
        return getIntent().getExtras();
    }
}
