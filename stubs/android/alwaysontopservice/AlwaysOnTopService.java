/*
 * Builds the floating window once, on the first bind. The window is a vertical layout of a full
 * title bar, a hidden mini title bar and a frame. The frame takes the subclass's view when that
 * view is non-null and not already attached. The window is then added to the WindowManager as an
 * overlay while it has no parent, and unbind removes it again. The min and max buttons call
 * setMiniMode, which swaps the bars, hides or shows the frame, then calls
 * onChangeModeAlwaysOnView; both close buttons only hide the window. Touches on the window first
 * pass through the service's dispatchTouchEvent, key-down events through onKeyDown, and focus
 * changes reach onWindowFocusChanged. The view fields stay null until the first bind, so the
 * setters need a bind first and the getters return null before it.
 */
package android.alwaysontopservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the phone's always-on-top framework: the service base that an always-on-top app
 * extends. On bind it builds the floating window (title bar, mini title bar and the background
 * view holding the app's content), asks the app for its view and adds the window to the
 * WindowManager. Only the members that AOTCalendar calls or overrides are here.
 */
public abstract class AlwaysOnTopService extends Service {
    private WindowView mWindow;
    private LinearLayout mTitleBar;
    private LinearLayout mMiniTitleBar;
    private FrameLayout mBackground;
    private ImageButton mActionBtn;
    private ImageButton mCloseBtn;
    private TextView mTitleView;
    private TextView mMiniTitleView;
    private boolean mMiniMode = false;

    public abstract View onCreateAlwaysOnView();

    public void onChangeModeAlwaysOnView(boolean isMiniMode) {
    }

    public void OnSaveState() {
    }

    public void OnRestoreState() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (mWindow == null) {
            createWindow();
            View content = onCreateAlwaysOnView();
            if (content != null && content.getParent() == null) setAlwaysOnView(content);
        }
        if (mWindow.getParent() == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(mWindow, params);
        }
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mWindow);
        return false;
    }

    private void createWindow() {
        mWindow = new WindowView(this);

        mTitleBar = new LinearLayout(this);
        mTitleBar.setBackground(new ColorDrawable(0xff2a2d33));
        mActionBtn = button();
        mTitleView = new TextView(this);
        ImageButton minButton = button();
        mCloseBtn = button();
        mTitleBar.addView(mActionBtn, wrap());
        mTitleBar.addView(mTitleView, wrap());
        mTitleBar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
        mTitleBar.addView(minButton, wrap());
        mTitleBar.addView(mCloseBtn, wrap());

        mMiniTitleBar = new LinearLayout(this);
        mMiniTitleView = new TextView(this);
        ImageButton maxButton = button();
        ImageButton miniCloseButton = button();
        mMiniTitleBar.addView(mMiniTitleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mMiniTitleBar.addView(maxButton, wrap());
        mMiniTitleBar.addView(miniCloseButton, wrap());
        mMiniTitleBar.setVisibility(View.GONE);

        mBackground = new FrameLayout(this);
        mBackground.setBackground(new ColorDrawable(Color.DKGRAY));

        mWindow.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWindow.addView(mMiniTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWindow.addView(mBackground, wrap());

        minButton.setOnClickListener(v -> setMiniMode(true));
        maxButton.setOnClickListener(v -> setMiniMode(false));
        mCloseBtn.setOnClickListener(v -> requestHideSelf());
        miniCloseButton.setOnClickListener(v -> requestHideSelf());
    }

    /** The bars' buttons show just their image. */
    private ImageButton button() {
        ImageButton button = new ImageButton(this);
        button.setBackground(null);
        button.setPadding(0, 0, 0, 0);
        return button;
    }

    private static LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isMiniMode() {
        return mMiniMode;
    }

    /** Swaps the title bars, shows or hides the content and tells the app. */
    public void setMiniMode(boolean isMiniMode) {
        mMiniMode = isMiniMode;
        mTitleBar.setVisibility(isMiniMode ? View.GONE : View.VISIBLE);
        mMiniTitleBar.setVisibility(isMiniMode ? View.VISIBLE : View.GONE);
        mBackground.setVisibility(isMiniMode ? View.GONE : View.VISIBLE);
        onChangeModeAlwaysOnView(isMiniMode);
    }

    public void setAlwaysOnView(View view) {
        mBackground.removeAllViews();
        mBackground.addView(view);
    }

    public void updateAlwaysOnView() {
        mWindow.requestLayout();
    }

    public void requestHideSelf() {
        mWindow.setVisibility(View.GONE);
    }

    /** Inflates a layout of the app, keeping its root's size. */
    public View getLayoutInflater(int layoutResId) {
        return LayoutInflater.from(this).inflate(layoutResId, new FrameLayout(this), false);
    }

    public View getAlwaysOnTopBG() {
        return mBackground;
    }

    public View getTitleBar() {
        return mTitleBar;
    }

    public View getTitleView() {
        return mTitleView;
    }

    public View getActionBtn() {
        return mActionBtn;
    }

    public View getCloseBtn() {
        return mCloseBtn;
    }

    public void setTitleText(int resId) {
        mTitleView.setText(resId);
    }

    public void setActionBtnVisibility(int visibility) {
        mActionBtn.setVisibility(visibility);
    }

    public void setActionBtnOnClickListener(View.OnClickListener listener) {
        mActionBtn.setOnClickListener(listener);
    }

    public View getMiniTitleBar() {
        return mMiniTitleBar;
    }

    public View getMiniTitleView() {
        return mMiniTitleView;
    }

    public void setMiniTitleText(int resId) {
        mMiniTitleView.setText(resId);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** Every touch on the window comes here first; the default hands it to the window's views. */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return mWindow.superDispatchTouchEvent(event);
    }

    private class WindowView extends LinearLayout {
        WindowView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            return AlwaysOnTopService.this.dispatchTouchEvent(event);
        }

        boolean superDispatchTouchEvent(MotionEvent event) {
            return super.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && onKeyDown(event.getKeyCode(), event)) return true;
            return super.dispatchKeyEvent(event);
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            AlwaysOnTopService.this.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
