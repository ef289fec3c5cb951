/*
 * Tests that MediaPlayerController adds a layout with a SurfaceView to the activity's content and
 * that Play starts the CI.mp4 asset. The data source transform names asset descriptors by start
 * offset, so the media info provider can recognize the intro and give it 3000 ms, while any other
 * source gets no info. The create listener collects each ShadowMediaPlayer, so exactly one player
 * must exist. Running the looper for 3 s plays the video to its end, and the END state shows that
 * the player was released.
 */
package com.tencent.tmgp.bnsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerControllerTest {

    @Test
    public void playShowsSurfaceAndStartsIntroVideo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AssetFileDescriptor video = activity.getAssets().openFd("CI.mp4");
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        DataSource intro = DataSource.toDataSource("apk@" + video.getStartOffset());
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(intro) ? new ShadowMediaPlayer.MediaInfo(3000, 0) : null);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        MediaPlayerController controller = new MediaPlayerController(activity, activity.getAssets());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof SurfaceView);

        controller.Play();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
