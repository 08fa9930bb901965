/*
 * Robolectric tests that check homeActivity against an emulated phone whose camera and flash
 * features each test switches on or off before launch. Each test opens the activity through open,
 * drives it with clicks, seek bar changes, lifecycle calls or a back press, and then checks the
 * outcome. The checks read the private fields camera and isLighOn by reflection, the shadow
 * camera's preview state, the button's image resource and the activity's preferences. Blink timing
 * is tested by advancing the main looper's clock by set amounts.
 */
package valteno.magicflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Both features are set before the build, so the activity sees them while setup runs create,
     * start and resume.
     */
    private static ActivityController<homeActivity> open(boolean camera, boolean flash) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera.flash", flash);
        return Robolectric.buildActivity(homeActivity.class).setup();
    }

    /** Asserts the torch's state: the camera's flash mode and preview, and the button's image. */
    private static void assertTorch(homeActivity activity, boolean on) {
        // The field is read by its name, so renaming it in the activity breaks every test that
        // calls this.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertEquals(on ? "torch" : "off", camera.getParameters().getFlashMode());
        assertEquals(on, shadowOf(camera).isPreviewing());
        ImageButton button = activity.findViewById(R.id.buttonFlashlight);
        // The image is compared by the resource id it was loaded from, not by its pixels.
        assertEquals(on ? R.drawable.on : R.drawable.off, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void launchHidesTheActionBarAndLeavesTheTorchOff() {
        homeActivity activity = open(true, true).get();
        assertFalse(activity.getSupportActionBar().isShowing());
        SeekBar bar = activity.findViewById(R.id.seekBar1);
        assertEquals(0, bar.getProgress());
        // The seek bar is expected to offer eleven steps, from 0 to 10.
        assertEquals(10, bar.getMax());
        assertEquals("0", ((TextView) activity.findViewById(R.id.couterValue)).getText().toString());
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertFalse(shadowOf(camera).isPreviewing());
        ImageButton button = activity.findViewById(R.id.buttonFlashlight);
        assertEquals(R.drawable.off, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void buttonTurnsTheTorchOnThenOff() {
        homeActivity activity = open(true, true).get();
        View button = activity.findViewById(R.id.buttonFlashlight);
        button.performClick();
        assertTorch(activity, true);
        button.performClick();
        assertTorch(activity, false);
    }

    @Test
    public void seekBarBlinksTheTorchAndZeroLeavesItSteadilyOn() {
        homeActivity activity = open(true, true).get();
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(3);
        assertEquals("3", ((TextView) activity.findViewById(R.id.couterValue)).getText().toString());
        // Advancing the main looper runs only the posted callbacks that fall due. At progress 3
        // the torch is expected on after 200 ms and off after 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTorch(activity, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTorch(activity, false);
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(0);
        // Progress 0 turns the torch on at once, with no looper time passing. The check after a
        // further 1000 ms shows that no pending blink callback turns it off again.
        assertTorch(activity, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTorch(activity, true);
    }

    @Test
    public void resumingInTheDarkPhaseOfABlinkLeavesTheTorchSteadilyOn() {
        ActivityController<homeActivity> controller = open(true, true);
        homeActivity activity = controller.get();
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(3);
        // After 400 ms the blink is in its off phase, as the previous test shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The camera is kept from before the pause, so its preview can still be checked after
        // resume, when assertTorch reads the field again.
        Camera paused = ReflectionHelpers.getField(activity, "camera");
        controller.pause().resume();
        assertFalse(shadowOf(paused).isPreviewing());
        assertTorch(activity, true);
    }

    @Test
    public void withoutAFlashTheScreenIsTheLight() {
        homeActivity activity = open(true, false).get();
        assertEquals(View.GONE, activity.findViewById(R.id.seekBar1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.couterValue).getVisibility());
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor());
        // With no flash, the activity starts with isLighOn true and a white background, and a
        // click sets black.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "isLighOn"));
        activity.findViewById(R.id.buttonFlashlight).performClick();
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "isLighOn"));
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor());
    }

    @Test
    public void torchStateIsSavedAndRestoredAndBackStoresItOff() {
        ActivityController<homeActivity> controller = open(true, true);
        homeActivity activity = controller.get();
        activity.findViewById(R.id.buttonFlashlight).performClick();
        controller.pause();
        // The value is read from the activity's own private preferences under the key "light".
        assertTrue(activity.getPreferences(0).getBoolean("light", false));
        controller.stop();
        assertTrue(activity.getPreferences(0).getBoolean("light", false));
        controller.restart().resume();
        assertTorch(activity, true);
        activity.onBackPressed();
        // The default here is true, so the check passes only if false was actually stored.
        assertFalse(activity.getPreferences(0).getBoolean("light", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutACameraTheButtonDoesNothing() {
        homeActivity activity = open(false, false).get();
        // performClick returns false when the view has no click listener, and the camera field is
        // expected to stay null.
        assertFalse(activity.findViewById(R.id.buttonFlashlight).performClick());
        assertNull(ReflectionHelpers.getField(activity, "camera"));
    }
}
