/*
 * Keeps one source bitmap and returns filtered copies of it, using the effect found at the given
 * index in VideoMakerActivity.FILTER_EFFECT.
 */
package com.syralor.birthdayvideomaker.tovideo.drawtext;

import android.content.Context;
import android.graphics.Bitmap;

import com.syralor.birthdayvideomaker.video.VideoMakerActivity;

public class PhotoThumb
{
    Context context;
    Bitmap bmpOriginal = null;

    public PhotoThumb( Context mcontext, Bitmap bitmap )
    {
        context = mcontext;
        bmpOriginal = bitmap;
    }

    public Bitmap applyEffectToImg( int index, boolean currentindex )
    {
        // The filter works on a mutable ARGB_8888 copy, so bmpOriginal stays the same for every
        // later index.
        Bitmap bitmap = bmpOriginal.copy( Bitmap.Config.ARGB_8888, true );
        return VideoMakerActivity.FILTER_EFFECT.get( index ).processFilter( bitmap );
    }

}
