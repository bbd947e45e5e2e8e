/*
 * Runs a floating, always-on-top month calendar. It shows a 42-cell grid with event titles or
 * dots, a marker for today, a selected day, and a popup that lists one day's events. onBind reads
 * optional date extras that switch on MMS mode and registers EventReceiver. onCreateAlwaysOnView
 * inflates the layout, builds the title bar, prepares the locale calendars and draws the grid with
 * updateDays. Arrow clicks, flings, day taps, the receiver and a midnight alarm all change the
 * shared static month state (mCurYear, mCurMonth, mMoveMonth, mCurDay, today fields) and then call
 * updateDays with an update option that decides which cell decorations are rebuilt. The popup
 * reuses the same static event list that CalendarUtil fills for the month, refilling it with one
 * day's instances.
 */
package com.almero.app.aotcalendar;

import android.alwaysontopservice.AlwaysOnTopService;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.util.CalendarUtil;
import com.almero.util.DescriptionInfo;
import com.almero.util.Event;
import com.almero.util.HolidayData;
import com.almero.util.OtherEvent;
import com.almero.util.SkyLunarDate;
import com.almero.util.SkyLunarDateConvert;
import com.almero.util.StickerInfo;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Service behind the floating calendar window. It implements View.OnClickListener so that the
 * arrows, the popup close button and every one of the 42 day texts report to the same onClick,
 * which tells them apart by view id.
 */
public class AOTCalendar extends AlwaysOnTopService implements View.OnClickListener {

	private static final String LOG_TAG = AOTCalendar.class.getSimpleName();

    /**
     * Broadcast action that the midnight alarm sends through getUpdateIntent. EventReceiver
     * registers for it, and receiving it leads to a NORMAL_UPDATE redraw.
     */
    private static final String ACTION_AOT_CALENDAR_UPDATE = "com.almero.app.aotcalendar.AOTCALENDAR_UPDATE";
    private static final String AOT_CALENDAR = "com.almero.app.aotcalendar/.AOTCalendar";
    static final String FOCUS = "focus";
    static final String MOVE_MONTH = "move_month";
    /**
     * Positions of buttons among the title bars' children. initMaxTitle inserts its plus layout at
     * child index 3 before it reads the minimize button at index 4, so these values depend on that
     * insertion and on the child order of the base title bar.
     */
    private static final int EXPAND_MODE_CHILDREN_INDEX_MIN_BUTTON = 4;
    private static final int EXPAND_MODE_CHILDREN_INDEX_PLUS_BUTTON = 2;
    private static final int MINI_MODE_CHILDREN_INDEX_CLOSE_BUTTON = 2;
    private static final int MINI_MODE_CHILDREN_INDEX_MAX_BUTTON = 1;
    /**
     * The preference file and key hold the mini-mode flag. OnSaveState, OnRestoreState,
     * clearPrefData and onChangeModeAlwaysOnView write it, and EventReceiver reads it.
     */
    public static final String preKey_isMiniMode = "IsMiniMode";
    public static final String preferences_name = "AOT_CALENDAR";
    static final Uri SCHEDULE_URI = Uri.parse("content://com.android.calendar/events");

	private static int tempYear;
	private static int tempMonth;
    /**
     * mTempDate is scratch space for the comparisons in setMinDate and setMaxDate. mCurrentDate is
     * kept between mMinDate and mMaxDate by setDate and by those setters. setCurrentLocale creates
     * all four, so they are null until it has run.
     */
    private Calendar mTempDate;
    private Calendar mCurrentDate;
    private Calendar mMinDate;
    private Calendar mMaxDate;

    /**
     * Month offset read only by getweekdayof1. updateDays uses mMoveMonth instead, so changing
     * this value does not move the drawn grid.
     */
    private static int moveMonth = 0;
    /**
     * Holds -1 until the first updateDays, which sets it to TODAY + weekdayOf1 of the month shown
     * then. mFocus is derived from it on every update.
     */
    private static int mPosition = -1;
    /**
     * Six weeks of seven days. The worst case is a month whose first day falls in column 6 and
     * that has 31 days, which needs 37 cells, so 42 cells fit every month with leading and
     * trailing days from the neighbouring months.
     */
    private static int MONTH_CELL_COUNT = 42;
    /**
     * TODAY is today's day of the month, refreshed by NORMAL_UPDATE and MMS_UPDATE. TODAYINDEX is
     * the grid cell where the today marker was last placed, and TODAYYEAR with TODAYMONTH
     * (1-based) record the month that marker belongs to.
     */
    private static int TODAY = 0;
    private static int TODAYINDEX = 0;
    private static int TODAYYEAR = 0;
    /**
     * Today's year and 1-based month, recorded only by MMS_UPDATE, while mCurYear and mCurMonth
     * hold the date passed in with the binding.
     */
    private static int ToYear = 0;
    private static int ToMonth = 0;
    /**
     * Column of the first day of the previously drawn month. updateDays stores it at the end of
     * each draw, and the next draw subtracts it from the new weekdayOf1 to get dayoffset.
     */
    private static int preweekdayOf1 = 0;
    private static int weekdayOf1 = 0;
    private static int dayoffset = 0;
    private static int TODAY_HIGHLIGHT_WIDTH = 2;

    private static int DAY_SEPARATOR_INNER_WIDTH = 1;
    /**
     * Limits for the popup list. changeEventListHeight sets the list height to the event count
     * times LIST_ITEM_HEIGHT, capped at 6 rows in portrait and 3 in landscape.
     */
    private static final int MAX_LIST_ITEM_COUNT = 6;
    private static final int MAX_LIST_ITEM_LAND_COUNT = 3;
    private static final int LIST_ITEM_HEIGHT = 98;

	private ImageButton actionButton = null;
	private Button preButton, nextButton, mCloseButton;
	/**
	 * The 42 day texts are looked up in dayClickListener only to attach the click listener. The
	 * dayView field below is reused as "the current cell's text" inside the drawing loop of
	 * updateDays.
	 */
	private TextView dayView1, dayView2, dayView3, dayView4, dayView5, dayView6, dayView7;
	private TextView dayView8, dayView9, dayView10, dayView11, dayView12, dayView13, dayView14;
	private TextView dayView15, dayView16, dayView17, dayView18, dayView19, dayView20, dayView21;
	private TextView dayView22, dayView23, dayView24, dayView25, dayView26, dayView27, dayView28;
	private TextView dayView29, dayView30, dayView31, dayView32, dayView33, dayView34, dayView35;
	private TextView dayView36, dayView37, dayView38, dayView39, dayView40, dayView41, dayView42;
	private TextView dayView = null;

	private RelativeLayout mMainView = null;
	private LinearLayout MaxTitleView = null;
	private LinearLayout MinTitleView = null;

	private View EventFirst;
	private View EventSecond;
	private View EventThird = null;

	/**
	 * aotdayView is the cell layout being drawn in updateDays. The removal loops keep child 0 and
	 * strip any children from index 1 on, and the markers and event views are added after it.
	 * aot_todayView is the most recently inflated today marker, which ARROW_CLICK_UPDATE can later
	 * remove by reference.
	 */
	private RelativeLayout aotdayView = null;
	private RelativeLayout aot_todayView = null;
	private RelativeLayout aot_eventView = null;
	private LinearLayout mEventListPopupView = null;
	private MonthEventListPopupAdapter mEventListAdapter;
	private MonthEventListPopupView mEventListView;

	private static int mHeight = 1;

