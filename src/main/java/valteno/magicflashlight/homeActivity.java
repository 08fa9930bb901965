/*
 * Runs a one-screen flashlight: the button toggles the camera torch, and a seek bar from 0 to 10
 * makes it blink by posting a runnable every 600/progress milliseconds. The click listener, the
 * seek bar listener, the blink runnable and the lifecycle callbacks all share isLighOn, camera,
 * divider and the handler h. Pause, stop and back cancel pending blinks, release the camera and
 * save isLighOn to the activity's preferences under "light". onResume reads that value back,
 * reopens the camera and restores a steady light. On devices without a flash, the layout
 * background is painted white or black instead.
 */
package valteno.magicflashlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class homeActivity extends AppCompatActivity {
    Drawable light;
    SeekBar mybar;
    private Camera camera = null;
    /**
     * True while the torch (or white screen) is on; each blink step flips it, and it is the value
     * stored under "light".
     */
    private boolean isLighOn = false;
    /**
     * Set only by onBackPressed, so that onStop then stores false instead of the current light
     * state.
     */
    private Boolean isBack = false;
    /**
     * Blink rate taken from the seek bar; each phase lasts 600/divider ms, so 5 gives 120 ms. The
     * listener maps progress 0 to 1, so this is never zero when used as a divisor.
     */
    int divider = 1;
    /**
     * Queue for the blink runnable; clearing its callbacks is how every path stops blinking.
     */
    Handler h = new Handler();
    /**
     * One blink step: it reopens the camera, sets the torch and button image to the opposite of
     * isLighOn, then reposts itself. It keeps going until the callbacks on h are removed.
     */
    Runnable r = new Runnable() {
        public void run() {
            ImageButton button = (ImageButton) homeActivity.this.findViewById(R.id.buttonFlashlight);
            Context context = homeActivity.this;
            if (!context.getPackageManager().hasSystemFeature("android.hardware.camera")) {
                Log.e("err", "Device has no camera!");
                return;
            }
            // Camera.open cannot get the camera while this activity still holds it, so the
            // previous instance is released first.
            if (homeActivity.this.camera != null) {
                homeActivity.this.camera.release();
            }
            homeActivity.this.camera = Camera.open();
            Camera.Parameters p = homeActivity.this.camera.getParameters();
            if (homeActivity.this.isLighOn) {
                Log.i("info", "torch is turn off!");
                homeActivity.this.light = ContextCompat.getDrawable(homeActivity.this, R.drawable.off);
                homeActivity.this.changeBackground(button, homeActivity.this.light);
                p.setFlashMode("off");
                homeActivity.this.camera.setParameters(p);
                homeActivity.this.camera.stopPreview();
                homeActivity.this.isLighOn = false;
            } else {
                Log.i("info", "torch is turn on!");
                homeActivity.this.light = ContextCompat.getDrawable(homeActivity.this, R.drawable.on);
                homeActivity.this.changeBackground(button, homeActivity.this.light);
                p.setFlashMode("torch");
                homeActivity.this.camera.setParameters(p);
                homeActivity.this.camera.startPreview();
                homeActivity.this.isLighOn = true;
            }
            // At divider 1 each on or off phase lasts 600 ms; at 10 it lasts 60 ms.
            homeActivity.this.h.postDelayed(homeActivity.this.r, 600 / homeActivity.this.divider);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling first keeps r from reopening the camera after the activity has stopped.
        this.h.removeCallbacksAndMessages(null);
        if (this.camera != null) {
            this.camera.release();
        }
        SharedPreferences.Editor editor = getPreferences(0).edit();
        // After a back press the saved state is off, so the next resume starts dark.
        if (!this.isBack) {
            editor.putBoolean("light", this.isLighOn);
        } else {
            editor.putBoolean("light", false);
        }
        editor.apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.h.removeCallbacksAndMessages(null);
        if (this.camera != null) {
            this.camera.release();
        }
        SharedPreferences.Editor editor = getPreferences(0).edit();
        // onResume reads this value back to decide whether to turn the torch on again.
        editor.putBoolean("light", this.isLighOn);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // onStop runs after finish and checks this flag.
        this.isBack = true;
        this.h.removeCallbacksAndMessages(null);
        if (this.camera != null) {
            this.camera.release();
        }
        SharedPreferences.Editor editor = getPreferences(0).edit();
        editor.putBoolean("light", false);
        editor.apply();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before Jelly Bean fullscreen needs the window flag; later versions use the system UI
        // flag and hide the action bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }
        if (!getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
            // Without a flash, the screen itself is used as the light
            this.mybar = (SeekBar) findViewById(R.id.seekBar1);
            this.mybar.setVisibility(View.GONE);
            findViewById(R.id.couterValue).setVisibility(View.GONE);
            // Without a flash: if isLighOn is true it becomes false and nothing is repainted;
            // otherwise the background turns white and it becomes true.
            if (this.isLighOn) {
                this.isLighOn = !this.isLighOn;
            } else {
                RelativeLayout l = (RelativeLayout) findViewById(R.id.mainLayout);
                l.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.isLighOn = !this.isLighOn;
            }
        } else {
            // Releases any camera still held so the Camera.open below can succeed.
            if (this.camera != null) {
                this.camera.release();
            }
            SharedPreferences settings = getPreferences(0);
            // Defaults to false when nothing has been saved yet.
            this.isLighOn = settings.getBoolean("light", false);
            ImageButton button = (ImageButton) findViewById(R.id.buttonFlashlight);
            if (!getPackageManager().hasSystemFeature("android.hardware.camera")) {
                Log.e("err", "Device has no camera!");
                return;
            }
            this.camera = Camera.open();
            Camera.Parameters p = this.camera.getParameters();
            this.mybar = (SeekBar) findViewById(R.id.seekBar1);
            // Seek bar and counter return to 0, meaning steady light, because pausing cancelled
            // the blink loop. This comes after the camera is reopened, as the listener uses it.
            this.mybar.setProgress(0);
            TextView tv = (TextView) findViewById(R.id.couterValue);
            tv.setText(String.valueOf(0));
            // Only the turn-on case needs work, since the newly opened camera starts with the
            // torch off.
            if (this.isLighOn) {
                Log.i("info", "torch is turn on!");
                this.light = ContextCompat.getDrawable(this, R.drawable.on);
                changeBackground(button, this.light);
                p.setFlashMode("torch");
                this.camera.setParameters(p);
                this.camera.startPreview();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_home);
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        final ImageButton button = (ImageButton) findViewById(R.id.buttonFlashlight);
        // Returning here leaves the button and seek bar without listeners.
        if (!getPackageManager().hasSystemFeature("android.hardware.camera")) {
            Log.e("err", "Device has no camera!");
            return;
        }
        this.camera = Camera.open();
        // These parameters are read once and reused by both listeners below.
        final Camera.Parameters p = this.camera.getParameters();
        this.mybar = (SeekBar) findViewById(R.id.seekBar1);
        this.mybar.setProgress(0);
        // 0 means steady light and 1 to 10 mean increasingly fast blinking.
        this.mybar.setMax(10);
        this.mybar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView tv = (TextView) homeActivity.this.findViewById(R.id.couterValue);
                tv.setText(String.valueOf(progress));
                homeActivity.this.divider = progress;
                // Progress 0 cancels any queued blink, resets divider to 1 and forces the torch on
                // if it was off at that moment. The light is never turned off here.
                if (homeActivity.this.divider == 0) {
                    homeActivity.this.divider = 1;
                    homeActivity.this.h.removeCallbacksAndMessages(null);
                    homeActivity.this.h = null;
                    homeActivity.this.h = new Handler();
                    if (!homeActivity.this.isLighOn) {
                        Log.i("info", "torch is turn on!");
                        homeActivity.this.light = ContextCompat.getDrawable(homeActivity.this, R.drawable.on);
                        homeActivity.this.changeBackground(button, homeActivity.this.light);
                        p.setFlashMode("torch");
                        homeActivity.this.camera.setParameters(p);
                        homeActivity.this.camera.startPreview();
                        homeActivity.this.isLighOn = true;
                        return;
                    }
                    return;
                }
                // Any progress from 1 to 10 restarts the blink chain at the new rate.
                homeActivity.this.trigger();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Without a flash, the button flips isLighOn and paints the layout white when
                // turning on, black when turning off.
                if (!homeActivity.this.getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
                    homeActivity.this.mybar = (SeekBar) homeActivity.this.findViewById(R.id.seekBar1);
                    homeActivity.this.mybar.setVisibility(View.GONE);
                    TextView tv = (TextView) homeActivity.this.findViewById(R.id.couterValue);
                    tv.setVisibility(View.GONE);
                    if (homeActivity.this.isLighOn) {
                        RelativeLayout l = (RelativeLayout) homeActivity.this.findViewById(R.id.mainLayout);
                        l.setBackgroundColor(homeActivity.this.getResources().getColor(android.R.color.black));
                        homeActivity.this.isLighOn = !homeActivity.this.isLighOn;
                    } else {
                        RelativeLayout l = (RelativeLayout) homeActivity.this.findViewById(R.id.mainLayout);
                        l.setBackgroundColor(homeActivity.this.getResources().getColor(android.R.color.white));
                        homeActivity.this.isLighOn = !homeActivity.this.isLighOn;
                    }
                } else if (homeActivity.this.isLighOn) {
                    homeActivity.this.h.removeCallbacksAndMessages(null);
                    Log.i("info", "torch is turn off!");
                    homeActivity.this.light = ContextCompat.getDrawable(homeActivity.this, R.drawable.off);
                    homeActivity.this.changeBackground(button, homeActivity.this.light);
                    p.setFlashMode("off");
                    homeActivity.this.camera.setParameters(p);
                    homeActivity.this.camera.stopPreview();
                    homeActivity.this.isLighOn = false;
                } else {
                    Log.i("info", "torch is turn on!");
                    homeActivity.this.light = ContextCompat.getDrawable(homeActivity.this, R.drawable.on);
                    homeActivity.this.changeBackground(button, homeActivity.this.light);
                    p.setFlashMode("torch");
                    homeActivity.this.camera.setParameters(p);
                    homeActivity.this.camera.startPreview();
                    homeActivity.this.isLighOn = true;
                }
            }
        });
    }

    /**
     * Clears queued steps before posting, so only one blink chain ever runs; for example, progress
     * 4 gives a first step after 150 ms.
     */
    private void trigger() {
        this.h.removeCallbacksAndMessages(null);
        this.h.postDelayed(this.r, 600 / this.divider);
    }

    /**
     * Sets the button's image drawable, not its background.
     */
    public void changeBackground(ImageButton view, Drawable d) {
        view.setImageDrawable(d);
    }
}
