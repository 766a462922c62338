/*
 * Robolectric tests of AudioSelectActivity. Each test registers the media-store provider, inserts
 * audio rows and opens the activity with an mindex extra of 1. It then reads the row titles of its
 * RecyclerView and taps a row. The result is checked through the audiopath and audioname extras of
 * the result Intent, once on a fresh activity and once after the activity is recreated.
 */
package com.syralor.birthdayvideomaker.tovideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.AudioSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {

    /**
     * Writes a four-byte file under Music that starts with the ID3 marker, then inserts its
     * absolute path and title with IS_MUSIC set to 1; the test never plays it, only checks that
     * this path comes back.
     */
    private static String addTrack(String file, String title) throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File f = new File(music, file);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{'I', 'D', '3', 0});
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, f.getAbsolutePath());
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        return f.getAbsolutePath();
    }

    /** The preview's music menu: both tracks are listed by title; tapping the second returns its path and title. */
    @Test
    public void picksTrackAndReturnsPathAndTitle() throws Exception {
        // Each test registers its own provider, so the rows it inserts are the only ones the
        // picker can find.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addTrack("first_song.mp3", "Birthday Morning");
        String second = addTrack("second_song.mp3", "Candles Waltz");
        // a ringtone is not music and is not listed
        ContentValues ring = new ContentValues();
        ring.put(MediaStore.Audio.Media.DATA, "/system/ring.ogg");
        // Only DATA and IS_RINGTONE are given, with no title and no IS_MUSIC, so the count of 2
        // below shows this row was left out.
        ring.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ring);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSelectActivity.class).putExtra("mindex", 1);
        ActivityController<AudioSelectActivity> controller = Robolectric.buildActivity(AudioSelectActivity.class, intent).setup();
        AudioSelectActivity activity = controller.get();
        // Idling the looper lets queued work such as loading and laying out the list finish before
        // any child is read.
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.rvAlubmPhotos);
        // Reading children by position works because both rows fit on screen and the assertions
        // show they keep the insertion order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Birthday Morning", ((TextView) list.getChildAt(0).findViewById(R.id.tvDisplayName)).getText().toString());
        assertEquals("Candles Waltz", ((TextView) list.getChildAt(1).findViewById(R.id.tvDisplayName)).getText().toString());

        // The click target is the rlGridCell inside the row, not the row view itself.
        list.getChildAt(1).findViewById(R.id.rlGridCell).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(second, result.getStringExtra("audiopath"));
        // the title shown in the list, not whatever column 2 of the row is
        assertEquals("Candles Waltz", result.getStringExtra("audioname"));
        // Finishing right after the result is set means the caller receives the track at once.
        assertEquals(true, activity.isFinishing());
        // the picker closes without trouble (the list's cursor is managed by the activity)
        controller.pause().stop().destroy();
    }

    /** Turning the device recreates the picker: the list comes back and a tap still returns the track. */
    @Test
    public void picksTrackAfterRecreation() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String song = addTrack("song.mp3", "Party Song");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSelectActivity.class).putExtra("mindex", 1);
        ActivityController<AudioSelectActivity> controller = Robolectric.buildActivity(AudioSelectActivity.class, intent).setup();
        // recreate() destroys and rebuilds the activity as a configuration change would; get()
        // afterwards returns the new instance, which is why the list is looked up only after it.
        controller.recreate();
        AudioSelectActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.rvAlubmPhotos);
        assertEquals("Party Song", ((TextView) list.getChildAt(0).findViewById(R.id.tvDisplayName)).getText().toString());
        list.getChildAt(0).findViewById(R.id.rlGridCell).performClick();
        assertEquals(song, shadowOf(activity).getResultIntent().getStringExtra("audiopath"));
    }
}