    /**
     * Resource ids filled by init through getDayidfromRes and getDayTextidfromRes. Index i is grid
     * cell i in row-major order: column 0 is Sunday because weekdayOf1 is DAY_OF_WEEK - 1, and
     * column 6 is treated as Saturday.
     */
    private static int[] mAotDayViewid = new int[MONTH_CELL_COUNT];
    private static int[] mAotDayTextViewid = new int[MONTH_CELL_COUNT];
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    /**
     * Uses the default locale and is used only by parseDate with the MM/dd/yyyy pattern.
     */
    private final DateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT);
    /**
     * Column positions that match the order of PROJECTION. Index 7 reads the event's DESCRIPTION
     * column, which getEvents treats as a sticker id.
     */
    private static final int PROJECTION_TITLE_INDEX = 0;
    private static final int PROJECTION_EVENT_ID_INDEX = 1;
    private static final int PROJECTION_ALL_DAY_INDEX = 2;
    private static final int PROJECTION_BEGIN_INDEX = 3;
    private static final int PROJECTION_END_INDEX = 4;
    private static final int PROJECTION_START_DAY_INDEX = 5;
    private static final int PROJECTION_END_DAY_INDEX = 6;
    private static final int PROJECTION_STICKER_INDEX = 7;
    private static final int PROJECTION_LOCATION_INDEX = 8;
    /**
     * Used only for the moment inside OnRestoreState to carry the stored flag into setMiniMode.
     */
    private boolean mIsMiniMode = false;

    /**
     * OnSaveState sets this flag so that the next onDestroy keeps the saved mini-mode flag instead
     * of clearing it. onDestroy then resets the flag.
     */
    private boolean mIsFinishingByCall = false;
    /**
     * showEditEvent sets this on its first call and returns early whenever it is already set.
     */
    private boolean mIsActivityLaunching = false;
    private boolean mIsLunar = false;

    private SharedPreferences mPreferences;

	/**
	 * Static lists that CalendarUtil.checkMonthEventAll fills for the drawn month, and that
	 * updateDays scans to lay out each cell. getEvents clears sDbEvent and refills it with a
	 * single day's entries when the popup opens, so the month view and the popup share that list.
	 */
	private static List<String> dbData = new ArrayList<String>();
	private static List<String> dbTitle = new ArrayList<String>();
	private static ArrayList<Event> sDbEvent = new ArrayList<Event>();
	private static List<String> sDbSticker = new ArrayList<String>();

    /**
     * Columns read from the Instances query in getEvents. The trailing comments give the positions
     * that the PROJECTION_*_INDEX constants rely on.
     */
    static final String[] PROJECTION = new String[] {
        Events.TITLE,                 // 0
        Instances.EVENT_ID,           // 1
        Events.ALL_DAY,               // 2
        Instances.BEGIN,              // 3
        Instances.END,                // 4
        Instances.START_DAY,          // 5
        Instances.END_DAY,            // 6
        Events.DESCRIPTION,           // 7
        Events.EVENT_LOCATION,        // 8
    };

    private static final String SHARED_CALENDAR_PREFS_NAME = "com.android.calendar_preferences";

	final static String EVENT_SELECT;

	static {
		// The selection keeps visible events whose self-attendee status is not "declined". The
		// value is built once in this static block from the platform's column names and constant.
		final String visible = Events.VISIBLE + "=1";
		final String selfAttendeeStatus = Events.SELF_ATTENDEE_STATUS;

		EVENT_SELECT = String.format("%s AND %s!=%d", visible, selfAttendeeStatus, Attendees.ATTENDEE_STATUS_DECLINED);

	}

	/**
	 * Query order: instances sorted by start day, then by start minute within a day.
	 */
	final static String EVENT_SORT_ORDER = Instances.START_DAY + " ASC, "
			+ Instances.START_MINUTE + " ASC";

	/**
	 * Years outside 1970..2036 are refused by updateDays, so navigation stops at those bounds, and
	 * formatMonthLunar returns an empty string for them.
	 */
	private static final int DEFAULT_START_YEAR = 1970;
	private static final int DEFAULT_END_YEAR =	2036;
	/**
	 * mCurYear and mCurMonth (1-based) name the month on screen. mCurEvent is set by the focus
	 * loop in updateDays to the focused day of that month.
	 */
	private static int mCurYear = 0;
	private static int mCurMonth = 0;
	private static int mCurEvent = 0;

	private static int mFocus = 0;
    private Locale mCurrentLocale;

	private Context mContext;
    private int mNumberOfMonths;
    private String[] mShortMonths;

	private static final String TAG = "AOTCalendar";

	private static final boolean DEBUG = false;

    protected int			mWidth;
    
	/**
	 * While true, the next NORMAL, MMS or CHANGE update reseeds today and places the today marker.
	 * updateDays clears it after placing the marker, and EventReceiver sets it back to true before
	 * each redraw.
	 */
	private boolean aotrotate=true;

	protected Rect r = new Rect();
	protected Paint p = new Paint();
	protected int mNumDays=7;

    private OnDateChangedListener mOnDateChangedListener;

    final ComponentName MONTH_EVENTLIST_POPUP_ACTIVITY_NAME = new ComponentName("com.almero.app.aotcalendar",
            "com.almero.app.aotcalendar.MonthEventListPopupActivity");
    final ComponentName CALENDAR_COMPONENT_NAME = new ComponentName("com.android.calendar",
            "com.android.calendar.AllInOneActivity");

	/**
	 * Stores the current mini mode so OnRestoreState can bring it back. It also sets
	 * mIsFinishingByCall so that the onDestroy that follows does not wipe the flag. commit writes
	 * synchronously.
	 */
	@Override
	public void OnSaveState()  {
		super.OnSaveState();
        mPreferences = getSharedPreferences(preferences_name, 0);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(preKey_isMiniMode, isMiniMode());
        editor.commit();
        mIsFinishingByCall = true;
    }
    @Override
    public void OnRestoreState() {
		super.OnRestoreState();
        mPreferences = getSharedPreferences(preferences_name, 0);
        mIsMiniMode = mPreferences.getBoolean(preKey_isMiniMode, false);
        if (mIsMiniMode) {
            setMiniMode(true);
            mIsMiniMode = false;
        }
        clearPrefData();
    }
    /**
     * Resets the stored mini-mode flag to false. onDestroy calls it unless a save came first.
     */
    public void clearPrefData() {
        log("clearPrefData");
        mPreferences = getSharedPreferences(preferences_name, 0);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(preKey_isMiniMode, false);
        editor.commit();
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		log("onConfigurationChanged : isMiniMode = " + isMiniMode());
		
		handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					log("onConfigurationChanged : handler run");
					if (isMiniMode()) 
					{
						setMiniTitleText(R.string.title_calendar);
						initMiniTitle();
					} 
					else 
					{
						setTitleText(R.string.title_calendar);
						updateAlwaysOnView();
					}
				}
			}
			,1000);
	}

    /**
     * Created along with the service instance, so posted runnables run on the looper of the thread
     * that built the service.
     */
    Handler handler = new Handler();
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

        if (!hasFocus && mEventListPopupView != null && mEventListPopupView.getVisibility() == View.VISIBLE) {
            closeEventListPopup();
        }
    }

	/**
	 * The listener returns true for every touch on the popup's own area, so these touches are used
	 * up there and do not pass to views beneath it.
	 */
	private void setEventListPopupView() {
		mEventListPopupView.setOnTouchListener(new View.OnTouchListener()
        {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {				
				return true;
			}
        });
	}

	@Override
	public View onCreateAlwaysOnView() 
	{
		log("onCreateAlwaysOnView");

        init();

        if(!(isMiniMode())) initMaxTitle();
		else                initMiniTitle();

		View bgView = getAlwaysOnTopBG();
		bgView.setBackgroundColor(Color.TRANSPARENT);
		bgView.setBackgroundResource(R.drawable.aot_bg);

        // The gesture detector is fed from dispatchTouchEvent and drives month changes by fling.
        mGestureDetector = new GestureDetector(this, new AOTGestureListener());
		showMainViewPage();
		HolidayData.getInstance().getProvider();
		mContext = this.getApplicationContext();

		setCurrentLocale(Locale.getDefault());
        initdate(mCurrentDate.get(Calendar.YEAR), mCurrentDate
                .get(Calendar.MONTH), mCurrentDate.get(Calendar.DAY_OF_MONTH),
                null);
		
		setEventListPopupView();

		// mmsMode is set only by onBind when the binding intent carries a "Year" extra. In that
		// case the first draw starts on the bound date instead of today.
		if(mmsMode) updateDays(mContext, MMS_UPDATE);
		else updateDays(mContext, NORMAL_UPDATE);

        return mMainView;
	}

    /**
     * Values from the binding intent's extras. mmsMonth is used as a 1-based month: updateDays
     * assigns it to mCurMonth and showEditEvent subtracts 1. mmsHour and mmsMin are filled by
     * CurTime.
     */
    private static String mmsTitle = null;
    private static int mmsYear = 0;
    private static int mmsMonth = 0;
    private static int mmsDate = 0;
    private static int mmsHour = 0;
    private static int tempDate = 0;
	private static int mmsMin = 0;
    private static long mmsStart = 0;
    private static long mmsEnd = 0;
    private boolean mmsMode = false;

    /**
     * Set by a tap on a day and used once by updateDays: the first time it draws the selected day
     * with events during a non-arrow update, it clears the flag and opens the event popup.
     */
    private boolean bEnableFocusDay = false;

	/**
	 * Converts density-independent pixels to pixels, truncating. Example: with density 2.0, 33 dip
	 * gives 66 px. With density 1.5, 5 dip gives 7.5, which becomes 7.
	 */
	private int getPxFromDip(int dip)
	{
		float scale = getResources().getDisplayMetrics().density;
		int pixel = (int)(dip * scale);
		return pixel;
	}
	@Override
	public IBinder onBind(Intent intent) {
		log("onBind");
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if ((bundle != null) && (bundle.containsKey("Year") == true)) {
				mmsTitle = bundle.getString("Title");
				mmsYear = bundle.getInt("Year");
				mmsMonth = bundle.getInt("Month");
				mmsDate = bundle.getInt("Date");
                mmsStart = bundle.getLong("Start");
                mmsEnd = bundle.getLong("End");
				mmsMode = true;
			}
		}

		mEventReceiver.init(this);

		return super.onBind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		log("onUnbind");

		mEventReceiver.deinit();

		return super.onUnbind(intent);
	}

	@Override
	public void onChangeModeAlwaysOnView(boolean isMiniMode) 
	{
		super.onChangeModeAlwaysOnView(isMiniMode);
		log("onChangeModeAlwaysOnView");
		if (isMiniMode) {
			initMiniTitle();
			View bgView = getAlwaysOnTopBG();
			bgView.setBackgroundColor(Color.TRANSPARENT);
		}

        // Records the mode so that mini mode survives a save and restore, and so that the
        // receiver redraws again once the window is maximized.
        mPreferences = getSharedPreferences(preferences_name, 0);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(preKey_isMiniMode, isMiniMode());
        editor.commit();

	}

    /**
     * Recreates the four calendars for the locale, keeping their instants. Month names come from
     * DateUtils: the shorter form for en_US and the medium form otherwise. getActualMaximum(MONTH)
     * + 1 gives 12 for a Gregorian calendar, which drawYearDate indexes by month - 1.
     */
    private void setCurrentLocale(Locale locale) {
        mCurrentLocale = locale;

        mTempDate = getCalendarForLocale(mTempDate, locale);
        mMinDate = getCalendarForLocale(mMinDate, locale);
        mMaxDate = getCalendarForLocale(mMaxDate, locale);
        mCurrentDate = getCalendarForLocale(mCurrentDate, locale);

        mNumberOfMonths = mTempDate.getActualMaximum(Calendar.MONTH) + 1;
        mShortMonths = new String[mNumberOfMonths];
        if(Locale.getDefault().toString().equals(Locale.US.toString())) {
            for (int i = 0; i < mNumberOfMonths; ++i) {
                mShortMonths[i] = DateUtils.getMonthString(Calendar.JANUARY + i, DateUtils.LENGTH_SHORTER);
            }
        } else {
            for (int i = 0; i < mNumberOfMonths; ++i) {
                mShortMonths[i] = DateUtils.getMonthString(Calendar.JANUARY + i, DateUtils.LENGTH_MEDIUM);
            }   
        }

    }
    /**
     * Returns a new calendar for the locale. A null input gives the current time, and otherwise
     * the old instant is carried over.
     */
    private Calendar getCalendarForLocale(Calendar oldCalendar, Locale locale) {
        Calendar newCalendar;
        if (oldCalendar == null) {
            newCalendar = Calendar.getInstance(locale);
        } else {
            final long currentTimeMillis = oldCalendar.getTimeInMillis();
            newCalendar = Calendar.getInstance(locale);
            newCalendar.setTimeInMillis(currentTimeMillis);
        }
        return newCalendar;
    }

    /**
     * On a ParseException, outDate is left unchanged, a warning is logged and false is returned.
     */
    private boolean parseDate(String date, Calendar outDate) {
        try {
            outDate.setTime(mDateFormat.parse(date));
            return true;
        } catch (ParseException e) {
            Log.w(LOG_TAG, "Date: " + date + " not in format: " + DATE_FORMAT);
            return false;
        }
    }

    /**
     * The lower bound changes only when the year or the day of the year differs, so a new minimum
     * on the same day with another time of day is ignored. If the current date is earlier than the
     * new minimum, it is moved up to it.
     */
    public void setMinDate(long minDate) {
        mTempDate.setTimeInMillis(minDate);
        if (mTempDate.get(Calendar.YEAR) != mMinDate.get(Calendar.YEAR)
                || mTempDate.get(Calendar.DAY_OF_YEAR) 
                    != mMinDate.get(Calendar.DAY_OF_YEAR)) {
            mMinDate.setTimeInMillis(minDate);
            if (mCurrentDate.before(mMinDate)) {
                mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
            }

        }
    }
    /**
     * Same rule as setMinDate for the upper bound: the bound is compared by calendar day, and the
     * current date is pulled down when it is later.
     */
    public void setMaxDate(long maxDate) {
        mTempDate.setTimeInMillis(maxDate);
        if (mTempDate.get(Calendar.YEAR) != mMaxDate.get(Calendar.YEAR)
                || mTempDate.get(Calendar.DAY_OF_YEAR) 
                    != mMaxDate.get(Calendar.DAY_OF_YEAR)) {
            mMaxDate.setTimeInMillis(maxDate);
            if (mCurrentDate.after(mMaxDate)) {
                mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
            }
            
        }
    }


    /**
     * Sets the clamped current date and stores the listener. onCreateAlwaysOnView passes null.
     */
    public void initdate(int year, int monthOfYear, int dayOfMonth,
	        OnDateChangedListener onDateChangedListener) {
        setDate(year, monthOfYear, dayOfMonth);
        mOnDateChangedListener = onDateChangedListener;
    }

    /**
     * month is 0-based, as in Calendar.MONTH. Out-of-range values are clamped to mMinDate or
     * mMaxDate.
     */
    private void setDate(int year, int month, int dayOfMonth) {
        mCurrentDate.set(year, month, dayOfMonth);
        if (mCurrentDate.before(mMinDate)) {
            mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
        } else if (mCurrentDate.after(mMaxDate)) {
            mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
        }
        
    }
	
    /**
     * Selected day of the shown month. 0 means nothing is selected and today is used. -1 means the
     * last tap landed on a cell outside the month, and mBackupDay is used instead.
     */
    private int mCurDay = 0;
	/**
	 * Filled by getcurrentTime: today's year, 0-based month and day, and getCurDay derived from
	 * mSelectedDay.
	 */
	private static int getYear = 0;
    private static int getMonth = 0;
    private static int getDay = 0;
    private static int getCurDay = 0;

    private static int[] mDayViewid = new int[MONTH_CELL_COUNT];
    /**
     * Pending month offset from arrows and flings. updateDays adds it to mCurYear/mCurMonth and
     * sets it back to zero.
     */
    private static int mMoveMonth = 0;
    /**
     * 1-based cell number of the last tapped day text, as computed in onClick.
     */
    private static int mSelectedDay = 0;
	/**
	 * Id of the last tapped day text. onClick resets its background before it handles a new click.
	 */
	private static int mOldDayId = 0;
    /**
     * 0 draws event titles in the cells and any other value draws dots. The value is read from the
     * calendar app's preference by ChangeViewEventFormat.
     */
    private static int mViewEventFormat = 0;
    /**
     * Last day that updateDays highlighted as selected. It is the fallback whenever mCurDay is -1.
     */
    private static int mBackupDay = 0;
    /**
     * Turns horizontal flings over the month grid into month changes.
     */
    protected class AOTGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override 
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean flag = false;

            // No month change while the popup is open.
            if (mEventListPopupView.getVisibility() == View.VISIBLE) return false;
            LinearLayout mainArea = (LinearLayout) mMainView.findViewById(R.id.aot_month_background);
            LinearLayout timeArea = (LinearLayout) mMainView.findViewById(R.id.time_title);

            // Only flings that start in the vertical band below the title area are accepted.
            // Example: a title 66 px tall and a grid 600 px tall accept start points from y = 66
            // to y = 616.
            float startpoint = timeArea.getHeight();
            float endpoint = startpoint + mainArea.getHeight() - 50;
            // e1 can be null for some fling sequences. The catch then returns false.
            try {
                if (e1.getY() < startpoint || e1.getY() > endpoint) return false;
            }catch (NullPointerException e) {
                return flag;
            }

            ViewConfiguration viewConfig = ViewConfiguration.get(AOTCalendar.this);
            int mMinimumFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
            float absX = Math.abs(velocityX);
            float absY = Math.abs(velocityY);

            // A horizontal fling faster than the platform minimum moves one month: a leftward
            // fling (negative velocityX) goes forward and a rightward one goes back.
            if((absX > absY) && (absX > mMinimumFlingVelocity)) {
                if(velocityX < 0) {
                    mMoveMonth++;
                }
                else {
                    mMoveMonth--;
				}
                updateDays(mContext, ARROW_CLICK_UPDATE);
            }
            else if((absY > absX) && (absY > mMinimumFlingVelocity)) {
                if(velocityY < 0) {
                    return false;
				}
                else {
				    return false;
				}
            }
            // Flings slower than the minimum in both directions also end here and report handled.
            flag = true;
            return flag;
        }
    }

	private static int TODAYMONTH;
    private static long mStartMillis = 0;
    /**
     * Update options for updateDays. NORMAL reseeds today. ARROW_CLICK redraws after a month
     * change. CLICK redraws after a tap without adding new cell views. MMS starts on the bound
     * date. CHANGE comes from the receiver for content changes.
     */
    private static final int NORMAL_UPDATE = 0;
    private static final int ARROW_CLICK_UPDATE = 1;
    private static final int CLICK_UPDATE = 2;
    private static final int MMS_UPDATE = 3;
    private static final int CHANGE_UPDATE = 4;

    // Resource ids of the cell layouts "day001" .. "day042"
    private int[] getDayidfromRes(Context context) {
        int[] id = new int[MONTH_CELL_COUNT];
        for (int i = 0; i < MONTH_CELL_COUNT; i++) {
            id[i] = context.getResources().getIdentifier(String.format(Locale.US, "day%03d", i + 1), "id", packagename);
        }
        return id;
	}
    // Resource ids of the day texts "picker_day001" .. "picker_day042"
    private int[] getDayTextidfromRes(Context context) {
        int[] id = new int[MONTH_CELL_COUNT];
        for (int i = 0; i < MONTH_CELL_COUNT; i++) {
            id[i] = context.getResources().getIdentifier(String.format(Locale.US, "picker_day%03d", i + 1), "id", packagename);
        }
        return id;
    }
	
	/**
	 * Draws the month given by mCurYear/mCurMonth plus the pending mMoveMonth. It fills the event
	 * lists through CalendarUtil, then walks all 42 cells. For each cell it sets the number and
	 * colour, the today marker, the selection background and the event title or dot views, and the
	 * update option decides which of these are rebuilt. It ends by updating the header and
	 * rearming the midnight alarm.
	 */
	void updateDays(Context context, int updateOption) {
		// Today is taken in the time zone that CalendarUtil reports.
		TimeZone mTimeZone_now = TimeZone.getTimeZone(CalendarUtil.getInstance().getCurrentTimeZone(this));
		Calendar mDate = Calendar.getInstance(mTimeZone_now);
		
		// A normal refresh shows today's month with today as the selected day. It only happens
		// while aotrotate is set.
		if ((updateOption == NORMAL_UPDATE) && (aotrotate==true)) {
		    mCurYear = mDate.get(Calendar.YEAR);
		    mCurMonth = mDate.get(Calendar.MONTH) + 1;
		    TODAY = mDate.get(Calendar.DATE);
		    mCurDay = TODAY;
		}
		else if((updateOption == MMS_UPDATE) && (aotrotate == true))
        {
		    mCurYear = mmsYear;
		    mCurMonth = mmsMonth;
		    mCurDay = mmsDate;

		    ToYear = mDate.get(Calendar.YEAR);
		    TODAY = mDate.get(Calendar.DATE);
		    ToMonth = mDate.get(Calendar.MONTH) + 1;
        }

		// Java's / and % keep the sign of mMoveMonth. Example: mCurMonth 1 with mMoveMonth -1
		// gives month 0, which the next step turns into month 12 of the year before. mMoveMonth 13
		// gives year + 1 and month + 1.
		int year = mCurYear + (mMoveMonth / 12);
		int month = mCurMonth + (mMoveMonth % 12);

		// The offset is used up here, so each arrow or fling moves only once, even when the range
		// check below returns early.
		mMoveMonth = 0;

		if (month < 1) {
			year--;
			month += 12;
		} else if (month > 12) {
			year++;
			month -= 12;
		}

		// Beyond 1970..2036 the draw is abandoned, leaving mCurYear, mCurMonth and the grid as
		// they were.
		if (year < DEFAULT_START_YEAR || year > DEFAULT_END_YEAR)
			return;

		mCurYear = year;
		mCurMonth = month;

		// today is the same object as mDate, moved to day 1 of the target month. weekdayOf1 is the
		// column of that day: 0 when it is a Sunday and 6 when it is a Saturday.
		Calendar today = mDate;
		today.set(Calendar.YEAR, year);
		today.set(Calendar.MONTH, month - 1);
		today.set(Calendar.DATE, 1);

		int aot_maxDay = today.getActualMaximum(Calendar.DATE);
		weekdayOf1 = today.get(Calendar.DAY_OF_WEEK) - 1;

		// Stepping back one day lands in the previous month. Its length fills the leading cells.
		today.add(Calendar.DATE, -1);
		int p_year = today.get(Calendar.YEAR);
		int p_month = today.get(Calendar.MONTH) + 1;
		int prev_maxDay = today.getActualMaximum(Calendar.DATE);

        // Undoes the step back and then moves one month ahead, to read the following month's year
        // and month.
        today.add(Calendar.DATE, 1);
        today.add(Calendar.MONTH, 1);
        int n_year = today.get(Calendar.YEAR);
        int n_month = today.get(Calendar.MONTH) + 1;

        dayoffset = weekdayOf1 - preweekdayOf1;

        // The first draw sets the focus position from today. Later draws keep it.
        if(mPosition == -1)
        {
        	mPosition = TODAY + weekdayOf1;
        }
        mCurEvent = TODAY;

        // Sets mCurEvent to the focused day. When mFocus is past the month's end, the last day is
        // used: mFocus 31 in a 30-day month gives 30. Leading cells set it to -1 first.
        mFocus = mPosition - weekdayOf1;
        int aot_Day=0;

        for(int i = 0; i < MONTH_CELL_COUNT; i++)
        {
        	if (i < weekdayOf1)
        	{
        		mCurEvent = -1;
        	}
            else if (i < weekdayOf1 + aot_maxDay)
            {
            	aot_Day = i - weekdayOf1;
            	if( mFocus == aot_Day + 1)
            	{
            		mCurEvent = aot_Day + 1;
            	}
                if( (mFocus > aot_maxDay) && (aot_Day + 1 == aot_maxDay) )
                {
            		mCurEvent = aot_Day + 1;
                }
            }
        }
        
        // One flag per day of the month, index day - 1, filled by CalendarUtil together with the
        // static event lists.
        boolean[] bEvent = new boolean[31];
        CalendarUtil.getInstance().checkMonthEventAll(context, bEvent, year, month, mCurDay, sDbEvent, dbData, dbTitle, sDbSticker
        		, R.string.no_title, R.array.holiday_solar_ko, R.array.holiday_lunar_ko, R.string.holiday_event, R.string.birthday, R.string.anniv, R.string.other);

        // The title or dot format has to be known before the cells are decorated.
        ChangeViewEventFormat();

        for (int i = 0; i < MONTH_CELL_COUNT; i++)
        {
        	aotdayView=(RelativeLayout)mMainView.findViewById(mAotDayViewid[i]);    		
        	dayView=(TextView)mMainView.findViewById(mAotDayTextViewid[i]);
        	// Every cell starts from the plain background and valid-cell colour. The selection
        	// background is applied again later in the loop.
        	dayView.setBackgroundResource(R.color.aot_oldday);
        	
			// Arrow, change and normal updates remove every child after index 0, so markers and
			// event views do not pile up. Click and MMS updates keep the existing children.
			if(aotdayView.getChildCount() > 1 && (updateOption == ARROW_CLICK_UPDATE || updateOption == CHANGE_UPDATE || updateOption == NORMAL_UPDATE ) ){
				int maxcount = aotdayView.getChildCount();
				for (int j = 1; j < maxcount; j++) {
					aotdayView.removeViewAt(1);
				}
			}
			
			dayView.setBackgroundColor(getResources().getColor(R.color.aot_valid_cell_color));
			int thisDay = 0;

			// Leading cells show the end of the previous month. Example: weekdayOf1 3 and a
			// previous month of 31 days give thisDay 28 at i = 0, which is shown as "29", and "31"
			// at i = 2.
			if (i < weekdayOf1){
				thisDay = i - weekdayOf1 + prev_maxDay;
				dayView.setTextColor(getResources().getColor(R.color.aot_dimed_day_text_color));
			} else if (i < weekdayOf1 + aot_maxDay) {
                thisDay = i - weekdayOf1;
                int[] date = new int[3];
                date[0] = year;
                date[1] = month;
                date[2] = thisDay + 1;

				// Text colour precedence: Sunday first, then a holiday, then the Saturday column
				// (i % 7 == 6), then the normal colour.
				Calendar mCal = Calendar.getInstance();
				mCal.set(date[0], date[1]-1, date[2]);
					
				if(Calendar.SUNDAY == mCal.get(Calendar.DAY_OF_WEEK))
				{
				    dayView.setTextColor(getResources().getColor(R.color.aot_sunday_text_color));
				}
				else if(isHoliday(context, date) == true)  //Festival
				{
					dayView.setTextColor(getResources().getColor(R.color.aot_holiday_text_color));
				}
				else if(i % 7 == 6) //Saturday
				    dayView.setTextColor(getResources().getColor(R.color.aot_saturday_text_color));
				else {
					dayView.setTextColor(getResources().getColor(R.color.aot_day_text_color));
				}
				
				// On an arrow move back to today's month, a fresh marker goes into today's cell.
				// On an arrow move elsewhere, the last inflated marker is removed from the cell at
				// TODAYINDEX.
				if( mCurMonth==TODAYMONTH  && TODAYYEAR==mCurYear && TODAY == thisDay + 1 && updateOption==ARROW_CLICK_UPDATE )//TODAY
				{					
                    aot_todayView=(RelativeLayout)getLayoutInflater(R.layout.aot_today);
                    aotdayView.addView(aot_todayView);
					TODAYINDEX = i;
				}
				else
				{
					if(TODAYINDEX==i && updateOption==ARROW_CLICK_UPDATE )
					{	
						aotdayView.removeView(aot_todayView);					
					}
				}

		        // Places the today marker on the first draw after aotrotate is set. The cell index
		        // must equal weekdayOf1 + TODAY - 1. The child-count limits allow one marker:
		        // below 3 children when the day has events, below 2 otherwise.
		        if ((updateOption == MMS_UPDATE || updateOption == NORMAL_UPDATE)
		                && (weekdayOf1 + TODAY - 1 == i && thisDay + 1 == TODAY) && aotrotate)
		        {
		            aot_todayView = (RelativeLayout) getLayoutInflater(R.layout.aot_today);
                    
					// A normal refresh also highlights today's text. MMS does not, because its
					// selection is the bound date.
					if(updateOption != MMS_UPDATE)
					{
                        dayView.setBackgroundResource(R.drawable.monthly_selected);
					}
                    if (updateOption == MMS_UPDATE) {
						// In MMS mode, today is marked only when the shown month is the real
						// current month.
						if((ToYear == mCurYear) && (ToMonth == mCurMonth)) {
							if (aotdayView.getChildCount() < 3 && bEvent[thisDay]) {
								aotdayView.addView(aot_todayView);
							}
							else if(aotdayView.getChildCount() < 2) {
								aotdayView.addView(aot_todayView);
							}
						}
					}
					else {
						if (aotdayView.getChildCount() < 3 && bEvent[thisDay]) {
							aotdayView.addView(aot_todayView);
						}
						else if(aotdayView.getChildCount() < 2) {
							aotdayView.addView(aot_todayView);
						}
					}

		            // Records where the marker went and which month it belongs to. Clearing
		            // aotrotate stops later updates from adding another one until the receiver
		            // sets it again.
		            TODAYINDEX = i;

					if(updateOption == MMS_UPDATE){
						TODAYYEAR = ToYear;
						TODAYMONTH = ToMonth;
					}
					else{
						TODAYYEAR = mCurYear;
						TODAYMONTH = mCurMonth;
					}
		            aotrotate = false;
		        }
		        else if (updateOption == CHANGE_UPDATE
		                && (weekdayOf1 + TODAY - 1 == i && thisDay + 1 == TODAY) && aotrotate)
		        {
		            aot_todayView = (RelativeLayout) getLayoutInflater(R.layout.aot_today);

		            if (TODAYMONTH == mCurMonth) {
		                if (aotdayView.getChildCount() < 3 && bEvent[thisDay]) {
		                    aotdayView.addView(aot_todayView);
		                }
		                else if(aotdayView.getChildCount() < 2) {
		                    aotdayView.addView(aot_todayView);
		                }
		            }
		            aotrotate = false;
		        }
		        else if (updateOption == ARROW_CLICK_UPDATE
		                && (weekdayOf1 + TODAY - 1 == i && thisDay + 1 == TODAY)
		                && (updateOption == MMS_UPDATE || updateOption == NORMAL_UPDATE) && aotrotate)
		        {
		            dayView.setBackgroundResource(R.drawable.monthly_selected);
		        }

  				// Selection background. mCurDay 0 marks today. A positive mCurDay marks that day
  				// and remembers it in mBackupDay. -1 marks mBackupDay.
  				if (mCurDay == 0 && thisDay + 1 == TODAY && updateOption != CHANGE_UPDATE){
                    dayView.setBackgroundResource(R.drawable.monthly_selected);
                }
                else if(mCurDay != 0 && thisDay + 1 == mCurDay)
                {
                    dayView.setBackgroundResource(R.drawable.monthly_selected);
                    mBackupDay = mCurDay;
                }
                if (mCurDay == -1 && thisDay + 1 == mBackupDay) 
                {
                    dayView.setBackgroundResource(R.drawable.monthly_selected);
                }

                // Text format: each day with events gets a layout showing a sticker, titles and a
                // "+N" count.
                if(mViewEventFormat == 0)
                {
                    if(bEvent[thisDay] && (updateOption == NORMAL_UPDATE || updateOption == ARROW_CLICK_UPDATE || updateOption == MMS_UPDATE || updateOption == CHANGE_UPDATE || updateOption == CLICK_UPDATE) )
                    {
                    	// mEventCount counts the entries that cover this cell. mStickerCount is
                    	// set to the count at the last sticker entry found, so a nonzero value
                    	// means at least one sticker matched.
                    	int mEventCount = 0;
                    	int mStickerCount = 0;
                    	String stickerName = null;
                    	String eventTitle = null;
                        
                        int mThisDay = thisDay + 1;
						final int mTempYear = year;
						final int mTempMonth = month;
                        for (Event eventInfo : sDbEvent)
                        {
                        	Time tempTime = new Time();
                        	
                        	tempTime.set(eventInfo.startMillis);
                        	
                    		// A single-day entry matches when its start falls on this cell's day
                    		// of the shown month, or when its holiday field equals the cell's day
                    		// number.
                    		if (eventInfo.startDay == eventInfo.endDay)
                    		{
                            	if(  mTempYear == tempTime.year && mTempMonth == tempTime.month + 1 )
                            	{
                            		if ( mThisDay == tempTime.monthDay || mThisDay == eventInfo.holiday)
                            		{
                            			// The last match's start becomes the popup date that
                            			// openEventListPopup formats.
                            			mStartMillis = eventInfo.startMillis;
                            			if(eventInfo.title != null )
                                        {
                            				mEventCount ++;
                                        }
                                    }
                                    
                            		// A sticker counts only when the entry starts on this day, not
                            		// when it matched through the holiday field.
                            		if (mThisDay == tempTime.monthDay )
                        			{
                            			if(eventInfo.sticker != null)
                                        {
                                    		mStickerCount = mEventCount;
                                    		stickerName = eventInfo.sticker;
                            				eventTitle = eventInfo.title.toString();
                                        }
                        			}

                                    // Titles of these ids carry a prefix up to the first '.',
                                    // which is dropped. Without a '.', indexOf gives -1 and the
                                    // whole title is kept. Example: "a.Title" becomes "Title".
                                    // Only entries on this cell's day name it.
                                    if((eventInfo.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_BIRTHDAY || eventInfo.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY
                                            || eventInfo.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_OTHER || eventInfo.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_CUSTOM) && mThisDay == eventInfo.holiday)
									{
										String full_title = eventInfo.title.toString();
										int idx=full_title.indexOf(".");
										eventTitle=full_title.substring(idx+1);
									}
                            	}
                    		}                     		
                    		else
                    		{
                            	Time tempEndTime = new Time();
                            	tempEndTime.set(eventInfo.endMillis);

                            	// A multi-day entry is checked when its start or its end falls in
                            	// the shown month. It covers the cell when the day lies between
                            	// the start and end days of the month, or when the holiday field
                            	// equals the day.
                            	if( ( mTempYear == tempTime.year && mTempMonth == tempTime.month + 1 ) || ( mTempYear == tempEndTime.year && mTempMonth == tempEndTime.month + 1 ) )
                            	{
                            		if( ( tempTime.monthDay <= mThisDay && mThisDay <= tempEndTime.monthDay ) || mThisDay == eventInfo.holiday)
                            		{
                            			// The popup opens on the cell's own day, not the event's first day.
                            			Time cellTime = new Time();
                            			// Time.set takes second, minute, hour, day, month and
                            			// year, so this is noon of the cell's day, with the month
                            			// made 0-based.
                            			cellTime.set(0, 0, 12, mThisDay, mTempMonth - 1, mTempYear);
                            			mStartMillis = cellTime.toMillis(true);
                            			if(eventInfo.title != null )
                                        	mEventCount ++;                                  		
                                        
                            			if (tempTime.monthDay <= mThisDay && mThisDay <= tempEndTime.monthDay )
                        				{
                            				if(eventInfo.sticker != null)
                                        	{
                                    			mStickerCount = mEventCount;
                                        		stickerName = eventInfo.sticker;
                                        		eventTitle = eventInfo.title.toString();
                                        	}
                    					}
                        				// break leaves the whole event loop at the first multi-day
                        				// match, so entries later in sDbEvent are not counted for
                        				// this cell.
                        				break;
                            		}

                            		// Strips the prefix for any contact-type multi-day entry in
                            		// the shown month that did not cover the cell, so eventTitle
                            		// can come from such an entry.
                            		if(eventInfo.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_BIRTHDAY || eventInfo.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY
                            		        || eventInfo.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_OTHER || eventInfo.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_CUSTOM)
                            		{
                            			String full_title = eventInfo.title.toString();
                            			int idx=full_title.indexOf(".");
                            			eventTitle=full_title.substring(idx+1);
                            		}
                            	}
                    		}
                        }
                        
                        // Sticker layouts. With one event, the title and sticker are shown. With
                        // more, a "+N" count shows the rest: 3 events give "+2".
                        if (mStickerCount > 0)
                        {
                        	if(mEventCount == 1)
                        	{
                            	aot_eventView=(RelativeLayout)getLayoutInflater(R.layout.texttype_normal_event_sticker1);

                            	ImageView stickerImage = (ImageView) aot_eventView.findViewById(R.id.sticker);
                            	TextView mTitle1 = (TextView) aot_eventView.findViewById(R.id.texttype_text1_title);
                            	mTitle1.setText("");
                            	
                            	if (mStickerCount > 0)
                            	{
                                    mTitle1.setText(eventTitle);                            	 
                            	 
                            	    stickerImage.setImageResource(StickerInfo.getInstance().getResID(stickerName, false));  
                            	    stickerImage.setVisibility(View.VISIBLE);
                            	}
                            	else
                            	{  	
                            		stickerImage.setVisibility(View.GONE);
                            	}
                            	
                                // Opens the popup once for the tapped day. The flag is cleared so
                                // later cells or redraws do not open it again, and arrow updates
                                // never open it.
                                if (mCurDay != 0 && thisDay + 1 == mCurDay && bEnableFocusDay) {
                                    bEnableFocusDay = false;
                                    if(updateOption != ARROW_CLICK_UPDATE)
                                    {
                                        openEventListPopup();
                                    }
                                }                		
                        	}
                        	else if(mEventCount > 1)
                        	{
                            	aot_eventView=(RelativeLayout)getLayoutInflater(R.layout.texttype_normal_event_sticker2);

                            	ImageView stickerImage = (ImageView) aot_eventView.findViewById(R.id.sticker);
                            	TextView mTitle1 = (TextView) aot_eventView.findViewById(R.id.texttype_text1_title);
                            	TextView mTitleCount = (TextView) aot_eventView.findViewById(R.id.texttype_text_title_count);
                            	
                            	mTitle1.setText("");
                            	mTitleCount.setText("");

                            	mTitle1.setText(eventTitle);   
                            	mTitleCount.setText("+" + Integer.toString(mEventCount - 1));
                            	 
                        	    stickerImage.setImageResource(StickerInfo.getInstance().getResID(stickerName, false));  
                        	    stickerImage.setVisibility(View.VISIBLE);
                            	
                                if (mCurDay != 0 && thisDay + 1 == mCurDay && bEnableFocusDay) {
                                    bEnableFocusDay = false;
                                    if(updateOption != ARROW_CLICK_UPDATE)
                                    {
                                        openEventListPopup();
                                    }
                                }                		

                            	mTitle1.setTextColor(getResources().getColor(R.color.text_event_color));
                            	mTitleCount.setTextColor(getResources().getColor(R.color.text_event_color));
                        	}
                        	else
                        	{
                        		// A sticker match with no titled events falls back to the plain
                        		// layout.
                        		aot_eventView=(RelativeLayout)getLayoutInflater(R.layout.texttype_normal);
                        	}
                        	
                        	// A click update builds the view but does not add it. The click update
                        	// also skipped the removal step, so the cell's existing views stay and
                        	// are not doubled.
                        	if(updateOption != CLICK_UPDATE)
                        	{
                        	    aotdayView.addView(aot_eventView);
                        	}	  
                        }
                        else
                        {
                        	// Without a sticker, days with events get the event layout, which can
                        	// show up to two titles and a count.
                        	if(bEvent[thisDay])
                        	{
                            	aot_eventView=(RelativeLayout)getLayoutInflater(R.layout.texttype_normal_event);
                            	                            
                                if (mCurDay != 0 && thisDay + 1 == mCurDay && bEnableFocusDay) {
                                    bEnableFocusDay = false;
                                    if(updateOption != ARROW_CLICK_UPDATE)
                                    {
                                        openEventListPopup();
                                    }
                                }                		
                        	}
                        	else
                        	{
                        		aot_eventView=(RelativeLayout)getLayoutInflater(R.layout.texttype_normal);
                        	}
                        	
                        	// The first two matching entries fill the two title lines. Any further
                        	// entry sets the count to mEventCount - 2: 4 events show two titles
                        	// and "+2".
                        	TextView mTitle1 = (TextView) aot_eventView.findViewById(R.id.texttype_text1_title);
                        	TextView mTitle2 = (TextView) aot_eventView.findViewById(R.id.texttype_text2_title);
                        	TextView mTitleCount = (TextView) aot_eventView.findViewById(R.id.texttype_text_title_count);
                        	
                        	mTitle1.setText("");
                        	mTitle2.setText("");
                        	mTitleCount.setText("");         

                        	// Counts the titles placed so far for this cell. Only single-day
                        	// matches increase it.
                        	int index = 0;
                        	for (Event eventDay : sDbEvent)
                            {
                            	Time tempTime = new Time();
                            	
                            	tempTime.set(eventDay.startMillis);

                        		if (eventDay.startDay == eventDay.endDay)
                        		{
                                    if(  mTempYear == tempTime.year && mTempMonth == tempTime.month + 1 )
                                    {
                                    	if ((mThisDay == tempTime.monthDay) || (mThisDay == eventDay.holiday))
                                    	{
                                            if(eventDay.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_BIRTHDAY || eventDay.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY
                                                    || eventDay.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_OTHER || eventDay.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_CUSTOM)
    										{
												String full_title = eventDay.title.toString();
												int idx=full_title.indexOf(".");
												String eTitle=full_title.substring(idx+1);

                                            	if (index == 0)
                                            	{
                                            		mTitle1.setText(eTitle);
                                            	}
                                            	else if (index == 1)
                                            	{
                                            		mTitle2.setText(eTitle);
                                            	}
                                            	else
                                            	{
                                            		// mEventCount comes from the first pass over the
                                            		// same list, so the count agrees with the number of
                                            		// events found there.
                                            		mTitleCount.setText("+" + Integer.toString(mEventCount - 2));        
                                            	}
    										}
                                            else
                                            {
                                                	if (index == 0)
                                                	{
                                                		mTitle1.setText(eventDay.title);
                                                	}
                                                	else if (index == 1)
                                                	{
                                                		mTitle2.setText(eventDay.title);
                                                	}
                                                	else
                                                	{
                                                		mTitleCount.setText("+" + Integer.toString(mEventCount - 2));
                                                	}
                                            }
                                        	index++;
                                    	}
                                    }                     		
                        		}
                        		else
                        		{
                                	Time tempEndTime = new Time();
                                	tempEndTime.set(eventDay.endMillis);
                                	                                	
                                	if( ( mTempYear == tempTime.year && mTempMonth == tempTime.month + 1 ) || ( mTempYear == tempEndTime.year && mTempMonth == tempEndTime.month + 1 ) )
                                	{
                                		if(((tempTime.monthDay <= mThisDay && mThisDay <= tempEndTime.monthDay) ) || mThisDay == eventDay.holiday)
                                		{
                                            if(eventDay.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_BIRTHDAY || eventDay.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY
                                                    || eventDay.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_OTHER || eventDay.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_CUSTOM)
											{
												String full_title = eventDay.title.toString();
												int idx=full_title.indexOf(".");
												String eTitle=full_title.substring(idx+1);

	                                        	if (index == 0)
	                                        	{
	                                        		mTitle1.setText(eTitle);
	                                        	}
	                                        	else if (index == 1)
	                                        	{
	                                        		mTitle2.setText(eTitle);
	                                        	}
	                                        	else
	                                        	{
	                                        		mTitleCount.setText("+" + Integer.toString(mEventCount - 2));
	                                        	}
											}
                                            else
                                            {		
                                                            if (index == 0)
                                                            {
                                                                mTitle1.setText(eventDay.title);
                                                            }
                                                            else if (index == 1)
                                                            {
                                                                mTitle2.setText(eventDay.title);
                                                            }
                                                            else
                                                            {
                                                                mTitleCount.setText("+" + Integer.toString(mEventCount - 2));
                                                            }
                                            }
                                    		// As in the first pass, the first multi-day match ends
                                    		// the scan for this cell.
                                    		break;
                                            
                                        
                                		}
                                	}

								}
                        	}
                        	
                        	mTitle1.setTextColor(getResources().getColor(R.color.text_event_color));
                        	mTitle2.setTextColor(getResources().getColor(R.color.text_event_color));
                        	mTitleCount.setTextColor(getResources().getColor(R.color.text_event_color));
                        	                    	
                        	// Added only outside click updates, for the same reason as the sticker
                        	// layouts.
                        	if(updateOption != CLICK_UPDATE)
                        	{
                                aotdayView.addView(aot_eventView);
                            }
                        }        			
        			}
                }
                else
                {
  				    // Dot format: one dot per day with events. In the cell recorded as today, up
  				    // to 4 children are allowed, so the dot fits beside the marker. Other cells
  				    // take the dot only while they have fewer than 2 children.
  				    if (bEvent[thisDay] && (updateOption == NORMAL_UPDATE || updateOption == ARROW_CLICK_UPDATE || updateOption == MMS_UPDATE || updateOption == CHANGE_UPDATE))  {
        			    aot_eventView=(RelativeLayout)getLayoutInflater(R.layout.aot_event_dot);

                        if( mCurMonth==TODAYMONTH  && TODAYYEAR==mCurYear && TODAYINDEX==i )//TODAY
                        {                    		
                            if (aotdayView.getChildCount() < 4) {
                                aotdayView.addView(aot_eventView);
                            }
                        }
        			    else
        			    {
        			        if (aotdayView.getChildCount() < 2) {
        			            aotdayView.addView(aot_eventView);
                            }
        			    }
        			}
                }
                // Applies to NORMAL_UPDATE and CHANGE_UPDATE. A day with no events loses its extra
                // child, index 2 if there are more than 2 children and otherwise index 1, so event
                // views left from an earlier draw disappear.
                if ((updateOption == MMS_UPDATE || updateOption == NORMAL_UPDATE || updateOption == CHANGE_UPDATE)
	                && (bEvent[thisDay] == false) && updateOption != MMS_UPDATE) {
	                if (aotdayView.getChildCount() > 2) {
		                aotdayView.removeViewAt(2);
		            }
	                else if (aotdayView.getChildCount() > 1){
	                    aotdayView.removeViewAt(1);
					}
	            }
                
                // MMS mode with no selection yet selects the bound date once and stores it in
                // mCurDay.
                if(updateOption == MMS_UPDATE && mCurDay == 0 && thisDay+1 ==mmsDate)
                {
                    dayView.setBackgroundResource(R.drawable.monthly_selected);
                    mCurDay = mmsDate;
                }
                
				// Once the marker has been placed (aotrotate false), non-arrow redraws of today's
				// month put a fresh marker in today's cell, within the usual child-count limits.
				if(TODAYYEAR==mCurYear && TODAYMONTH == mCurMonth && !aotrotate && updateOption != ARROW_CLICK_UPDATE  && weekdayOf1 + TODAY - 1 == i && thisDay + 1 == TODAY )
				{
		            aot_todayView = (RelativeLayout) getLayoutInflater(R.layout.aot_today);
		            if (aotdayView.getChildCount() < 3 && bEvent[thisDay]) {
		                aotdayView.addView(aot_todayView);
		            } else if(aotdayView.getChildCount() < 2) {
		                aotdayView.addView(aot_todayView);
		            }
				}
                
                // A selection past the end of the shown month is clamped to its last day. Example:
                // day 31 carried into a 30-day month becomes 30.
                if (mCurDay > aot_maxDay && thisDay + 1 == aot_maxDay) {
                    dayView.setBackgroundResource(R.drawable.monthly_selected);
                    mCurDay = aot_maxDay;
                }
                
                
				
            }
            else
            {
                // Trailing cells restart at 1 for the next month. Example: weekdayOf1 3 in a
                // 30-day month gives thisDay 0 at i = 33, which is shown as "1".
                thisDay = i - weekdayOf1 - aot_maxDay;
				dayView.setTextColor(getResources().getColor(R.color.aot_dimed_day_text_color));
            }

            // thisDay is 0-based in every branch, so the label adds 1.
            dayView.setText(String.valueOf(thisDay + 1));
        }

        // Kept for the next call's dayoffset.
        preweekdayOf1 = weekdayOf1;

        // The header and the midnight alarm are updated on every complete draw.
        drawYearDate(context, mTimeZone_now, year, month);
        
        setAlarmManager();
    }

	/**
	 * Builds the header. The short month name comes from mShortMonths[month - 1], with month
	 * 1-based. en_US shows the month then the year. Other locales show the year, the year suffix
	 * string and then the month.
	 */
	private void drawYearDate(Context context, TimeZone mTimeZone, int year, int month) {
        TextView YearMonth = (TextView)mMainView.findViewById(R.id.aot_year_month);
		String[] mMonthStr = mShortMonths;
		String YearKor = context.getResources().getString(R.string.date_title_year);
	        
        String strMonth = mMonthStr[month-1];
        String strYear = Integer.toString(year);
        String strYearMonth;
        if (Locale.getDefault().equals(Locale.US)){
        	strYearMonth = strMonth +" " + strYear;
        }
        else {
        	strYearMonth = strYear + YearKor+" " + strMonth;
        }
        YearMonth.setText(strYearMonth);
	}

	@Override
	public void onDestroy() {
		log("onDestroy");
        if (!mIsFinishingByCall) {
            clearPrefData();
        } else {
            mIsFinishingByCall = false;
        }

		super.onDestroy();
		if(actionButton != null) actionButton = null;
		if(mMainView != null) mMainView = null;
		if(mEventListPopupView != null) mEventListPopupView = null;
	}

	/**
	 * Lays out the mini title bar at 254 by 33 dip. The maximize and close buttons are found by
	 * child index, and the background alpha is set to 100 on the 0..255 scale.
	 */
	private void initMiniTitle() {
		LinearLayout miniTitleLayout = (LinearLayout) getMiniTitleBar();

		if (miniTitleLayout != null) {
			LinearLayout.LayoutParams titleLayParam = new LinearLayout.LayoutParams(getPxFromDip(254), getPxFromDip(33));
			miniTitleLayout.setLayoutParams(titleLayParam);

			miniTitleLayout.setBackgroundResource(R.drawable.aot_bg_minimum);
			miniTitleLayout.setPadding(0, 0, 0, 0);
			setActionBtnVisibility(View.VISIBLE);
			setMiniTitleText(R.string.title_calendar);

			TextView miniTitleView = (TextView) getMiniTitleView();
			miniTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			miniTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			miniTitleView.setTextColor(Color.parseColor("#ffffff"));
			miniTitleView.setShadowLayer(0.1f, 1,2, Color.parseColor("#73000000"));
			LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) miniTitleView.getLayoutParams();
			layParams.setMargins(getPxFromDip(7), 0, 0, 0);
			miniTitleView.setLayoutParams(layParams);

			ImageButton maxButton = (ImageButton) miniTitleLayout.getChildAt(MINI_MODE_CHILDREN_INDEX_MAX_BUTTON);
			LinearLayout.LayoutParams maxBtnLayParam= (LinearLayout.LayoutParams)maxButton.getLayoutParams();
	        maxBtnLayParam.rightMargin = getPxFromDip(5);
	        maxBtnLayParam.topMargin = getPxFromDip(0);
			maxButton.setImageResource(R.drawable.button_maximize);
			maxButton.requestFocus();
			
			ImageButton minCloseButton = (ImageButton) miniTitleLayout.getChildAt(MINI_MODE_CHILDREN_INDEX_CLOSE_BUTTON);
	       	LinearLayout.LayoutParams closeBtnLayParam = (LinearLayout.LayoutParams) minCloseButton.getLayoutParams();
	        closeBtnLayParam.rightMargin = getPxFromDip(5);
	        closeBtnLayParam.topMargin = getPxFromDip(0);
	       	minCloseButton.setImageResource(R.drawable.button_close);

			View bgView = getAlwaysOnTopBG();		
			bgView.getBackground().setAlpha(100);
		}
	}
	

	/**
	 * Lays out the maximized title bar with the open-app action button, the title text, the
	 * minimize button, the close button and the plus layout.
	 */
	private void initMaxTitle() {
		LinearLayout titleLayout = (LinearLayout) getTitleBar();

		LinearLayout.LayoutParams titleLayParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
		titleLayParams.height = getPxFromDip(33);
		titleLayout.setLayoutParams(titleLayParams);

		actionButton = (ImageButton) getActionBtn();
		LinearLayout.LayoutParams actionBtnLayParam = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
		actionBtnLayParam.leftMargin = getPxFromDip(3);
		actionBtnLayParam.topMargin = getPxFromDip(1);
		actionButton.setLayoutParams(actionBtnLayParam);
		
		actionButton.setImageResource(R.drawable.button_openapp);
		setActionBtnVisibility(View.VISIBLE);
		setActionBtnOnClickListener(mListener_ActionBtn);

		setTitleText(R.string.title_calendar);

		TextView titleView = (TextView) getTitleView();
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleView.setTextColor(Color.parseColor("#ffffff"));
		titleView.setShadowLayer(0.1f, 1,2, Color.parseColor("#73000000"));
		LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
		layParams.setMargins(getPxFromDip(8), getPxFromDip(1), 0, 0);
		titleView.setLayoutParams(layParams);

		int childcnt = titleLayout.getChildCount();

		// Inserts the plus layout only while the bar has fewer than 6 children, so repeated calls,
		// for example after a configuration change, do not add it twice.
		if(childcnt  < 6) {
			RelativeLayout plusButton = (RelativeLayout)getLayoutInflater(R.layout.aot_max_title);
			titleLayout.addView(plusButton, 3);
			Button pluss = (Button) plusButton.findViewById(R.id.aot_action_plus);
			pluss.setOnClickListener(mListener_PlusBtn);

		}

		ImageButton minButton = (ImageButton) titleLayout.getChildAt(EXPAND_MODE_CHILDREN_INDEX_MIN_BUTTON);
		LinearLayout.LayoutParams minBtnLayParam= (LinearLayout.LayoutParams)minButton.getLayoutParams();
		minBtnLayParam.rightMargin = getPxFromDip(5);
		minBtnLayParam.topMargin = getPxFromDip(1);
		minButton.setImageResource(R.drawable.button_minimize);

		ImageButton closeButton = (ImageButton) getCloseBtn();
		LinearLayout.LayoutParams closeBtnLayParam = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
		closeBtnLayParam.rightMargin = getPxFromDip(5);
		closeBtnLayParam.topMargin = getPxFromDip(1);
		closeButton.setImageResource(R.drawable.button_close);

		View bgView = getAlwaysOnTopBG();		
		bgView.getBackground().setAlpha(100);
	}

	private void showMainViewPage() {
		setAlwaysOnView(mMainView);
	}

	/**
	 * Opens the calendar's event editor and then hides the floating window. A failed launch shows
	 * a toast instead. The first call sets mIsActivityLaunching, and any call made while it is set
	 * returns at once.
	 */
	private void showEditEvent() {
		if(!mIsActivityLaunching) mIsActivityLaunching = true;
		else return;

		// MMS mode passes the bound start, end and title as extras, but only when a year was
		// bound.
		if (mmsMode) {
            Intent contentIntent = new Intent(Intent.ACTION_EDIT);

			if (mmsYear != 0) {
	            CurTime();
	            Time startTime = new Time();
	            startTime.year = mmsYear;
	            startTime.month = mmsMonth - 1;
	            startTime.monthDay = mmsDate;
	            startTime.hour =  mmsHour;
	            startTime.minute =  mmsMin;
	            startTime.toMillis(true);

	            contentIntent.putExtra("beginTime", mmsStart);
	            contentIntent.putExtra("endTime", mmsEnd);
	            contentIntent.putExtra("title", mmsTitle);
	        }

	        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	        contentIntent.setClassName("com.android.calendar", "com.android.calendar.EditEventActivity");
            try {
		        startActivity(contentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.error_excute_calendar, Toast.LENGTH_SHORT).show();
            }

            requestHideSelf();

		} else {
			// Otherwise the begin time is the selected day at the current time rounded up to the
			// half hour: 10:17 becomes 10:30, 10:45 becomes 11:00, and 10:00 or 10:30 stay as they
			// are. mBackupDay replaces a day of -1.
			Intent contentIntent = new Intent(Intent.ACTION_VIEW);    
			
			Time mTime = new Time();
	        mTime.setToNow();		  
	        mTime.year = mCurYear;
	        mTime.month = mCurMonth -1;
	        mTime.monthDay = mCurDay == -1 ? mBackupDay : mCurDay;

			if (mTime.minute > 30){
				mTime.hour++;
				mTime.minute = 0;
			} else if(mTime.minute > 0 && mTime.minute < 30){
				mTime.minute = 30;
			}    

			mTime.second = 0;
			long mMillis = mTime.toMillis(true);

		    contentIntent.putExtra( "beginTime", mMillis );
		            
	        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	        contentIntent.setClassName("com.android.calendar", "com.android.calendar.EditEventActivity");

            try {
                startActivity(contentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.error_excute_calendar, Toast.LENGTH_SHORT).show();
            }
            requestHideSelf();

		}
	}

	/**
	 * Writes debug logs only when DEBUG is true, which it is not here.
	 */
	private void log(String msg) {
		if (DEBUG) {
			Log.d(TAG, TAG + "::" + msg);
		}

	}

    /**
     * Package whose resources getDayidfromRes and getDayTextidfromRes search.
     */
    private String packagename = "com.almero.app.aotcalendar";
	@SuppressWarnings("static-access")
	private void init() {
		mMainView = (RelativeLayout) getLayoutInflater(R.layout.aot_calendar);
		aot_todayView = (RelativeLayout) getLayoutInflater(R.layout.aot_today);
		aot_eventView = (RelativeLayout) getLayoutInflater(R.layout.aot_event_dot);
		mEventListPopupView = (LinearLayout) mMainView.findViewById(R.id.eventListPopup_layout);
        mDateFormatSymbol = new DateFormatSymbols();
        mAotDayViewid = getDayidfromRes(this);
        mAotDayTextViewid = getDayTextidfromRes(this);

		preButton = (Button) mMainView.findViewById(R.id.aot_left_arrow);
		nextButton = (Button) mMainView.findViewById(R.id.aot_right_arrow);
		mCloseButton = (Button) mMainView.findViewById(R.id.title_popup_close);

		preButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		mCloseButton.setOnClickListener(this);

		dayClickListener();
	}

    private DateFormatSymbols mDateFormatSymbol = null;
	/**
	 * Attaches this service as the click listener of all 42 day texts. onClick maps the id back to
	 * a cell number.
	 */
	void dayClickListener() {
		dayView1 = (TextView) mMainView.findViewById(R.id.picker_day001);
		dayView2 = (TextView) mMainView.findViewById(R.id.picker_day002);
		dayView3 = (TextView) mMainView.findViewById(R.id.picker_day003);
		dayView4 = (TextView) mMainView.findViewById(R.id.picker_day004);
		dayView5 = (TextView) mMainView.findViewById(R.id.picker_day005);
		dayView6 = (TextView) mMainView.findViewById(R.id.picker_day006);
		dayView7 = (TextView) mMainView.findViewById(R.id.picker_day007);
		dayView8 = (TextView) mMainView.findViewById(R.id.picker_day008);
		dayView9 = (TextView) mMainView.findViewById(R.id.picker_day009);
		dayView10 = (TextView) mMainView.findViewById(R.id.picker_day010);
		dayView11 = (TextView) mMainView.findViewById(R.id.picker_day011);
		dayView12 = (TextView) mMainView.findViewById(R.id.picker_day012);
		dayView13 = (TextView) mMainView.findViewById(R.id.picker_day013);
		dayView14 = (TextView) mMainView.findViewById(R.id.picker_day014);
		dayView15 = (TextView) mMainView.findViewById(R.id.picker_day015);
		dayView16 = (TextView) mMainView.findViewById(R.id.picker_day016);
		dayView17 = (TextView) mMainView.findViewById(R.id.picker_day017);
		dayView18 = (TextView) mMainView.findViewById(R.id.picker_day018);
		dayView19 = (TextView) mMainView.findViewById(R.id.picker_day019);
		dayView20 = (TextView) mMainView.findViewById(R.id.picker_day020);
		dayView21 = (TextView) mMainView.findViewById(R.id.picker_day021);
		dayView22 = (TextView) mMainView.findViewById(R.id.picker_day022);
		dayView23 = (TextView) mMainView.findViewById(R.id.picker_day023);
		dayView24 = (TextView) mMainView.findViewById(R.id.picker_day024);
		dayView25 = (TextView) mMainView.findViewById(R.id.picker_day025);
		dayView26 = (TextView) mMainView.findViewById(R.id.picker_day026);
		dayView27 = (TextView) mMainView.findViewById(R.id.picker_day027);
		dayView28 = (TextView) mMainView.findViewById(R.id.picker_day028);
		dayView29 = (TextView) mMainView.findViewById(R.id.picker_day029);
		dayView30 = (TextView) mMainView.findViewById(R.id.picker_day030);
		dayView31 = (TextView) mMainView.findViewById(R.id.picker_day031);
		dayView32 = (TextView) mMainView.findViewById(R.id.picker_day032);
		dayView33 = (TextView) mMainView.findViewById(R.id.picker_day033);
		dayView34 = (TextView) mMainView.findViewById(R.id.picker_day034);
		dayView35 = (TextView) mMainView.findViewById(R.id.picker_day035);
		dayView36 = (TextView) mMainView.findViewById(R.id.picker_day036);
		dayView37 = (TextView) mMainView.findViewById(R.id.picker_day037);
		dayView38 = (TextView) mMainView.findViewById(R.id.picker_day038);
		dayView39 = (TextView) mMainView.findViewById(R.id.picker_day039);
		dayView40 = (TextView) mMainView.findViewById(R.id.picker_day040);
		dayView41 = (TextView) mMainView.findViewById(R.id.picker_day041);
		dayView42 = (TextView) mMainView.findViewById(R.id.picker_day042);

		dayView1.setOnClickListener(this);
		dayView2.setOnClickListener(this);
		dayView3.setOnClickListener(this);
		dayView4.setOnClickListener(this);
		dayView5.setOnClickListener(this);
		dayView6.setOnClickListener(this);
		dayView7.setOnClickListener(this);
		dayView8.setOnClickListener(this);
		dayView9.setOnClickListener(this);
		dayView10.setOnClickListener(this);
		dayView11.setOnClickListener(this);
		dayView12.setOnClickListener(this);
		dayView13.setOnClickListener(this);
		dayView14.setOnClickListener(this);
		dayView15.setOnClickListener(this);
		dayView16.setOnClickListener(this);
		dayView17.setOnClickListener(this);
		dayView18.setOnClickListener(this);
		dayView19.setOnClickListener(this);
		dayView20.setOnClickListener(this);
		dayView21.setOnClickListener(this);
		dayView22.setOnClickListener(this);
		dayView23.setOnClickListener(this);
		dayView24.setOnClickListener(this);
		dayView25.setOnClickListener(this);
		dayView26.setOnClickListener(this);
		dayView27.setOnClickListener(this);
		dayView28.setOnClickListener(this);
		dayView29.setOnClickListener(this);
		dayView30.setOnClickListener(this);
		dayView31.setOnClickListener(this);
		dayView32.setOnClickListener(this);
		dayView33.setOnClickListener(this);
		dayView34.setOnClickListener(this);
		dayView35.setOnClickListener(this);
		dayView36.setOnClickListener(this);
		dayView37.setOnClickListener(this);
		dayView38.setOnClickListener(this);
		dayView39.setOnClickListener(this);
		dayView40.setOnClickListener(this);
		dayView41.setOnClickListener(this);
		dayView42.setOnClickListener(this);

	}

	/**
	 * date holds the year, the 1-based month and the day. The month is converted to Calendar's
	 * 0-based form.
	 */
	public boolean isSunday(Context context, int[] date) {
		Calendar cal = Calendar.getInstance();
		cal.set(date[0], date[1]-1, date[2]);
		
		return Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK) ;
	}

	/**
	 * Delegates to HolidayData with the solar and lunar holiday resources. date has the same
	 * layout as in isSunday.
	 */
	public boolean isHoliday(Context context, int[] date) {
		return HolidayData.getInstance().isHoliday_ko(context, date, R.array.holiday_solar_ko, R.array.holiday_lunar_ko);
	}

	/**
	 * Column of the first day of the month that is moveMonth months from today, using the same
	 * wrap-around arithmetic as updateDays.
	 */
	public int getweekdayof1() {
		TimeZone mTimeZone_now = TimeZone.getTimeZone(CalendarUtil.getInstance().getCurrentTimeZone(this));
		Calendar mDate = Calendar.getInstance(mTimeZone_now);
		int year = mDate.get(Calendar.YEAR);
		int month = mDate.get(Calendar.MONTH) + 1;

		year = year + (moveMonth / 12);
		month = month + (moveMonth % 12);
		if (month < 1) {
			year--;
			month += 12;
		} else if (month > 12) {
			year++;
			month -= 12;
		}
		mDate.set(Calendar.YEAR, year);
		mDate.set(Calendar.MONTH, month - 1);
		mDate.set(Calendar.DATE, 1);

		return mDate.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * Inflates each title layout once and keeps it for later calls.
	 */
	public void setBtnListener() {
		if (MaxTitleView == null) {
			MaxTitleView = (LinearLayout) getLayoutInflater(R.layout.aot_max_title);
		}
		if (MinTitleView == null) {
			MinTitleView = (LinearLayout) getLayoutInflater(R.layout.aot_min_title);
		}
	}

	/**
	 * Opens the calendar app's month view on the selected day: today when mCurDay is 0, and
	 * mBackupDay when it is -1. CalendarIntent takes the year and month from mCurYear/mCurMonth,
	 * so only the day argument affects the result.
	 */
	View.OnClickListener mListener_ActionBtn = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (mCurDay == 0) {
				CalendarIntent(mCurYear, mCurMonth + 1, TODAY);
			}
			else {
				CalendarIntent(mCurYear, mCurMonth + 1, mCurDay == -1 ? mBackupDay : mCurDay);
			}
		}
	};

	View.OnClickListener mListener_PlusBtn = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			showEditEvent();
		}
	};

    View.OnClickListener mListener_NoEventLayout = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            showEditEvent();
        }
    };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
	    bEnableFocusDay = false;
        closeEventListPopup();
		
	    if(mOldDayId != 0)
	    {
        	TextView oldDayView = (TextView)mMainView.findViewById(mOldDayId);
        	oldDayView.setBackgroundResource(R.color.aot_oldday);
	    }   
		
		if( v.getId() ==  R.id.aot_left_arrow || v.getId() ==  R.id.aot_right_arrow)
        {
        	// The right arrow moves forward a month and the left one moves back. A month change
        	// ends MMS mode.
        	if( v.getId() ==  R.id.aot_right_arrow )
            {
	            mMoveMonth += 1;
            }
            else
            {
	            mMoveMonth -= 1;
            }
            updateDays(mContext,ARROW_CLICK_UPDATE);
            mmsMode = false;
        } 
        else 
        {
        	// Day cell and day text ids alternate, so this maps a text id to its cell number
        	mSelectedDay = (v.getId()-R.id.day001)/2 + 1;
        	// selectDays converts the cell number to mCurDay before the redraw. The highlight and
        	// bEnableFocusDay make CLICK_UPDATE open the popup if the day has events.
        	selectDays(mContext);
        	
        	if(mMainView != null)
        	{
        		TextView selectedView = (TextView)mMainView.findViewById(v.getId());
        		selectedView.setBackgroundResource(R.drawable.monthly_selected);
        		bEnableFocusDay = true;
        	}
            updateDays(mContext,CLICK_UPDATE);
            mmsMode = false;
        	mOldDayId = v.getId();
        }

		
	}
	
	/**
	 * Converts mSelectedDay (the 1-based cell) to a day of the shown month. Example: with
	 * weekdayOf1 3 and 30 days, cell 4 gives day 1 and cell 33 gives day 30. Cells 1 to 3 and
	 * cells above 33 give -1.
	 */
	void	selectDays(Context context){
        TimeZone mTimeZone_now = TimeZone.getTimeZone(CalendarUtil.getInstance().getCurrentTimeZone(this));
        Calendar today = Calendar.getInstance(mTimeZone_now);
        today.set(Calendar.YEAR, mCurYear);
        today.set(Calendar.MONTH, mCurMonth - 1);
        today.set(Calendar.DATE, 1);
        int aot_maxDay = today.getActualMaximum(Calendar.DATE);
        weekdayOf1 = today.get(Calendar.DAY_OF_WEEK) - 1;   
        if( mSelectedDay <= weekdayOf1  )
        {
        	mCurDay = -1;
        }
        else if( mSelectedDay < weekdayOf1+aot_maxDay + 1  )
        {
        	mCurDay = mSelectedDay - weekdayOf1;        	
        }
        else
        {
        	mCurDay = -1;
        }
	}


    public void PopupDetailViewIntent(int startYear, int startMonth, int startDay) {
        Time mTime = new Time();
        mTime.setToNow();
        mTime.year = mCurYear;
        mTime.month = mCurMonth - 1;
        mTime.monthDay = startDay;

        if(mTime.minute > 30)
        {
            mTime.hour++;
            mTime.minute = 0;
        }
        else if(mTime.minute > 0 && mTime.minute < 30)
        {
            mTime.minute = 30;
        }    

        mTime.second = 0;
        long mMillis = mTime.toMillis(true);

        String dataString = "content://com.android.calendar/time";
        if (mMillis != 0) {
            dataString = dataString + "/" + mMillis;
        }
        Uri mUri = Uri.parse(dataString);
        
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setData(mUri);
        intent.setComponent(CALENDAR_COMPONENT_NAME);
        intent.putExtra("VIEW", "DAY");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_excute_calendar, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the month view of the calendar app for startDay of the shown month. It keeps the
     * current time of day in the time zone reported by CalendarUtil. A failed launch shows a
     * toast.
     */
    public void CalendarIntent(int startYear, int startMonth, int startDay) {
        Time mTime = new Time(CalendarUtil.getInstance().getCurrentTimeZone(this));
        
        mTime.setToNow();
        mTime.year = mCurYear;
        mTime.month = mCurMonth - 1;
        mTime.monthDay = startDay;

        long mMillis = mTime.toMillis(true);

        String dataString = "content://com.android.calendar/time";
        if (mMillis != 0) {
            dataString = dataString + "/" + mMillis;
        }
        Uri mUri = Uri.parse(dataString);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setData(mUri);

        intent.putExtra("VIEW", "MONTH");
        
        intent.setClassName("com.android.calendar", "com.android.calendar.AllInOneActivity");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_excute_calendar, Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Stores today in getYear, getMonth and getDay, then derives getCurDay from mSelectedDay.
	 * Example: with weekdayOf1 3 and mSelectedDay 10, getCurDay is 7. A cell before the month
	 * gives today's day, and a cell after it gives -1.
	 */
	public void getcurrentTime() {
	    TimeZone mTimeZone_now = TimeZone.getTimeZone(CalendarUtil.getInstance().getCurrentTimeZone(this));
	    Calendar CurTime = Calendar.getInstance(mTimeZone_now);
	    
	    getYear = CurTime.get(Calendar.YEAR);
	    getMonth = CurTime.get(Calendar.MONTH);
	    getDay = CurTime.get(Calendar.DATE);

        CurTime.set(Calendar.YEAR, mCurYear);
        CurTime.set(Calendar.MONTH, mCurMonth - 1);
        CurTime.set(Calendar.DATE, 1);
        int aot_maxDay = CurTime.getActualMaximum(Calendar.DATE);
        weekdayOf1 = CurTime.get(Calendar.DAY_OF_WEEK) - 1;	    

        if( mCurDay == getDay || mmsMode)
        {
        	mSelectedDay = mCurDay;
        }
        
        if( mSelectedDay < weekdayOf1  )
        {
        	getCurDay=getDay;
        }
        else if( mSelectedDay < weekdayOf1+aot_maxDay + 1  )
        {
        	getCurDay=(mSelectedDay - weekdayOf1);        	
        }
        else
        {
        	getCurDay=-1;
        }

	}

    private GestureDetector mGestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) return true;
        else return super.dispatchTouchEvent(event);
    }
    protected int mTodayIndex = -1;	
    /**
     * Stores the current hour on the 12-hour clock (0 to 11) and the minute for the MMS edit path.
     */
    public void CurTime()
	{
	    GregorianCalendar today = new GregorianCalendar();

	    mmsHour = today.get(Calendar.HOUR);
	    mmsMin = today.get(Calendar.MINUTE);
	}

    /**
     * Schedules the update broadcast for the start of tomorrow in the default time zone.
     * Cancelling first replaces any earlier alarm. RTC does not wake a sleeping device, so the
     * broadcast can arrive late.
     */
    private void setAlarmManager()
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        int yr = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        cal.set(yr, month, day, 0, 0, 0);
        long triggerTime = cal.getTimeInMillis();

         AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
         PendingIntent pendingUpdate = getUpdateIntent(this);
         am.cancel(pendingUpdate);
         am.set(AlarmManager.RTC, triggerTime, pendingUpdate);
    }
    /**
     * Cancels the midnight alarm. deinit calls it.
     */
    private void unSetAlarmManager()
    {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingUpdate = getUpdateIntent(this);
        am.cancel(pendingUpdate);
    }

    /**
     * The same action, request code and flags give an equal PendingIntent each time, which lets
     * cancel match the alarm that set registered.
     */
    private PendingIntent getUpdateIntent(Context context) {
        final int requestCode = 0;
        final int flags = 0;
        Intent updateIntent = new Intent(ACTION_AOT_CALENDAR_UPDATE);
        return PendingIntent.getBroadcast(context,
                requestCode, updateIntent, flags);
    }

    private EventReceiver mEventReceiver = new EventReceiver();
    /**
     * One receiver registered under three filters: contact updates, calendar provider changes, and
     * the date, time and alarm actions.
     */
    public class EventReceiver extends BroadcastReceiver {
        private static final String CONTACT_UPDATE = "com.android.calendar.CONTACT_UPDATE";
        private static final String CALENDAR_UPDATE = "android.intent.action.PROVIDER_CHANGED";
        private static final String TAG = "EventReceiver";
        private Context mContext = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null)
                Log.d(TAG, intent.toString());

            // Inflates a fresh marker and sets aotrotate again, so the redraw reseeds today and
            // places a new marker.
            aot_todayView = (RelativeLayout) getLayoutInflater(R.layout.aot_today);
            aotrotate = true;
            SharedPreferences aotCalendarPrefs = getSharedPreferences(preferences_name, 0);
            boolean isMiniMode = aotCalendarPrefs.getBoolean(preKey_isMiniMode, false);

            String action = null;
            if(intent != null)
                action = intent.getAction();

            // The alarm, date, time and time zone actions redraw as a normal refresh. Contact and
            // provider changes redraw as a content change, and only when the stored mode is not
            // mini.
            if(action.equals(ACTION_AOT_CALENDAR_UPDATE) ||
                    action.equals(Intent.ACTION_DATE_CHANGED) ||
                    action.equals(Intent.ACTION_TIME_CHANGED) ||
                    action.equals(Intent.ACTION_TIMEZONE_CHANGED) )
            {
                bEnableFocusDay = false;
            	updateDays(mContext, NORMAL_UPDATE);
            }
            else
            {
                if (!isMiniMode)
                    updateDays(mContext, CHANGE_UPDATE);
            }
        }

        /**
         * The provider-change filter accepts only content URIs with the calendar authority.
         */
        public void init(Context context) {
            mContext = context;
            IntentFilter filter = new IntentFilter(CONTACT_UPDATE);
            context.registerReceiver(this, filter);

            filter = new IntentFilter(CALENDAR_UPDATE);
            filter.addDataScheme("content");
            filter.addDataAuthority("com.android.calendar", null);
            context.registerReceiver(this, filter);

            filter = new IntentFilter();
            filter.addAction(ACTION_AOT_CALENDAR_UPDATE);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            context.registerReceiver(this, filter);
        }

        /**
         * One unregister removes all three registrations of this receiver. The alarm is cancelled
         * as well.
         */
        public void deinit() {
            mContext.unregisterReceiver(this);
            unSetAlarmManager();
        }
    }

	/**
	 * Reads the month-view format from the calendar app's shared preferences, with "0" as the
	 * default. If the package is missing, the exception is printed and the previous value stays.
	 */
	private void ChangeViewEventFormat() {
		/* 0:text / 1:dot */
		try {
			Context mPackageContext = createPackageContext("com.android.calendar", 0);
			SharedPreferences mPackagePrefs = mPackageContext.getSharedPreferences("com.android.calendar_preferences", MODE_PRIVATE | MODE_MULTI_PROCESS);
			String mViewFormat = mPackagePrefs.getString("preferences_month_view_format", "0");
			mViewEventFormat = Integer.parseInt(mViewFormat);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
	}

    /**
     * Shows the popup for the day at mStartMillis. It sets the date title, showing abbreviated
     * weekdays for US or English, and the lunar date line. It then loads that day's entries into
     * sDbEvent through getEvents, binds them to the list and sizes the list. The close button and
     * the item listener are attached again on each opening.
     */
    private void openEventListPopup() {		
        if (mEventListPopupView != null) {
            mEventListPopupView.setVisibility(View.VISIBLE);
            Time mTime = new Time();
            String mTimezone = CalendarUtil.getInstance().getTimeZone(mContext);
            mTime.timezone = mTimezone;
            mTime.set(mStartMillis);

            int mFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY;
            if (Locale.getDefault().equals(Locale.US) || Locale.getDefault().equals(Locale.ENGLISH)) {
                mFlags |= DateUtils.FORMAT_ABBREV_WEEKDAY;
            }
            	
            String mDateTitle = CalendarUtil.getInstance().formatDateRange(mContext, mTime.toMillis(true), mTime.toMillis(true), mFlags);
            String mLunarDateTitle = formatMonthLunar(mTime);

            TextView mDate = (TextView) mEventListPopupView.findViewById(R.id.title_date);
            mDate.setText(mDateTitle);
            TextView mLunarDate = (TextView) mEventListPopupView.findViewById(R.id.title_lunar_date);
            mLunarDate.setText(mLunarDateTitle);

            if(mCloseButton != null) {
                mCloseButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View arg0) {                        
                    	dismissEventListPopup();
                    }
                });

                mEventListAdapter = new MonthEventListPopupAdapter(mContext);
                mEventListView = (MonthEventListPopupView) mMainView.findViewById(R.id.events_list);
        
                getEvents(sDbEvent, mStartMillis);
            
                mEventListAdapter.setEvents(sDbEvent);
            
                mEventListView.setAdapter(mEventListAdapter);		

                changeEventListHeight();

                mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row's Event comes from the adapter. OtherEvent handles special rows
                        // first, and the other rows open the day view.
                        Event mEvent = (Event)parent.getAdapter().getItem(position);

                        // OtherEvent gets the first chance at a tapped row; the popup stays open
                        // for a holiday.
                        if (mEvent != null && OtherEvent.getInstance().clickOtherEvent(mContext, mEvent)) {
                            if (mEvent.id != OtherEvent.CUSTOM_EVENT_ID_HOLIDAY) {
                                dismissEventListPopup();
                            }
                        } else {
                            // A row whose id is -1 is ignored.
                            if (id == -1) {
                                return;
                            }

                            // Opens the day view for the selected day, or for today when nothing
                            // is selected, then closes the popup.
                            if(mEvent != null) {
                                if (mCurDay == 0) {
                                    PopupDetailViewIntent(mCurYear, mCurMonth + 1, TODAY);
                                } else {
                                    PopupDetailViewIntent(mCurYear, mCurMonth + 1, mCurDay);
                                }
                                dismissEventListPopup();
                            }
                        }
                    }
                });
            }	
        }
    }

    /**
     * Hides the popup only when it exists and is visible, so it can be called without checks from
     * clicks and focus loss.
     */
    private void closeEventListPopup() {
        if (mEventListPopupView != null && mEventListPopupView.getVisibility() == View.VISIBLE) {
            mEventListPopupView.setVisibility(View.GONE);
        }
    }

    private void dismissEventListPopup() {
        mEventListPopupView.setVisibility(View.GONE);
    }

    /**
     * Returns the lunar month and day for years 1970..2036, prefixed by a leap-month or a
     * normal-month label, and an empty string outside that range. The text is passed to
     * Time.format as a pattern and has no '%' directives, so it comes back unchanged: lunar month
     * 3 and day 15 give "3.15".
     */
    private String formatMonthLunar(Time mTime) {
        String s = "";

        if(mTime.year >= DEFAULT_START_YEAR && mTime.year <= DEFAULT_END_YEAR) {
            SkyLunarDate mLunar = new SkyLunarDate();
            mLunar.solarYear = (short)mTime.year;
            mLunar.solarMonth = (byte)(mTime.month + 1);
            mLunar.solarDay = (byte)mTime.monthDay;
            SkyLunarDateConvert.convertDate(mLunar, true);

            if(mLunar.isLeapMonth)
            {
                s = mContext.getResources().getString(R.string.popup_title_date_leap) + " "
                        + mTime.format(mLunar.lunarMonth + "." + mLunar.lunarDay);
            }
            else
            {
                s = mContext.getResources().getString(R.string.popup_title_date_lunar) + " "
                        + mTime.format(mLunar.lunarMonth + "." + mLunar.lunarDay);
            }
        }

        return s;
    }
    
	/**
	 * Clears dbEvent and refills it with the entries for the day of startMills: a holiday entry,
	 * contact events when the calendar app's preference enables them, and the calendar instances
	 * overlapping that day. The total goes into mDayEventCount.
	 */
	public ArrayList<Event> getEvents(ArrayList<Event> dbEvent, long startMills) {
	    if (dbEvent != null) dbEvent.clear();

	    Time mTime = new Time();
		mTime.set(startMills);
		long StartTime = mTime.normalize(true);
	    final int startDay = Time.getJulianDay(startMills, mTime.gmtoff);
	    int endDay = startDay;

	    int thisDay = mTime.monthDay;
	    long EndTime = mTime.normalize(true);
	    final long millisecondOfDay = 24 * 60 * 60 * 1000;

		int mEventCount = 0;
	    
		ContentResolver mContentResolver = mContext.getContentResolver();		  
		// The instance query spans one day before through one day after startMills. The filter
		// below keeps only instances that include the Julian day startDay.
		final Uri uri = Uri.withAppendedPath(Instances.CONTENT_URI,
		        String.format("%d/%d", StartTime - millisecondOfDay, EndTime + millisecondOfDay));
		final Cursor cursor = mContentResolver.query(uri, PROJECTION, EVENT_SELECT, null, EVENT_SORT_ORDER);
		boolean isHoliday = false;
		int[] dateArray = new int[3] ;
        dateArray[0] = mTime.year;
        dateArray[1] = mTime.month + 1;
        dateArray[2] = thisDay;

		isHoliday = isHoliday(mContext, dateArray);
		
        if (isHoliday && thisDay != -1
                && CalendarUtil.getInstance().addHolidayEventToSchedule(mContext, dbEvent, null, null, dateArray,
                        R.array.holiday_solar_ko, R.array.holiday_lunar_ko, R.string.holiday_event)) {
		    mEventCount ++;
		}
        
        boolean displayContactEvent = false;
        boolean [] arrHasEvent = new boolean[31];

        try {
            final Context mCalContext = mContext.createPackageContext("com.android.calendar", 0);
            final SharedPreferences mPrefs = mCalContext.getSharedPreferences(SHARED_CALENDAR_PREFS_NAME, MODE_PRIVATE | MODE_MULTI_PROCESS);

            displayContactEvent = mPrefs.getBoolean("preferences_display_contact_event", false);

        } catch (PackageManager.NameNotFoundException e) {
        }
        if (displayContactEvent && thisDay!=-1 && OtherEvent.getInstance().addContactsEventForPopup(mContext, startDay, endDay, dbEvent, null, null, thisDay, arrHasEvent,
                        R.string.contact_event_birthday, R.string.contact_event_anniversary, R.string.other, 0)) {
            mEventCount += OtherEvent.ContactEventCount;
        }

	    while (cursor.moveToNext()) {
	        int eAllDay = cursor.getInt(PROJECTION_ALL_DAY_INDEX);

	        String eTitle = cursor.getString(PROJECTION_TITLE_INDEX);
	        long eStartTime = cursor.getLong(PROJECTION_BEGIN_INDEX);
	        final int eStartDay = cursor.getInt(PROJECTION_START_DAY_INDEX);
	        final int eEndDay = cursor.getInt(PROJECTION_END_DAY_INDEX);
            final String stickerID = cursor.getString(PROJECTION_STICKER_INDEX);
            String sticker = null;

            if (stickerID != null) {
                DescriptionInfo info = new DescriptionInfo();
                StickerInfo.getInstance().getDescriptionInfo(stickerID, info);
                sticker = info.getSticker();
            }
            // Skips instances that start after the day or end before it. Example: with startDay J,
            // an instance from J - 2 to J - 1 is dropped and one from J - 1 to J + 1 is kept.
            if (eStartDay > endDay || eEndDay < startDay) continue;
	        final int cStartDay = eStartDay - startDay;
	        final int cEndDay = eEndDay - startDay + 1;

	        // cStartDay <= 0 and cEndDay > 0 mean the instance includes startDay.
	        if (cStartDay <= 0 && cEndDay > 0 && thisDay != -1 && null != dbEvent) {
                Event event = new Event();
	            // A missing or empty title is replaced by the "no title" string, so every added
	            // entry has a title.
	            if (eTitle == null || eTitle.isEmpty()) {
	                eTitle = mContext.getResources().getString(R.string.no_title);
	            }
                // All-day entries are flagged allDay and keep the Event's default startMillis.
                // Timed entries carry their start time.
                if(eAllDay==1) {
                    event.title=eTitle;
                    event.sticker=sticker;
                    event.allDay=true;
                } else {
                    event.startMillis=eStartTime;
                    event.title=eTitle;
                    event.sticker=sticker;
                }
	            event.location = cursor.getString(PROJECTION_LOCATION_INDEX);
	            if(event.title != null ) {
	                mEventCount++;
	            }

	            dbEvent.add(event);
	        }
	    }
	    cursor.close();
	    
	    // Saved for changeEventListHeight, which sizes the list from it.
	    mDayEventCount = mEventCount;

	    return dbEvent;
	}

	/**
	 * Sets the list height to one row per event, capped by orientation. Example: 4 events in
	 * portrait give 4 × 98 = 392. 8 events give 6 × 98 = 588 in portrait and 3 × 98 = 294 in
	 * landscape. No events gives 0.
	 */
	private void changeEventListHeight() {
		int mMaxItemCount;
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mMaxItemCount = MAX_LIST_ITEM_COUNT;
		} else {
			mMaxItemCount = MAX_LIST_ITEM_LAND_COUNT;
		}

		LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mEventListView.getLayoutParams();

		if (mDayEventCount > 0) {
			if (mDayEventCount < mMaxItemCount) {
				mParams.height = mDayEventCount * LIST_ITEM_HEIGHT;
			} else {
				mParams.height = mMaxItemCount * LIST_ITEM_HEIGHT;
			}
		} else {
			mParams.height = 0;
		}
	}
	
    /**
     * Number of entries found by the last getEvents call.
     */
    private int mDayEventCount = 0;
}
