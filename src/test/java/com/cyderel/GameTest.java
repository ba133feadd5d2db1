/*
 * Exercises the game's screens under Robolectric with native graphics: the title, play, credits
 * and closing screens. Play tests hand Otimono a bitmap-backed holder through host and step frames
 * by hand with frame, so drawing and timing run on the test thread. Credit and closing tests
 * advance the main looper clock with idle instead. next reads which screen each step starts.
 */
package com.cyderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game's jobs, through its activities as the program joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /** Plays the host's part for a SurfaceView, which Robolectric gives no canvas: draws on a bitmap. */
    static class BitmapHolder implements SurfaceHolder {
        final Bitmap bitmap;
        BitmapHolder(int w, int h) { bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); }
        /**
         * Each lock hands back a new Canvas on the same bitmap, so every frame's drawing builds up
         * there.
         */
        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        /**
         * Nothing to post, because the drawing is already in the bitmap.
         */
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Surface getSurface() { return null; }
        /**
         * Reported as the bitmap's size, the same size host passes to surfaceChanged.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    }

    /**
     * Thresholds for the running SDK level, which the tests use to know when scenes and screens
     * change.
     */
    private static final GameMainVerSelect VERSEL = new GameMainVerSelect(Build.VERSION.SDK_INT);

    private static MotionEvent touch(int action, float x) {
        // y is fixed at 10; kawasyuma's handler reads only x and the action.
        return MotionEvent.obtain(0, 0, action, x, 10, 0);
    }

    private static Intent next(Activity activity) {
        // Takes the next started intent off the shadow, so each call returns a later intent or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks due within the given time, moving the clock forward by that
        // amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A play screen whose surface the test draws: the host's surfaceChanged, and a bitmap. */
    private static BitmapHolder host(kawasyuma play) {
        // Uses the view's laid-out size, so the bitmap matches the width that the lane math
        // divides by.
        int w = play.mSvMain.getWidth(), h = play.mSvMain.getHeight();
        BitmapHolder holder = new BitmapHolder(w, h);
        // Replaces Otimono's drawer with one on the holder, then gives Otimono the surface's size
        // as the host would.
        play.otimono.drawer = new Utility(holder);
        play.otimono.surfaceChanged(holder, 0, w, h);
        return holder;
    }

    /** One tick of the host's frame clock, as Otimono's executor runs it. */
    private static void frame(Otimono o) {
        // The music is chosen before the scene's step; a scene number outside 1 to 6 runs no step
        // here.
        o.selectBGM();
        switch (Otimono.scene) {
            case 1: o.startScene1(); break;
            case 2: o.startScene2(); break;
            case 3: o.startScene3(); break;
            case 4: o.startScene4(); break;
            case 5: o.startScene5(); break;
            case 6: o.startScene6(); break;
        }
    }

    @Test
    public void titleButtonOpensStoreAndReleaseOpensPlay() {
        Start start = Robolectric.setupActivity(Start.class);
        start.findViewById(R.id.button).performClick();
        assertEquals("market://details?id=com.example.sampleapp", next(start).getDataString());
        shadowOf(start.getApplication()).checkActivities(true); // a device with no store: no crash
        start.findViewById(R.id.button).performClick();

        // A press and release on the title swaps in the loading screen, starts the play screen and
        // finishes the title.
        start.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        start.onTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        assertNull(start.findViewById(R.id.StartSurfaceView)); // now_loading replaced the title
        Intent play = next(start);
        assertEquals(kawasyuma.class.getName(), play.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void adsSwapPlacesOnceAnAdArrives() {
        Start start = Robolectric.setupActivity(Start.class);
        // 100 ms is enough for the ad to arrive and the two ad views to trade places.
        idle(100);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) start.findViewById(R.id.adView_bottom).getLayoutParams();
        // A nonzero rule value means the rule is set, so the bottom AdMob view now sits at the
        // top.
        assertNotEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertTrue(start.findViewById(R.id.admaker_bottom).getHeight() > 0);
    }

    @Test
    public void touchOnALaneScoresOnlyTheIconInTheJudgeWindow() {
        kawasyuma play = Robolectric.setupActivity(kawasyuma.class);
        Otimono o = play.otimono;
        host(play);
        int w = o.viewWidth, h = o.viewHeight;
        // icon 0 (lane 1, effect 0) starts at -100 and falls 5 px a frame: put it mid-window
        int frames = (h - (SceneAdm.RANGETOP + SceneAdm.RANGEBOTTOM) / 2 + 100) / 5;
        // For a view 1000 px tall with the window centred 50 px above the bottom, (1000 - 50 +
        // 100) / 5 = 210 frames bring the icon from -100 to 950, the window's middle.
        for (int i = 0; i < frames; i++) frame(o);
        int y = o.iconY[0];

        // kawasyuma maps x to (int)(x * 4 / width) + 1: 5/8 of the width gives 2.5, so lane 3, and
        // 7/8 gives 3.5, so lane 4.
        play.onTouchEvent(touch(MotionEvent.ACTION_DOWN, w * 5 / 8)); // lane 3: no icon
        play.onTouchEvent(touch(MotionEvent.ACTION_DOWN, w * 7 / 8)); // lane 4: icon above the window
        assertEquals(0, Otimono.tokuten);

        // w / 8 gives 0.5, so lane 1, where icon 0 sits mid-window: 10 points, its sound, and the
        // icon moved 500 px down.
        play.onTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 8));
        assertEquals(10, Otimono.tokuten);
        assertEquals(y + 500, o.iconY[0]);
        assertTrue(shadowOf(Otimono.soundplay.soundPool).wasResourcePlayed(R.raw.se00_jump));
        play.onTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 8)); // the icon is gone
        assertEquals(10, Otimono.tokuten);

        play.onTouchEvent(touch(MotionEvent.ACTION_UP, w / 8)); // before the rank box: stays
        assertNull(next(play));
    }

    @Test
    public void scenesFollowTheFrameCounter() {
        kawasyuma play = Robolectric.setupActivity(kawasyuma.class);
        Otimono o = play.otimono;
        host(play);
        // The thresholds at which scenes 1 to 5 each hand over to the next, in order.
        int[] ends = {VERSEL.first_to_dokan(), VERSEL.dokan_to_second(), VERSEL.second_to_star(),
                VERSEL.star_to_koopa(), VERSEL.koopa_to_end()};
        for (int scene = 1; scene <= 5; scene++) {
            while (o.getTimer() < ends[scene - 1]) frame(o);
            assertEquals(scene + 1, Otimono.scene);
        }
    }

    @Test
    public void rankBoxTouchRestartsBelow1500AndOpensEndingFrom1500() {
        kawasyuma play = Robolectric.setupActivity(kawasyuma.class);
        BitmapHolder holder = host(play);
        // Jumps straight to the end scene two frames before the rank box appears.
        Otimono.scene = SceneAdm.S_END;
        play.otimono.timer = VERSEL.endingroll_change() - 2;
        frame(play.otimono);
        // A point 160 px left of centre is not black after the first frame and turns black once
        // the second frame draws the rank box.
        int left = holder.bitmap.getWidth() / 2 - 160, middle = holder.bitmap.getHeight() / 2;
        assertNotEquals(Color.BLACK, holder.bitmap.getPixel(left, middle));
        frame(play.otimono);
        assertEquals(Color.BLACK, holder.bitmap.getPixel(left, middle)); // the rank box

        // Below 1500 points, the release restarts play.
        Otimono.tokuten = 1490;
        play.onTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        assertEquals(kawasyuma.class.getName(), next(play).getComponent().getClassName());
        assertTrue(play.isFinishing());

        kawasyuma again = Robolectric.setupActivity(kawasyuma.class);
        // A new play screen starts the score from 0.
        assertEquals(0, Otimono.tokuten);
        Otimono.tokuten = 1500;
        // The timer exactly at endingroll_change counts, since kawasyuma compares with >=.
        again.otimono.timer = VERSEL.endingroll_change();
        again.onTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        // With 1500 points, the release opens the credits.
        assertEquals(Ending.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void creditsStepThroughToComing() {
        // Taken before setup, so the wait below is measured from creation.
        long created = SystemClock.uptimeMillis();
        Ending ending = Robolectric.setupActivity(Ending.class);
        TextView name = ending.findViewById(R.id.Textview01), nickname = ending.findViewById(R.id.Textview02);
        // Brings the clock to 2900 ms after creation: the first name is still empty there and is
        // set 100 ms later.
        idle(created + 2900 - SystemClock.uptimeMillis()); // setting up takes a moment of the clock
        assertEquals("", name.getText().toString());
        idle(100);
        assertEquals("見本　一郎", name.getText().toString());
        assertEquals("沖縄と北海道のハーフ", nickname.getText().toString());
        idle(7000);
        assertEquals("試験　次郎", name.getText().toString());
        // Five steps later the credits end with The END and an empty second line, and the closing
        // sound has played.
        idle(7000 * 5);
        assertEquals("The END", name.getText().toString());
        assertEquals("", nickname.getText().toString());
        assertTrue(shadowOf(ending.endsound.soundPool).wasResourcePlayed(R.raw.deadgameover));
        assertNull(next(ending));
        // 7000 ms after The END, the closing screen starts.
        idle(7000);
        assertEquals(Coming.class.getName(), next(ending).getComponent().getClassName());
    }

    @Test
    public void creditsWaitWhileTheScreenIsStopped() {
        ActivityController<Ending> controller = Robolectric.buildActivity(Ending.class).setup();
        Ending ending = controller.get();
        // 3000 ms to the first name plus six steps of 7000 ms bring the credits to The END.
        idle(3000 + 7000 * 6);
        assertEquals("The END", ((TextView) ending.findViewById(R.id.Textview01)).getText().toString());
        controller.pause().stop();
        // While the screen is stopped, the wait that would open the next screen passes with no
        // effect.
        idle(7000);
        assertNull(next(ending));
        controller.restart().resume();
        idle(7000);
        assertEquals(Coming.class.getName(), next(ending).getComponent().getClassName());
    }

    @Test
    public void comingShowsRingsAndButtonAtTheirFramesThenReturnsToStart() throws Exception {
        Coming coming = Robolectric.setupActivity(Coming.class);
        int dead = VERSEL.dead();
        // Sets the frame counter one short of VERSEL.dead(); idle then lets the screen's posted
        // work run with that value.
        coming.cv.time = dead - 1;
        idle(10);
        assertEquals(View.INVISIBLE, coming.mRL.getVisibility());
        shadowOf(coming.csp.soundPool).clearPlayed(); // onCreate's silent play
        assertFalse(shadowOf(coming.csp.soundPool).wasResourcePlayed(R.raw.zzz000rockmandead));

        // At dead the first ring shows and its sound plays; the second ring follows 25 frames
        // later and the button 50 frames later.
        coming.cv.time = dead;
        idle(10);
        assertEquals(View.VISIBLE, coming.mRL.getVisibility());
        assertTrue(shadowOf(coming.csp.soundPool).wasResourcePlayed(R.raw.zzz000rockmandead));
        assertEquals(View.INVISIBLE, coming.mRL2.getVisibility());
        coming.cv.time = dead + 25;
        idle(10);
        assertEquals(View.VISIBLE, coming.mRL2.getVisibility());
        assertEquals(View.INVISIBLE, coming.ibutton.getVisibility());
        coming.cv.time = dead + 50;
        idle(10);
        assertEquals(View.VISIBLE, coming.ibutton.getVisibility());
        idle(1100); // the rings' animations end and stay
        View window = coming.getWindow().getDecorView();
        // Sets the decor view's drawing time to now, so the finished ring animations are drawn in
        // their end state.
        Field attach = View.class.getDeclaredField("mAttachInfo"); // the frame's time, as a device's ViewRootImpl sets it
        attach.setAccessible(true);
        Object info = attach.get(window);
        Field time = info.getClass().getDeclaredField("mDrawingTime");
        time.setAccessible(true);
        time.setLong(info, SystemClock.uptimeMillis());
        Bitmap seen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(seen));
        Bitmap art = BitmapFactory.decodeResource(coming.getResources(), R.drawable.dead2);
        int ball = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
        int cx = coming.mRL.getLeft() + coming.mRL.getWidth() / 2, cy = coming.mRL.getTop() + coming.mRL.getHeight() / 2;
        // 48 dp from the centre, rounded to pixels at this density.
        int away = Math.round(48 * coming.getResources().getDisplayMetrics().density); // 150% of a ball
        // The centre is free of the ball colour, while points 48 dp up, right, down and left each
        // show it, so the rings have spread out.
        assertNotEquals(ball, seen.getPixel(cx, cy));
        for (int[] d : new int[][] {{0, -1}, {1, 0}, {0, 1}, {-1, 0}}) {
            assertEquals(ball, seen.getPixel(cx + d[0] * away, cy + d[1] * away));
        }
        coming.ibutton.performClick();
        assertEquals("market://details?id=com.beatman.beta", next(coming).getDataString());
        shadowOf(coming.getApplication()).checkActivities(true); // a device with no store: no crash
        coming.ibutton.performClick();

        coming.cv.time = 199;
        // A release before frame 200 is ignored; from frame 200 on, it returns to the title.
        coming.onTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        assertNull(next(coming));
        coming.cv.time = 200;
        coming.onTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        assertEquals(Start.class.getName(), next(coming).getComponent().getClassName());
    }
}
