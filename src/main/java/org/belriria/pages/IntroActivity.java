/*
 * Runs the first-launch intro: a ViewPager of six illustrated pages, followed by a start button
 * that moves on once a Firebase messaging token exists. onCreate fetches the token asynchronously,
 * saves it, and registers it with the server. The start button calls startFirst, which polls
 * SettingsManager every three seconds behind a progress dialog until TOKEN is non-empty. It then
 * opens QRActivity or MainActivity and finishes. The page arrays are stored last page first, and
 * onResume jumps to the final index, so the pager opens on the Page1 content.
 */
package org.belriria.pages;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.belriria.BelririaApplication;
import org.belriria.fcm.ServerUtilities;
import org.belriria.library.R;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.MaterialDialogUtils;
import org.belriria.utils.SettingsManager;

public class IntroActivity extends Activity {

    /**
     * The four arrays are parallel and indexed by pager position. getCount uses colors.length, so
     * all four must have the same length.
     */
    private int[] colors;
    private int[] icons;
    private int[] titles;
    private int[] messages;
    /**
     * The position the pager was last seen settled on; the scroll-state listener compares against
     * it to detect a real page change.
     */
    private int lastPage = 0;
    private ViewPager viewPager;
    private ViewGroup bottomPages;
    /**
     * Set at the end of onCreate and consumed by the next onResume, so the jump to the starting
     * page happens once per creation rather than on every resume.
     */
    private boolean justCreated = false;
    /**
     * Latches after the first tap, so repeated taps cannot start several polling chains or
     * activities.
     */
    private boolean startPressed = false;
    /**
     * True while the progress dialog from startFirst is up, so polling shows it only once and
     * dismisses it only if it was shown.
     */
    private boolean waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.intro_layout);

        // The listener is tied to this activity, so it is dropped when the activity stops. The
        // token goes both to SettingsManager, which startFirst polls, and to the regId shared
        // preference, and is then registered with the server.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
            String regTokenNew = instanceIdResult.getToken();
            SettingsManager.getInstance(this).saveString("TOKEN", regTokenNew);
            ConfigurationUtils.setSharedPreferenceValue(this, "regId", regTokenNew);
            ServerUtilities.register(this, regTokenNew, true);
        });

        // Index 0 holds page 6 and index 5 holds page 1; icons, titles and messages use the same
        // reversed order.
        colors = new int[]{
                R.color.intro_bg6,
                R.color.intro_bg5,
                R.color.intro_bg4,
                R.color.intro_bg3,
                R.color.intro_bg2,
                R.color.intro_bg1};
        icons = new int[]{
                R.drawable.intro6,
                R.drawable.intro5,
                R.drawable.intro4,
                R.drawable.intro3,
                R.drawable.intro2,
                R.drawable.intro1};
        titles = new int[]{
                R.string.Page6Title,
                R.string.Page5Title,
                R.string.Page4Title,
                R.string.Page3Title,
                R.string.Page2Title,
                R.string.Page1Title};
        messages = new int[]{
                R.string.Page6Message,
                R.string.Page5Message,
                R.string.Page4Message,
                R.string.Page3Message,
                R.string.Page2Message,
                R.string.Page1Message};

        viewPager = findViewById(R.id.intro_view_pager);

        TextView start_messaging_button = findViewById(R.id.start_messaging_button);
        float textSize = ConfigurationUtils.START_SIZE * ConfigurationUtils.getTextSizeDifferent(this);
        start_messaging_button.setTypeface(ConfigurationUtils.getLabelFont(this));
        // Sizes are in pixels: START_SIZE times the user's text-size factor, with the button 5 px
        // larger than that.
        start_messaging_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 + textSize);

        TextView term = findViewById(R.id.btnTerm);
        term.setTypeface(ConfigurationUtils.getLabelFont(this));
        term.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        bottomPages = findViewById(R.id.bottom_pages);

        viewPager.setAdapter(new IntroAdapter());
        viewPager.setPageMargin(0);
        // Keeps one page built on each side, so neighbouring pages are inflated by IntroAdapter
        // before they are swiped into view.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The change is checked on both settling and idle so it is caught as soon as the
                // swipe commits. The lastPage comparison stops the second of the two callbacks
                // from counting it again.
                if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (lastPage != viewPager.getCurrentItem()) {
                        lastPage = viewPager.getCurrentItem();
                        Animation fadeOutAnimation = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.icon_anim_fade_out);
                        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        Animation fadeInAnimation = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.icon_anim_fade_in);
                        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        start_messaging_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (startPressed)
                    return;
                startPressed = true;
                // fromIntro is saved before polling starts, so it stays set even if the activity
                // is left before a token arrives.
                SettingsManager.getInstance(IntroActivity.this).saveString("fromIntro", "x");
                startFirst();
            }
        });

        justCreated = true;
    }

    private void startFirst() {
        // the intro is gone (left while waiting): no more polling
        if (isDestroyed())
            return;
        String regId = SettingsManager.getInstance(this).getString("TOKEN");
        // Without a token, the dialog is shown once and startFirst is rescheduled 3000 ms later on
        // this thread's looper. Each retry re-reads TOKEN, which the Firebase listener in onCreate
        // fills in.
        if (regId == null || regId.length() <= 0) {
            if (!waitingDialog)
                MaterialDialogUtils.showIndeterminateDialogHorizontal(this, false);

            waitingDialog = true;
            new Handler().postDelayed(() -> startFirst(), 3000);
        }

        // Once a token exists, the dialog is closed if it was shown. The business build goes to
        // QRActivity, and the other build goes to MainActivity with fromIntro set to true. The
        // intro then finishes, so it is removed from the back stack.
        if (regId != null && regId.length() > 0) {
            if (waitingDialog)
                MaterialDialogUtils.dismissIndeterminateDialogHorizontal(this);
            Intent intent;
            if (BelririaApplication._isBusinessVersion)
                intent = new Intent(getBaseContext(), QRActivity.class);
            else {
                intent = new Intent(getBaseContext(), MainActivity.class);
                intent.putExtra("fromIntro", true);
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (justCreated) {
            // Starts on the last index, 5 with six pages, which holds the Page1 strings. lastPage
            // is set to match so that this first settle is not reported as a change.
            viewPager.setCurrentItem(colors.length - 1);
            lastPage = colors.length - 1;
            justCreated = false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void setStatusBarColor(int statusBarColor) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Android L or newer
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Window window = IntroActivity.this.getWindow();
                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the status bar color to
                    // take effect; below Lollipop this call does nothing.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(statusBarColor);
                }
            }
        });
    }

    /**
     * Builds each page from intro_view_layout using the array entries at that position. The page
     * view itself serves as the pager's key object.
     */
    private class IntroAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {

            View view = View.inflate(container.getContext(), R.layout.intro_view_layout, null);

            TextView header = view.findViewById(R.id.header_text);
            TextView message = view.findViewById(R.id.message_text);
            float textSize = ConfigurationUtils.START_SIZE * ConfigurationUtils.getTextSizeDifferent(IntroActivity.this);
            header.setTypeface(ConfigurationUtils.getLabelFont(IntroActivity.this), Typeface.BOLD);
            header.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 + textSize);

            message.setTypeface(ConfigurationUtils.getLabelFont(IntroActivity.this));
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            header.setText(getString(titles[position]));
            message.setText(getString(messages[position]));

            ImageView icon = view.findViewById(R.id.ivIntro);
            icon.setImageResource(icons[position]);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
            // The icon is a square two thirds of the screen width: a 1080 px screen gives 720x720.
            lp.width = ConfigurationUtils.getScreenWidth(IntroActivity.this) * 2 / 3;
            lp.height = lp.width;

            // The returned view is the same object that isViewFromObject later matches and
            // destroyItem removes.
            container.addView(view, 0);
            return view;
        }

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // The adapter saves and restores no state of its own; pages are always rebuilt from
            // the arrays.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // Dots in bottom_pages are matched to pages by child index: the dot at the current
            // position gets the highlight colour and all the others get the second colour. If
            // there are fewer dots than pages, later pages highlight no dot.
            int size = bottomPages.getChildCount();

            for (int i = 0; i < size; i++) {
                View currentDot = bottomPages.getChildAt(i);
                if (i == position) {
                    currentDot.setBackgroundColor(0xFFDB4C3F);
                    continue;
                }
                currentDot.setBackgroundColor(0xFFBBBBBB);
            }

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is ignored rather than passed to the base class.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }
}
