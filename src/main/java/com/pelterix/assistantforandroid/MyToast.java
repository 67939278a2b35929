/*
 * Shows short messages inflated from the toast_activity layout, in two ways. The static
 * showMessage wraps the layout in a long system Toast. An instance instead keeps its own inflated
 * views and fades the container in and out. The constructor inflates the layout and init finds the
 * views, hides the container and builds both fade animations. Each show makes the container
 * visible, sets the text, starts the fade-in and reschedules the single hide task on the
 * instance's Handler.
 */
package com.pelterix.assistantforandroid;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MyToast {

    private static final long ANIMATION_DURATION = 600;

    private View mContainer;
    private TextView mTextView;
    AlphaAnimation mFadeInAnimation;
    AlphaAnimation mFadeOutAnimation;
    Handler mHandler;

    /**
     * Pause in milliseconds between the end of the fade-in and the start of the fade-out.
     */
    private int HIDE_DELAY = 500;

    /**
     * Horizontal placement for the text. show combines it with CENTER_VERTICAL.
     */
    private int gravity = Gravity.CENTER;

    static void showMessage(Context ctx, String mess) {

        // With a null root, the layout root's own layout_ attributes are not applied. The Toast
        // supplies the window instead.
        View toastlayout = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast_activity, null);
        TextView txtMess = (TextView) toastlayout.findViewById(R.id.txtMessage);
        txtMess.setText(mess);
        Toast toast = new Toast(ctx);
        toast.setView(toastlayout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

    }

    MyToast(Context ctx, int x, int y) {
        View toastlayout = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast_activity, null);

        init(toastlayout);
    }

    private void init(View toastlayout) {

        mContainer = toastlayout.findViewById(R.id.toastLayout);
        // The container stays hidden until the first show.
        mContainer.setVisibility(View.GONE);
        mTextView = (TextView) toastlayout.findViewById(R.id.txtMessage);


        mFadeInAnimation = new AlphaAnimation(0f, 1f);
        mFadeOutAnimation = new AlphaAnimation(1f, 0f);
        mFadeOutAnimation.setDuration(ANIMATION_DURATION);
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Hiding after the fade-out keeps the container from staying on screen at zero
                // alpha.
                mContainer.setVisibility(View.GONE);
            }
        });

        // The Handler binds to the Looper of the constructing thread, so a MyToast must be built
        // on a Looper thread, and mHideRunnable runs there.
        mHandler = new Handler();
    }


    /**
     * One shared instance, so removeCallbacks in show can find and cancel the fade-out queued by
     * an earlier call.
     */
    private final Runnable mHideRunnable = new Runnable() {
        public void run() {
            mContainer.startAnimation(mFadeOutAnimation);
        }
    };

    public void show(String text) {


        mContainer.setVisibility(View.VISIBLE);
        ((RelativeLayout) mContainer).setGravity(gravity | Gravity.CENTER_VERTICAL);


        mTextView.setText(text);

        mFadeInAnimation.setDuration(ANIMATION_DURATION);
        mContainer.startAnimation(mFadeInAnimation);

        // The fade-out is posted 500 ms after the 600 ms fade-in ends, replacing the one of an
        // earlier show. The fade-out also takes 600 ms.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, ANIMATION_DURATION + HIDE_DELAY);

    }

}
