// Stand-in for the Facebook Audience Network SDK: a plain banner view (only used as a field type).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}
