/*
 * Shows a dialog holding a horizontal bar of launcher items for always-on-top apps. The
 * constructor sizes the bar to the full screen width. The items are built later by
 * showAotListArea, once setWindowService attaches the service. Building keeps each entry of the
 * fixed ID list that the service's map holds and has not disabled. Tapping an item asks the
 * service to start that entry, unless the window was created during a call, in which case only a
 * toast appears. Show and hide requests are posted to a Handler, so the dialog changes on the
 * looper of the thread that built it.
 */
package com.almero.server.aot;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Slog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.alwaysontop.AlwaysOnTopInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AlwaysOnTopMenuWindow extends Dialog implements Handler.Callback {
    final static String TAG = "AlwaysOnTopMenuWindow";
    final static boolean DEBUG = true;

    /**
     * The position of each ID here fixes the order of the items in the bar. In showAotListArea it
     * also decides which label and which on or off icon an entry gets, so reordering or inserting
     * entries changes both.
     */
    final static String[] AlwaysOnTopIdList = {
                    "com.almero.app.alwaysonMusic/.AlwaysOnTopMusic",                  //  AOT 뮤직
                    "com.almero.app.tdmb/.DmbAotPlayer",                               //  AOT DMB
                    "com.almero.app.skymovie/com.almero.app.video.aot.AOTVideoService",            //  AOT 동영상
                    "com.almero.app.aotnotepad/.AOTSkyNotepad",                        //  AOT 메모
                    "com.almero.app.aotdictionary/.AOTDictionary"                      //  AOT 사전
    };
    
    
    Context mContext;
    final PackageManager mPm;
    final AlwaysOnTopMenuWindow mAotMenuWindow;
    /**
     * Used only for the constructor's null check and for its size in a log line; the bar's items
     * come from the service's mAlwaysOnTopMap instead.
     */
    final List<AlwaysOnTopInfo> mAotList;

    /**
     * These sizes are in dp and are multiplied by the display density before use. At density 1.5
     * the icon is 88 px wide (59 × 1.5 = 88.5, truncated) and the gap is 27 px.
     */
    final static int MARGIN_SIZE = 18;  // dp
    final static int ICON_WIDTH = 59;   // dp
    final static int BAR_HEIGHT = 95;   // dp
    
    AlwaysOnTopManagerService mAotmService = null;

    /**
     * Stays null until showAotListArea builds the bar. Once set, it marks the bar as built, so
     * later calls return early, and it maps each child's position to its entry.
     */
    AlwaysOnTopInfo[] mAots = null;
    /**
     * Fixed at construction; when true, tapping an item shows a toast and starts nothing.
     */
    boolean mIsCalling = false;
    
    
    private Window mWindow;
    Window.Callback mWindowCallback;
    
    /**
     * Created in the constructor with this object as its callback, so the posted show and hide
     * messages run on the looper of the constructing thread.
     */
    final Handler mHandler;
    static final int MSG_SHOW_AOT_MENU_WINDOW = 1010;
    static final int MSG_HIDE_AOT_MENU_WINDOW = 1020;


    /**
     * With a null list the constructor returns before inflating the layout or creating the
     * handler, so mHandler and mPm stay null. Only a non-null list gives a usable window.
     */
    public AlwaysOnTopMenuWindow(Context context, int theme, List<AlwaysOnTopInfo> aotList, boolean isCalling) {
        super(context, theme);
        mAotList = aotList;

        if(mAotList == null) {
            Slog.w(TAG, "AlwaysOnTopMenuWindow(): Always on top list is null");
            mAotMenuWindow = null;
            mHandler  = null;
            mPm = null;
            return ;
        } else
            mAotMenuWindow = this;

        mContext = context;
        mPm = context.getPackageManager();
        mIsCalling = isCalling;
        
        // mAotmService is still null at this point, so initWindow only sets up the empty bar; the
        // items are added when setWindowService supplies the service.
        initWindow();       // Created AOTMenu Window
        
        mHandler = new Handler(this);
    }

    private void initWindow() {

        LayoutInflater inflator =
             (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflator.inflate(com.android.internal.R.layout.aot_bar, null, true);
        
        mWindow = getWindow();
        
        // The width is the full display width in pixels, and the height is 95 dp converted to
        // pixels; at density 2.0 the bar is 190 px tall.
        float dm = mWindow.getDecorView().getResources().getDisplayMetrics().density;
        int width = mWindow.getDecorView().getResources().getDisplayMetrics().widthPixels;
        int height = (int)(BAR_HEIGHT * dm);

        mWindow.setContentView(v, new LinearLayout.LayoutParams(width, height));
        mWindow.setBackgroundDrawable(new ColorDrawable(0xD8000000));

        Slog.v(TAG, "initWindow(): Menu Window Init. ");
        
        if(mAotmService != null) {
            showAotListArea();
        }
    }

    void showAotListArea() {

        // The bar is built only once. Once mAots is set, the running states shown by the icons are
        // not refreshed, and without a service there is no map to build from.
        if(mAots != null) {
            Slog.i(TAG, "showAotListArea(): AOT List is Alerady loaded !!! ");
            return ;
        } else if(mAotmService == null) {
            Slog.w(TAG, "showAotListArea(): mAotmService is Not initialized !!! ");
            return  ;
        }

		float dm = mWindow.getDecorView().getResources().getDisplayMetrics().density;
		int nIconWidth = (int)(ICON_WIDTH * dm);
	    int nMarginWidth = (int)(MARGIN_SIZE * dm);
        
        Slog.v(TAG, "showAotListArea(): mAotList.size() - " + mAotList.size() + ", density : " + dm );

        int N = AlwaysOnTopIdList.length;
        
        ArrayList<AlwaysOnTopInfo> imList = new ArrayList<AlwaysOnTopInfo>();
        
        // Walks the fixed ID list in order and keeps only entries that the service's map contains
        // and whose disable resource ID is zero, so the bar shows at most five items.
        for(int i = 0 ; i < N; ++i) {
            
            AlwaysOnTopInfo property = mAotmService.mAlwaysOnTopMap.get(AlwaysOnTopIdList[i]);

            if(property == null || property.getIsDisableListResourceId() != 0) continue;

            imList.add(property);  
        }
        
        mAots =  imList.toArray(new AlwaysOnTopInfo[imList.size()]);        
        N = imList.size();
        
        LinearLayout menuView = (LinearLayout)mWindow.getDecorView().findViewById(com.android.internal.R.id.window_toolbar);
        // Clears any existing children before adding one TextView per kept entry, in the same
        // order as mAots.
        menuView.removeAllViews();
        
        for (int i = 0; i < N; ++i) {
            TextView item = new TextView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(nIconWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only items before the last get a right margin, so with three items the gaps follow
            // items 0 and 1.
            if(i < N-1) lp.setMargins(0, 0, nMarginWidth, 0);

            // The view ID equals the item's position, which the click handler relies on to find
            // the matching mAots entry.
            item.setId(i);
            item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            item.setClickable(true);
            item.setGravity(Gravity.TOP | Gravity.LEFT);
            item.setSingleLine();
            item.setEllipsize(TextUtils.TruncateAt.MARQUEE);            
            item.setPadding((int)(5*dm), (int)(4*dm), (int)(5*dm), (int)(4*dm));

            // The label and icon come from matching the entry's ID against the fixed list. The on
            // or off icon shows whether the service reported that ID as running when the bar was
            // built.
            if(AlwaysOnTopIdList[0].equals(mAots[i].getId())) {
                item.setText(com.android.internal.R.string.aot_item_music);
                
                if(mAotmService.isAlwaysOnTopRunningID(AlwaysOnTopIdList[0]) == true )
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(com.android.internal.R.drawable.aot_ic_music_on));
                else
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(com.android.internal.R.drawable.aot_ic_music_off));

            } else if(AlwaysOnTopIdList[1].equals(mAots[i].getId())) {
                item.setText(com.android.internal.R.string.aot_item_tdmb);
                
                if(mAotmService.isAlwaysOnTopRunningID(AlwaysOnTopIdList[1]) == true )
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(com.android.internal.R.drawable.aot_ic_tdmb_on));
                else
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(com.android.internal.R.drawable.aot_ic_tdmb_off));

            } else if(AlwaysOnTopIdList[2].equals(mAots[i].getId())) {
                item.setText(com.android.internal.R.string.aot_item_movie);
                
                if(mAotmService.isAlwaysOnTopRunningID(AlwaysOnTopIdList[2]) == true )
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(com.android.internal.R.drawable.aot_ic_movie_on));
                else
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(com.android.internal.R.drawable.aot_ic_movie_off));

            } else if(AlwaysOnTopIdList[3].equals(mAots[i].getId())) {
                item.setText(com.android.internal.R.string.aot_item_memo);

                if(mAotmService.isAlwaysOnTopRunningID(AlwaysOnTopIdList[3]) == true )
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(com.android.internal.R.drawable.aot_ic_memo_on));
                else
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(com.android.internal.R.drawable.aot_ic_memo_off));

            } else if(AlwaysOnTopIdList[4].equals(mAots[i].getId())) {
                item.setText(com.android.internal.R.string.aot_item_sky_dic);

                if(mAotmService.isAlwaysOnTopRunningID(AlwaysOnTopIdList[4]) == true )
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(com.android.internal.R.drawable.aot_ic_sky_dic_on));
                else
                    item.setBackgroundDrawable(mContext.getResources().getDrawable(com.android.internal.R.drawable.aot_ic_sky_dic_off));

            }
            

            item.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    // Holds the monitor of the service's map for the whole handling of the tap,
                    // including the startAlwaysOnTop call.
                    synchronized(mAotmService.mAlwaysOnTopMap) {
                        int viewID = v.getId();
                        int which = -1; 

                        LinearLayout parent = (LinearLayout)v.getParent();
                        int childCount = parent.getChildCount();
                        
                        // Finds the index of the tapped child by its view ID; because IDs were set
                        // to positions, this index equals the tapped item's ID.
                        for(int i = 0 ; i < childCount; ++i) {
                            if(viewID == parent.getChildAt(i).getId()) {
                                which = i;
                                break;
                            }
                        }
                        
                        // The bounds check keeps the index inside mAots; during a call the tap
                        // produces only the toast.
                        if(which >= 0 && (mAots != null &&  mAots.length > which)) {
                            if(mIsCalling){
                                Toast.makeText(mContext, com.android.internal.R.string.aot_info_msg_calling, Toast.LENGTH_LONG).show();
                            }
                            else{
	                            Slog.v(TAG, "onClick(): which = " + which + ",viewID:"+viewID);

	                            AlwaysOnTopInfo aotInfo = mAots[which];
	                            
	                            if(aotInfo != null) {
	                                if(mAotmService != null)
	                                	mAotmService.startAlwaysOnTop(aotInfo.getId(), null);
	                            }                            	
                            }
                        }
                    }
                }
            });
             
            menuView.addView(item, i, lp);
            Slog.v(TAG, "add Item: " + String.valueOf(mAots[i].loadLabel(mPm)));
        }
    }

    /**
     * Attaches the service and builds the bar if it has not been built yet. A later call with
     * another service leaves the existing items and icons as they are. Taps then go to the new
     * service, because the listener reads the field each time.
     */
    public void setWindowService(AlwaysOnTopManagerService aotService) {
        mAotmService = aotService;

        if(mAots == null)
            showAotListArea();
    }

    public void setWindowCallback(Window.Callback callback) {
        mWindowCallback = callback;
    }
    
    /**
     * The dismiss, show and hide overrides only log the showing state before the change and then
     * hand over to Dialog; hide keeps the dialog, while dismiss removes it.
     */
    @Override
    public void dismiss() {
        if(DEBUG) Slog.d(TAG, "AotM Window will be dismiss : " + isShowing() );
        super.dismiss();
    }

    @Override
    public void show() {
        if(DEBUG) Slog.d(TAG, "AotM Window will be shown : " + isShowing() );
        super.show();
    }

    @Override
    public void hide() {
        if(DEBUG) Slog.d(TAG, "AotM Window will be hidden : " + isShowing() );
        super.hide();
    }
        
    /**
     * Posts a message instead of calling show directly, so this may be called from any thread; the
     * dialog appears when mHandler's looper handles the message.
     */
    public void showAotMenuWindow() {
        mHandler.sendEmptyMessage(MSG_SHOW_AOT_MENU_WINDOW);
    }
    
    /**
     * Posts the hide request the same way, so it takes effect only after any show message already
     * queued ahead of it.
     */
    public void hideAotMenuWindow() {
        mHandler.sendEmptyMessage(MSG_HIDE_AOT_MENU_WINDOW);
    }
    
    /**
     * Returns true for the two known codes; for any other code, false lets the Handler fall
     * through to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean retError = true;

        Slog.v(TAG, "handleMessage msg.what: " + msg.what);
        switch( msg.what ) {
            case MSG_SHOW_AOT_MENU_WINDOW:
                    show();
            break;
            case MSG_HIDE_AOT_MENU_WINDOW:
                    hide();
            break;
            default:
                retError = false;
            break;
        }

        return retError;
    }
}
