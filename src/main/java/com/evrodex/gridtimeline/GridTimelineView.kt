/*
 * Draws a scrollable channel schedule for one day: a header strip with the weekday and half-hourly
 * time labels, a left column of channel logos and numbers, one row of show cells per channel, and
 * a vertical line at the current time. addData filters the shows and stores the channels, then
 * notifyDataSetChanged rebuilds the weekday layout, each channel's and show's pixel origins and
 * the scroll limits, and schedules a redraw. onSizeChanged must run before positions mean
 * anything, because it derives pixels-per-second from the width, so that one hour spans the view
 * width. Drawing adds the shared scroll offset mCurrentOrigin to those origins; the gesture
 * handlers, both scrollers and scrollToNow all move that offset. Saved state keeps the horizontal
 * offset in seconds, so a restore maps it back onto the new width.
 */
package com.evrodex.gridtimeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcelable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.bumptech.glide.Glide

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.abs

/**
 * The constructor dereferences context with !! in init, so a null context throws; JvmOverloads
 * generates the one-, two- and three-argument forms that layout inflation calls.
 */
class GridTimelineView
@JvmOverloads
@Throws(ParseException::class)
constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    // Selects the pattern getFormatterString returns for the header's time labels.
    enum class TimeSystem {
        HOURS_12,
        HOURS_24
    }

    // Built by notifyDataSetChanged; drawTimeline dereferences it with !!, so it must have run
    // before the first draw with data, which addData and onSizeChanged both do.
    private var mDayTextLayout: StaticLayout? = null
    private val mGestureDetector: GestureDetector
    // The fixed US locale keeps the weekday abbreviation in English whatever the locale field
    // holds.
    private val dateFormat: SimpleDateFormat
    // Keyed by the channel name lowercased with Locale.ROOT; a key missing at draw time starts a
    // remote load and shows a placeholder for that frame.
    internal val logoDrawableCache: HashMap<String, Drawable>
    private var locale: Locale
    // The setter rebuilds the formatter with the current locale, so the next frame uses the new
    // pattern.
    var timeSystem: TimeSystem = TimeSystem.HOURS_12
        set(value) {
            field = value
            timelineHoursFormatter = SimpleDateFormat(getFormatterString(), locale)
        }
    private var timelineHoursFormatter: SimpleDateFormat
    // A single Date reused for every label in drawTimeline, whose hours and minutes are
    // overwritten before each format call.
    private val timelineDate: Date
    // -1 is the sentinel getTitleTextColor reads as "use the primary text colour resource".
    private var titleTextColor = -1
    private var subtitleTextColor: Int
    private var globalBackgroundColor: Int
    private var showCellBackgroundColor: Int
    private var liveShowCellBackgroundColor: Int
    private var nowLineColor: Int
    private var timelineBackgroundColor: Int
    private var logosContainerBackgroundColor: Int
    // Channels exactly as stored by addData; their show lists have already been filtered there.
    internal var mDataList: ArrayList<Channel>
    private val mMaxLineCount: Int
    // Restored offsets: the x value is in seconds and is turned into pixels in onSizeChanged once
    // the width is known, while y stays in pixels.
    private var mSavedX = 0f
    private var mSavedY = 0f
    // Height of the header strip; rows, clips and tap handling all start below it.
    internal var mTimelineHeight: Float
    private var mCellTopBottomPadding: Float
    private var mCellSidesPadding: Int
    private var mCellTextPadding: Int
    // Row pitch; the channel box takes it as both height and width, which makes the logo box
    // square.
    private var mRowHeight: Float
    internal var mChannelBoxHeight: Float
    internal var mChannelBoxWidth: Float
    internal var mChannelBoxPadding: Float
    private var mGlobalMargin: Float
    private val mTimelineBackgroundPaint: Paint
    private val mLogosContainerBackgroundPaint: Paint
    private val mShowCellBackgroundColorPaint: Paint
    private val mShowLiveCellBackgroundColorPaint: Paint
    private var mNowLinePaint: Paint
    private val mDayTextPaint: TextPaint
    private val mCellTitleTextPaint: TextPaint
    private val mCellStartingHourTextPaint: TextPaint
    private val mChannelNumberTextPaint: TextPaint
    private val mTimelineTextElementBoundBox: Rect
    private val mCellTitleTextBounds: Rect
    private val mScroller: OverScroller
    private val mSmoothScroller: OverScroller
    private var isSmoothScrolling: Boolean = false
    internal var mSmoothScrollDuration: Int
    var smoothScrollDuration: Int
        get() = mSmoothScrollDuration
        set(value) {
            mSmoothScrollDuration = value
        }
    var autoScrollToNow: Boolean = true
    private var mScrollDirection: GridTimelineView.Direction
    private var mFlingDirection: GridTimelineView.Direction
    // Start of the displayed day in epoch seconds; every show position and the now line are
    // measured from it.
    internal var mDayOriginTimestamp: Long
    private var mDayShortName: String
    // Most negative origin x allowed; the scroll handlers keep mCurrentOrigin.x within
    // [mScrollMinX, 0].
    internal var mScrollMinX = 0f
    // Most negative origin y; 0 when all rows fit on screen.
    internal var mScrollMinY = 0f
    // One hour, so one full view width always covers 3600 seconds.
    private var mTimeUnitSeconds = (60 * 60).toLong()
    // -1 until onSizeChanged divides the width by mTimeUnitSeconds.
    internal var mPixelPerSecond = -1f
    // Scroll offset in pixels added to every precomputed origin; 0,0 shows the start of the day
    // and the first row.
    internal var mCurrentOrigin: PointF
    // Gets a null show when the tap lands on the logo column and not on a cell.
    internal var mClickListener: ((channel: Channel, showCell: ShowCell?) -> Unit)? = null

    init {
        isSaveEnabled = true
        // Cached title layouts are keyed only by title and start time, so old entries would
        // otherwise come back with widths measured for other cells.
        StaticLayoutCache.clear()
        // create a new gesture detector for this view
        mGestureDetector = GestureDetector(context, MyGestureDetector())
        // prep formatters
        dateFormat = SimpleDateFormat("EE", Locale.US) // short week day name, e.g. `Mon`
        logoDrawableCache = HashMap() // To cache already loaded drawables
        locale = Locale.getDefault()
        timelineHoursFormatter = SimpleDateFormat(getFormatterString(), locale)

        timelineDate = Date()

        // prepare colors
        titleTextColor = -1
        // Colours come from the library's resources; the !! here is what makes a null context
        // throw.
        subtitleTextColor = ContextCompat.getColor(context!!, R.color.gt_colorTextSecondary)
        globalBackgroundColor = ContextCompat.getColor(context, R.color.gt_colorGlobalBackground)
        showCellBackgroundColor =
            ContextCompat.getColor(context, R.color.gt_colorIdleShowCellBackground)
        liveShowCellBackgroundColor =
            ContextCompat.getColor(context, R.color.gt_colorActiveShowCellBackground)
        nowLineColor = ContextCompat.getColor(context, R.color.gt_colorNowLine)
        timelineBackgroundColor =
            ContextCompat.getColor(context, R.color.gt_colorTimelineBackground)
        logosContainerBackgroundColor =
            ContextCompat.getColor(context, R.color.gt_colorChannelLogosContainerBackground)
        // prepare data list
        mDataList = ArrayList()

        // prepare other paint-related variables
        mGlobalMargin = toPX(3.5f)

        // height
        mRowHeight = toPX(66)
        // Example at density 2: rows are 132 px, the header is 52 px and the logo box is 132 by
        // 132 px.
        mTimelineHeight = toPX(26)
        mChannelBoxHeight = mRowHeight
        mChannelBoxWidth = mChannelBoxHeight
        mChannelBoxPadding = toPX(7)
        // Half of the margin goes above and below a cell, and half on each side, so neighbouring
        // cells are one margin apart.
        mCellTopBottomPadding = mGlobalMargin / 2
        mCellSidesPadding = (mGlobalMargin / 2).toInt()
        mCellTextPadding = toPX(3.5f).toInt()
        // Titles wrap onto at most two lines and are then ellipsized.
        mMaxLineCount = 2

        // prepare text paint
        mDayTextPaint =
            TextPaint().apply  {
                color = getTitleTextColor()
                // 60% of the header height, e.g. 26 dp × 0.6 = 15.6 dp.
                textSize = (mTimelineHeight - mTimelineHeight / 2.5f)
                typeface = Typeface.DEFAULT
                style = Paint.Style.FILL
                isAntiAlias = true
            }

        // prepare grid & timeline paint
        mTimelineBackgroundPaint = Paint()
        mTimelineBackgroundPaint.color = timelineBackgroundColor
        mLogosContainerBackgroundPaint = Paint()
        mLogosContainerBackgroundPaint.color = logosContainerBackgroundColor

        // cells background color
        mShowCellBackgroundColorPaint = Paint()
        mShowCellBackgroundColorPaint.color = showCellBackgroundColor
        mShowCellBackgroundColorPaint.style = Paint.Style.FILL

        mShowLiveCellBackgroundColorPaint = Paint()
        mShowLiveCellBackgroundColorPaint.color = liveShowCellBackgroundColor
        mShowLiveCellBackgroundColorPaint.style = Paint.Style.FILL

        // now line color
        mNowLinePaint =
            Paint().apply {
                color = nowLineColor
                strokeWidth = toPX(1.5f)
                isAntiAlias = true
            }

        // prepare title text
        mCellTitleTextPaint =
            TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG).apply  {
                color =  getTitleTextColor()
                // A quarter of the row's inner height, e.g. (66 − 3.5) / 4 ≈ 15.6 dp at density 1.
                textSize =  (mRowHeight - mCellTopBottomPadding * 2) / 4.0f
                typeface = Typeface.DEFAULT
                style = Paint.Style.FILL
                isAntiAlias = true
            }

        // prepare subtitle text
        mCellStartingHourTextPaint =
            TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG).apply  {
                color = subtitleTextColor
                textSize =  (mRowHeight - mCellTopBottomPadding * 2) / 4.0f
                typeface = Typeface.DEFAULT
                style = Paint.Style.FILL
                isAntiAlias = true
            }

        // prepare channel number text
        mChannelNumberTextPaint =
            TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG).apply {
                color = subtitleTextColor
                typeface = Typeface.DEFAULT
                style = Paint.Style.FILL
                isAntiAlias = true
            }

        // Bounds of "24:00" serve as a reference box: its height centres the time labels
        // vertically and its width trims mScrollMinX.
        mTimelineTextElementBoundBox =
            Rect().apply {
                mDayTextPaint.getTextBounds("24:00", 0, 5, this)
            }
        mCellTitleTextBounds = Rect()

        // Scroller
        mScroller = OverScroller(context, FastOutLinearInInterpolator())
        mSmoothScroller = OverScroller(context, FastOutSlowInInterpolator())
        mSmoothScrollDuration = 800
        autoScrollToNow = true
        // scroll direction
        mScrollDirection = Direction.NONE
        mFlingDirection = Direction.NONE

        // day origin time
        mDayOriginTimestamp = DateUtils.getStartOfDayTimeStamp(Date()) // gets current day original timestamp
        mDayShortName = ""
        mTimeUnitSeconds = (60 * 60).toLong()
        mPixelPerSecond = -1.0f

        mCurrentOrigin = PointF(0.0f, 0.0f)
    }

    private fun getFormatterString(): String {
        // "h:mm a" gives labels such as 9:30 PM, lowercased later in drawTimeline; "H:mm" gives
        // 21:30.
        return when (timeSystem) {
            TimeSystem.HOURS_12 -> "h:mm a"
            TimeSystem.HOURS_24 -> "H:mm"
        }
    }

    fun getTitleTextColor(): Int {
        // The resource is looked up on every call while the sentinel is set.
        if (titleTextColor == -1) {
            return ContextCompat.getColor(context, R.color.gt_colorTextPrimary)
        }
        return titleTextColor
    }

    // Updates the stored value and both paints that use it but does not invalidate, so the change
    // appears on the next draw.
    fun setTitleTextColor(value: Int) {
        titleTextColor = value
        mDayTextPaint.color = value
        mCellTitleTextPaint.color = titleTextColor
    }

    fun getSubtitleTextColor(): Int {
        return subtitleTextColor
    }

    fun setSubtitleTextColor(value: Int) {
        subtitleTextColor = value
        mCellStartingHourTextPaint.color = value
    }

    fun getShowCellBackgroundColor(): Int {
        return showCellBackgroundColor
    }

    fun setShowCellBackgroundColor(value: Int) {
        showCellBackgroundColor = value
        mShowCellBackgroundColorPaint.color = value
    }

    fun getLiveShowCellBackgroundColor(): Int {
        return liveShowCellBackgroundColor
    }

    fun setLiveShowCellBackgroundColor(value: Int) {
        liveShowCellBackgroundColor = value
        mShowLiveCellBackgroundColorPaint.color = value
    }

    fun getGlobalBackgroundColor(): Int {
        return globalBackgroundColor
    }

    // drawBackgrounds reads this field directly, so no paint needs updating.
    fun setGlobalBackgroundColor(value: Int) {
        globalBackgroundColor = value
    }

    fun getNowLineColor(): Int {
        return nowLineColor
    }

    fun setNowLineColor(value: Int) {
        nowLineColor = value
        mNowLinePaint.color = value
    }

    fun getTimelineBackgroundColor(): Int {
        return timelineBackgroundColor
    }

    fun setTimelineBackgroundColor(value: Int) {
        timelineBackgroundColor = value
        mTimelineBackgroundPaint.color = value
    }

    // An empty list leaves the current data and scroll untouched. Otherwise each Channel object
    // passed in has its shows list replaced by the filtered one, so the caller's objects are
    // changed in place.
    fun addData(data: ArrayList<Channel>): GridTimelineView {
        if (data.isNotEmpty()) {
            val tempArray: ArrayList<Channel> = ArrayList()
            tempArray.addAll(data)
            for (c in tempArray) {
                c.shows =
                    c.shows.mapNotNull {
                        // Drops shows with a missing time, a start after the end or an empty name;
                        // start 1000 and end 900 is dropped, while start equal to end is kept.
                        if (it.startTime == null || it.endTime == null || it.startTime!! > it.endTime!! || it.name == "") {
                            Log.d(
                                "GridTimeline",
                                "addData: invalid data detected and filtered out  id: ${it.id}"
                            )
                            null
                        } else {
                            it
                        }
                    }.toMutableList()
            }
            mDataList.clear()
            mDataList.addAll(tempArray)

            // Positions are recomputed before the optional scroll, because scrollToNow reads
            // mPixelPerSecond and the origin.
            notifyDataSetChanged()
            if (autoScrollToNow) {
                scrollToNow(true)
            }
        }

        return this
    }

    fun setGridClickListener(onCellClickListener: (channel: Channel, showCell: ShowCell?) -> Unit) {
        mClickListener = onCellClickListener
    }

    fun getCellTextPaddingDP(): Int {
        // Converts stored pixels back to dp, truncating toward zero.
        return (mCellTextPadding / resources.displayMetrics.density).toInt()
    }

    fun setCellTextPaddingDP(value: Int) {
        // Takes effect on the next draw; nothing is recomputed here.
        mCellTextPadding = toPX(value).toInt()
    }

    fun getInterCellularMarginDP(): Float {
        return mGlobalMargin / resources.displayMetrics.density
    }

    fun setInterCellularMarginDP(value: Float) {
        // Stored cell positions keep the old padding until notifyDataSetChanged runs again.
        mGlobalMargin = toPX(value)
        mCellTopBottomPadding = mGlobalMargin / 2
        mCellSidesPadding = (mGlobalMargin / 2).toInt()
    }

    @Throws(ParseException::class)
    fun setDisplayDate(date: Date, locale: Locale = Locale.US): GridTimelineView {
        // Rounded down to the start of that day via DateUtils, then positions and the weekday
        // label are rebuilt.
        mDayOriginTimestamp = DateUtils.getStartOfDayTimeStamp(date)
        // Used for lowercasing time labels; timelineHoursFormatter picks up this locale only when
        // timeSystem is next assigned.
        this.locale = locale
        notifyDataSetChanged()
        return this
    }

    fun setDisplayDate(timeStamp: Long): GridTimelineView {
        // Taken as given, with no rounding to a day start, unlike the Date overload.
        mDayOriginTimestamp = timeStamp
        notifyDataSetChanged()
        return this
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Re-compute pixelPerSecond with current view dimensions.
        mPixelPerSecond = width / mTimeUnitSeconds.toFloat()
        StaticLayoutCache.clear() // the titles were laid out for the old cell widths
        // A saved offset of −7200 s (two hours in) becomes −2160 px at that scale.
        mCurrentOrigin.x = mSavedX * mPixelPerSecond
        mCurrentOrigin.y = mSavedY
        notifyDataSetChanged()
    }

    override fun onDraw(canvas: Canvas) {
        if (mDataList.isEmpty()) {
            return
        }

        // Order sets stacking: backgrounds, then the header, then the rows, with the now line on
        // top.
        drawBackgrounds(canvas)
        drawTimeline(canvas)
        drawCellsAndChannelLogos(canvas)
        drawNowLine(canvas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // detect gestures
        val res = mGestureDetector.onTouchEvent(event)
        // clear resetting flags
        if (event != null) {
            if (event.action == MotionEvent.ACTION_UP) {
                // Clearing the axis on lift lets the next drag pick its own axis in onScroll.
                mScrollDirection = GridTimelineView.Direction.NONE
            }
        }
        return res
    }

    override fun computeScroll() {
        super.computeScroll()
        // A fling moves both axes, although onFling gives it velocity on only one.
        if (!mScroller.isFinished && mScroller.computeScrollOffset()) {
            mCurrentOrigin.x = mScroller.currX.toFloat()
            mCurrentOrigin.y = mScroller.currY.toFloat()
            ViewCompat.postInvalidateOnAnimation(this)
        }
        // The smooth scroll moves only x; once it finishes, the flag is cleared, which unblocks
        // onScroll, onFling and scrollToNow.
        if (!mSmoothScroller.isFinished && mSmoothScroller.computeScrollOffset()) {
            mCurrentOrigin.x = mSmoothScroller.currX.toFloat()
            ViewCompat.postInvalidateOnAnimation(this)
        } else {
            isSmoothScrolling = false
        }
    }

    /**
     * Calculate all view elements relative positions (channel tops and bottoms, programs, etc.) relative to mDayOriginTimestamp
     *
     * @param channelsList data list
     */
    private fun calculateCellsPositions(channelsList: ArrayList<Channel>) {
        // Example with rows of 132 px, a header of 52 px and a margin of 7 px: channel 2 spans y
        // 323 to 455.
        for (channelID in channelsList.indices) {
            // Calculate channel block origin
            channelsList[channelID].originChannelTop = channelID * mRowHeight + mTimelineHeight + mGlobalMargin
            channelsList[channelID].originChannelBottom =
                channelID * mRowHeight + mRowHeight + mTimelineHeight + mGlobalMargin
            // Calculate show block origin
            for (cell in channelsList[channelID].shows) {
                // Seconds from day start; a show starting the day before gives a negative offset
                // and so a left edge before the day's first column.
                cell.leftSeconds = cell.startTime!! - mDayOriginTimestamp
                cell.rightSeconds = cell.endTime!! - mDayOriginTimestamp
                // Example: a 09:00 show is 32400 s × 0.3 = 9720 px in, then shifted past the logo
                // column plus half a margin.
                cell.originLeft =
                    (cell.leftSeconds) * mPixelPerSecond +
                    mCellSidesPadding +
                    mChannelBoxWidth +
                    mGlobalMargin
                // The first row gets no top padding, so it sits directly under the header margin.
                cell.originTop =
                    channelsList[channelID].originChannelTop +
                    if (channelID > 0) mCellTopBottomPadding else 0.0f
                cell.originRight =
                    (cell.rightSeconds) * mPixelPerSecond -
                    mCellSidesPadding +
                    mChannelBoxWidth +
                    mGlobalMargin
                cell.originBottom = channelsList[channelID].originChannelBottom - mCellTopBottomPadding
            }
        }
    }

    // The canvas is nullable, so each draw call is skipped when it is null.
    private fun drawBackgrounds(canvas: Canvas?) {
        // Draw global BG
        canvas?.drawColor(globalBackgroundColor)

        // Draw the Timeline BG
        canvas?.drawRect(
            mChannelBoxWidth + mGlobalMargin,
            0.0f,
            width.toFloat(),
            mTimelineHeight,
            mTimelineBackgroundPaint
        )

        // Draw channel logos BG
        canvas?.drawRect(
            0.0f,
            mTimelineHeight + mGlobalMargin,
            mChannelBoxWidth,
            height.toFloat(),
            mLogosContainerBackgroundPaint
        )
    }

    private fun drawNowLine(canvas: Canvas?) {
        // Example: 10:00 is 36000 s × 0.3 = 10800 px; at origin −10000 px that lands at 800 px
        // plus the logo column.
        val currentNowX =
            mCurrentOrigin.x + (System.currentTimeMillis() / 1000 - mDayOriginTimestamp) * mPixelPerSecond + mChannelBoxWidth + mGlobalMargin

        // Draw the NOW line
        if (currentNowX < 0 || currentNowX > width) {
            return // Early Return ...
        }
        canvas?.save()
        // The clip keeps the line out of the logo column.
        canvas?.clipRect(
            mChannelBoxWidth + mGlobalMargin,
            0.0f,
            width.toFloat(),
            height.toFloat()
        )
        canvas?.drawLine(currentNowX, 0.0f, currentNowX, height.toFloat(), mNowLinePaint)
        canvas?.restore()
    }

    private fun drawTimeline(canvas: Canvas?) {
        // Fills the corner above the logo column, which holds the weekday label.
        canvas?.drawRect(0.0f, 0.0f, mChannelBoxWidth, mTimelineHeight, mTimelineBackgroundPaint)

        // Draw timeline
        if (canvas != null) {
            // Centres the weekday layout vertically in the header.
            val availableHeight = mTimelineHeight - mDayTextLayout!!.height
            val startY = availableHeight / 2
            val save: Int = canvas.save()
            canvas.translate(0.0f, startY)
            try {
                // DRAW DAY TEXT HERE
                mDayTextLayout?.draw(canvas)
            } finally {
                canvas.restoreToCount(save)
            }
        }

        canvas?.save()
        canvas?.clipRect(
            mChannelBoxWidth + mGlobalMargin,
            0.0f,
            width.toFloat(),
            height.toFloat()
        )
        // i = 24 adds only a possible half-hour label, because full-hour labels are limited to i <
        // 24.
        for (i in 0..24) {
            val margin = when (i) {
                // Shifts the first label right and the last left by one margin.
                0 -> mGlobalMargin
                24 -> -mGlobalMargin
                else -> 0.0f
            }

            val left =
                (i * 60 * 60) * mPixelPerSecond + mCurrentOrigin.x + mChannelBoxWidth + mGlobalMargin + margin
            val halfX = left + (30 * 60) * mPixelPerSecond
            timelineDate.hours = i
            // Labels whose left edge is off screen are skipped; the clip hides any that overlap
            // the logo column.
            if (left > 0.0f && left < width && i < 24) {
                timelineDate.minutes = 0
                val time: String = timelineHoursFormatter.format(timelineDate)
                val text: String = time.lowercase(locale)

                canvas?.drawText(
                    text,
                    left,
                    (mTimelineHeight / 2) + mTimelineTextElementBoundBox.height() / 2,
                    mDayTextPaint
                )
            }
            if (halfX > 0.0f && halfX < width) {
                timelineDate.minutes = 30
                val time: String = timelineHoursFormatter.format(timelineDate)
                val text: String = time.lowercase(locale)
                canvas?.drawText(
                    text,
                    halfX,
                    mTimelineHeight / 2 + mTimelineTextElementBoundBox.height() / 2,
                    mDayTextPaint
                )
            }
        }

        canvas?.restore()
    }

    private fun drawCellsAndChannelLogos(canvas: Canvas?) {
        // Each channel row gets its own save and restore, because its clip is narrowed further
        // after the logo is drawn.
        var channelTop: Float
        var channelBottom: Float
        val mAmount = mDataList.size
        for (channelID in 0 until mAmount) {
            canvas?.save()
            canvas?.clipRect(
                0f,
                mTimelineHeight + mGlobalMargin,
                width.toFloat(),
                height.toFloat()
            )

            // calculate showCell position on screen
            channelTop =
                (mTimelineHeight + mChannelBoxPadding + (channelID * mChannelBoxHeight) + mCurrentOrigin.y + mGlobalMargin).toInt()
                    .toFloat()
            channelBottom =
                channelTop + mChannelBoxHeight - mChannelBoxPadding

            // Rows starting below the view are skipped, but the loop still walks every remaining
            // channel.
            if (channelTop > height) {
                canvas?.restore()
                continue // Early Continue, we can't see it yet.
            }
            // Rows that have scrolled entirely above the header are skipped.
            if (!(mChannelBoxHeight + channelTop < mTimelineHeight + mGlobalMargin)) {
                val logoDrawable: Drawable
                val logoName = mDataList[channelID].name.lowercase(Locale.ROOT)
                // Cached logos are centred vertically: yMargin is half the gap between the inner
                // box height and the drawable's current bounds height.
                if (logoDrawableCache.containsKey(logoName) && logoDrawableCache[logoName] != null) {
                    val yMargin =
                        (((mChannelBoxHeight - mChannelBoxPadding * 2) - logoDrawableCache[logoName]!!.bounds.height()) / 2).toInt()
                    logoDrawableCache[logoName]!!.setBounds(
                        mChannelBoxPadding.toInt(),
                        channelTop.toInt() + yMargin,
                        mChannelBoxWidth.toInt() - mChannelBoxPadding.toInt(),
                        (channelBottom - mChannelBoxPadding).toInt() - yMargin
                    )
                    logoDrawable = logoDrawableCache[logoName]!!
                } else {
                    // While the logo is missing from the cache, a load is started and the
                    // placeholder is stretched to the inner box.
                    getAndTransformRemoteLogo(
                        logoName,
                        mDataList[channelID].logoUrl,
                        channelTop.toInt()
                    )
                    logoDrawable =
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.placeholder
                        )!!
                    logoDrawable.setBounds(
                        mChannelBoxPadding.toInt(),
                        channelTop.toInt(),
                        mChannelBoxWidth.toInt() - mChannelBoxPadding.toInt(),
                        (channelBottom - mChannelBoxPadding).toInt()
                    )
                }
                logoDrawable.draw(canvas!!)
                // The number size is a fraction of the box height, e.g. 132 / 5.4 ≈ 24 px.
                mChannelNumberTextPaint.textSize = (mChannelBoxHeight / 5.4f)
                mDataList[channelID].number?.let { channelNumberText ->

                    mChannelNumberTextPaint.getTextBounds(
                        channelNumberText,
                        0,
                        channelNumberText.length,
                        mCellTitleTextBounds
                    )
                    val channelTextWidth = mChannelNumberTextPaint.measureText(channelNumberText)
                    canvas.drawText(
                        channelNumberText,
                        (mChannelBoxWidth) / 2 - channelTextWidth / 2,
                        channelTop + mChannelBoxHeight - mGlobalMargin - mCellTopBottomPadding * 5f,
                        mChannelNumberTextPaint
                    )
                }
                // Narrows the clip so cells slide under the logo column instead of over it.
                canvas.clipRect(
                    mChannelBoxWidth + mGlobalMargin,
                    mTimelineHeight,
                    width.toFloat(),
                    height.toFloat()
                )


                // Draw the show cells.
                for (i in mDataList[channelID].shows) {
                    // Skip shows that end before the displayed day.
                    if (mDayOriginTimestamp > i.endTime!!) {
                        continue // Early Continue ...
                    }
                    // Skip shows that start after the displayed day.
                    else if (i.startTime!! > (mDayOriginTimestamp + 86400)) {
                        continue // Early Continue ...
                    }
                    // Cells wholly off screen to the left or right are skipped.
                    if (!(i.getRect(mCurrentOrigin).right < 0 || i.getRect(mCurrentOrigin).left > width)) {
                        val nowTimeStamp = System.currentTimeMillis() / 1000
                        // A show is live when now falls within its inclusive start and end times.
                        val shouldBeHighlighted =
                            i.startTime!! <= nowTimeStamp && i.endTime!! >= nowTimeStamp

                        // draw cell box.
                        canvas.drawRect(
                            i.getRect(mCurrentOrigin),
                            if (shouldBeHighlighted) mShowLiveCellBackgroundColorPaint else mShowCellBackgroundColorPaint
                        )
                        // Get from Cache here
                        val iterationID =
                            (i.name.lowercase(Locale.ROOT).replace(" ", "")) +
                                i.startTime
                        var myStaticLayout: StaticLayout? = StaticLayoutCache.get(iterationID)
                        // Text width inside padding on both sides, floored at 0 for very narrow
                        // cells.
                        val mMax =
                            i.getRect(mCurrentOrigin).width()
                                .toInt() - mCellTextPadding * 2 - mCellSidesPadding * 2

                        if (myStaticLayout == null) {
                            myStaticLayout =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    StaticLayout.Builder.obtain(
                                        i.name,
                                        0,
                                        i.name.length,
                                        mCellTitleTextPaint,
                                        if (mMax > 0) mMax else 0
                                    ).setEllipsize(TextUtils.TruncateAt.END)
                                        .setMaxLines(mMaxLineCount)
                                        .build()!!.also { layoutObj ->
                                            StaticLayoutCache.set(iterationID, layoutObj)
                                        }
                                } else {
                                    // Fall back for older OS versions.
                                    StaticLayout(
                                        i.name,
                                        0,
                                        i.name.length,
                                        mCellTitleTextPaint,
                                        if (mMax > 0) mMax else 0,
                                        Layout.Alignment.ALIGN_NORMAL,
                                        0.0f,
                                        0.0f,
                                        false
                                    ).also { layoutObj ->
                                        StaticLayoutCache.set(iterationID, layoutObj)
                                    }
                                }
                        }

                        // Draw the time range at the bottom of the cell.
                        val subtitle = i.startTimeString + " - " + i.endTimeString
                        mCellStartingHourTextPaint.getTextBounds(
                            subtitle,
                            0,
                            subtitle.length,
                            mCellTitleTextBounds
                        )
                        // True when the part of the cell right of the logo column can fit the
                        // subtitle.
                        val evenMarginX =
                            (i.getRect(mCurrentOrigin).right - mChannelBoxWidth - mGlobalMargin - mCellTextPadding * 2 - mCellSidesPadding * 2) > mCellTitleTextBounds.width()
                        // A cell partly under the logo column pins the subtitle to the visible
                        // left edge if it fits there, otherwise right-aligns it inside the cell.
                        val subtitleLeftCoordinate =
                            when {
                                i.getRect(mCurrentOrigin).left < mChannelBoxWidth + mGlobalMargin ->
                                    if (evenMarginX) {
                                        mChannelBoxWidth + mGlobalMargin + mCellSidesPadding + mCellTextPadding
                                    } else {
                                        i.getRect(mCurrentOrigin).right - mCellSidesPadding - mCellTextPadding - mCellTitleTextBounds.width()
                                    }

                                else ->
                                    i.getRect(mCurrentOrigin).left + mCellSidesPadding + mCellTextPadding
                            }
                        // The subtitle is drawn only when the whole cell is wider than it, so
                        // narrow cells show only their title.
                        if (i.getRect(mCurrentOrigin).width() - mCellTextPadding * 2 - mCellSidesPadding * 2 > mCellTitleTextBounds.width()) {
                            canvas.drawText(
                                subtitle,
                                0,
                                subtitle.length,
                                subtitleLeftCoordinate,
                                i.getRect(mCurrentOrigin).bottom - mCellTextPadding - mCellTopBottomPadding,
                                mCellStartingHourTextPaint
                            )
                        }

                        // Finds the widest wrapped line so the pinning below can test whether the
                        // title fits.
                        var cellTextWidth = 0.0f
                        for (lineIndex in 0 until myStaticLayout.lineCount) {
                            cellTextWidth =
                                when (lineIndex) {
                                    0 -> myStaticLayout.getLineWidth(lineIndex)
                                    else ->
                                        when {
                                            myStaticLayout.getLineWidth(lineIndex) > cellTextWidth ->
                                                myStaticLayout.getLineWidth(
                                                    lineIndex
                                                )

                                            else -> cellTextWidth
                                        }
                                }
                        }

                        // Same pinning as the subtitle: at the cell's left edge when visible, else
                        // at the visible edge if it fits, else right-aligned against the cell's
                        // end.
                        val textPositionX =
                            when {
                                i.getRect(mCurrentOrigin).left > mChannelBoxWidth + mGlobalMargin ->
                                    i.getRect(mCurrentOrigin).left + mCellSidesPadding + mCellTextPadding
                                // Pin the text to the left edge of the visible area when it fits
                                i.getRect(mCurrentOrigin).right - (mChannelBoxWidth + mGlobalMargin +
                                    mCellSidesPadding + mCellTextPadding) -
                                    mCellSidesPadding - mCellTextPadding > cellTextWidth ->
                                    mChannelBoxWidth + mGlobalMargin + mCellSidesPadding + mCellTextPadding
                                else ->
                                    i.getRect(mCurrentOrigin).right - mCellTextPadding -
                                        mCellSidesPadding - cellTextWidth
                            }

                        //[Canvas Saved]
                        val mSavedCount: Int = canvas.save()
                        // The layout draws from its own origin, so the canvas is moved to the
                        // cell's top-left text point.
                        canvas.translate(
                            textPositionX,
                            i.getRect(mCurrentOrigin).top
                        )
                        try {
                            myStaticLayout.draw(canvas)
                        } finally {
                            //[Canvas Restored] was saved and translated.
                            canvas.restoreToCount(mSavedCount)
                        }
                    }
                }
            }
            canvas?.restore()
        }
    }


    private fun getAndTransformRemoteLogo(logoName: String, logoUrl: String, top: Int) {
        // Loads the bitmap scaled to fit the inner logo box and hands it, with the view, row top
        // and cache key, to ChannelLogoTarget.
        Glide.with(context)
            .asBitmap()
            .fitCenter()
            .load(logoUrl)
            .into(
                ChannelLogoTarget(
                    this,
                    top,
                    logoName,
                    (mChannelBoxWidth - mChannelBoxPadding * 2).toInt(),
                    (mChannelBoxHeight - mChannelBoxPadding * 2).toInt()
                )
            )
    }

    private fun notifyDataSetChanged() {
        // Timestamps are in seconds, so they are scaled to milliseconds for Date.
        mDayShortName = dateFormat.format(Date(mDayOriginTimestamp * 1000))
        mDayTextLayout =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The layout is as wide as the logo column and centred, which places the weekday
                // over that column.
                StaticLayout.Builder.obtain(
                    mDayShortName,
                    0,
                    mDayShortName.length,
                    mDayTextPaint,
                    mChannelBoxWidth.toInt()
                )
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build()
            } else {
                // Fall back for older OS versions.
                StaticLayout(
                    mDayShortName,
                    mDayTextPaint,
                    mChannelBoxWidth.toInt(),
                    Layout.Alignment.ALIGN_CENTER,
                    0.0f,
                    0.0f,
                    false
                )
            }

        // calculate the positions of each show
        calculateCellsPositions(mDataList)

        // Example: −86400 × 0.3 + 1080 − 132 − 80 − 20 = −25072 px, keeping the day's last label
        // in view.
        mScrollMinX =
            -86400 * mPixelPerSecond + this.width - mChannelBoxWidth - mTimelineTextElementBoundBox.width() - 20
        // Example: 10 rows × 132 + 52 = 1372 px of content in a 1000 px view gives −372.
        mScrollMinY =
            if (mRowHeight * mDataList.size + mTimelineHeight - this.height > 0) {
                -((mRowHeight * mDataList.size + mTimelineHeight) - this.height)
            } else {
                0.0f
            }

        // postInvalidate can be called off the UI thread, unlike invalidate.
        this.postInvalidate()
    }

    /** Scrolls to "now" when it lies within the displayed day, animated if [smoothScroll] is set. */
    fun scrollToNow(smoothScroll: Boolean) {
        // Posting delays the work until after pending layout, when width and mPixelPerSecond have
        // been set.
        post {
            val now = System.currentTimeMillis() / 1000
            // Pixel shift that brings now to the view's centre, offset by the logo column;
            // positive moves content right.
            val nowMargin =
                -((now - mDayOriginTimestamp) * mPixelPerSecond + mCurrentOrigin.x) + this.width / 2 - mChannelBoxWidth
            val nowInDisplayedDay = this.mDayOriginTimestamp <= now && ((this.mDayOriginTimestamp + 86400) >= now)
            // Skips the scroll when now is already within a quarter width of the centre, or while
            // another smooth scroll is running.
            val nowNearCentre = Math.abs(nowMargin) < (this.width / 4)
            if (nowInDisplayedDay && !nowNearCentre && !isSmoothScrolling) {
                mScroller.forceFinished(true)
                mSmoothScroller.forceFinished(true)
                if (smoothScroll) {
                    isSmoothScrolling = true
                    mSmoothScroller.startScroll(
                        mCurrentOrigin.x.toInt(),
                        0,
                        nowMargin.toInt(),
                        0,
                        mSmoothScrollDuration
                    )
                } else {
                    // The instant jump is not clamped to the scroll bounds.
                    mCurrentOrigin.x += nowMargin
                }
                this.postInvalidate()
            }
        }
    }

    // LEFT and RIGHT are both handled as horizontal; only VERTICAL is treated differently.
    enum class Direction {
        NONE,
        LEFT,
        RIGHT,
        VERTICAL
    }

    inner class MyGestureDetector : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent?): Boolean {
            // A touch stops any fling at once.
            mScroller.forceFinished(true)
            // start listening for scroll
            mScrollDirection = Direction.NONE
            // start listening for fling
            mFlingDirection = Direction.NONE
            // return true if data exists
            return mDataList.isNotEmpty()
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // return false if a smooth scroll is happening
            if (isSmoothScrolling) return false
            // The first scroll event of a drag only picks the axis and does not move; after that
            // the drag is locked to it.
            when (mScrollDirection) {
                Direction.VERTICAL -> {
                    // Moves while the result stays within [mScrollMinY, 0], otherwise snaps to
                    // whichever bound was crossed.
                    if (mCurrentOrigin.y - distanceY >= mScrollMinY &&
                        mCurrentOrigin.y - distanceY <= 0.0f
                    ) {
                        mCurrentOrigin.y -= distanceY
                    } else {
                        mCurrentOrigin.y = when {
                            mCurrentOrigin.y - distanceY > 0 ->
                                0.0f
                            else ->
                                mScrollMinY
                        }
                    }
                }
                Direction.NONE -> {
                    // A mostly horizontal first move, e.g. dx 12 and dy 4, locks to LEFT or RIGHT;
                    // a tie counts as vertical.
                    mScrollDirection = when (abs(distanceX) > abs(distanceY)) {
                        true -> if (distanceX > 0) Direction.LEFT else Direction.RIGHT
                        false -> Direction.VERTICAL
                    }
                }
                else -> if (mCurrentOrigin.x - distanceX >= mScrollMinX && mCurrentOrigin.x - distanceX <= 0.0f) {
                    mCurrentOrigin.x -= distanceX
                } else {
                    mCurrentOrigin.x = when {
                        mCurrentOrigin.x - distanceX > 0 ->
                            0.0f
                        else ->
                            mScrollMinX
                    }
                }
            }
            ViewCompat.postInvalidateOnAnimation(this@GridTimelineView)
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // return false if a smooth scroll is happening
            if (isSmoothScrolling) return false
            mScroller.forceFinished(true)
            // The fling follows the drag axis and gives zero velocity on the other axis.
            mFlingDirection = mScrollDirection
            when (mFlingDirection) {
                // Velocity is negated relative to the scroll distances, so adding it straight to
                // the origin moves content with the finger.
                Direction.VERTICAL -> mScroller.fling(
                    mCurrentOrigin.x.toInt(),
                    mCurrentOrigin.y.toInt(),
                    0,
                    velocityY.toInt(),
                    mScrollMinX.toInt(),
                    0,
                    mScrollMinY.toInt(),
                    0
                )
                else -> mScroller.fling(
                    mCurrentOrigin.x.toInt(),
                    mCurrentOrigin.y.toInt(),
                    velocityX.toInt(),
                    0,
                    mScrollMinX.toInt(),
                    0,
                    mScrollMinY.toInt(),
                    0
                )
            }
            ViewCompat.postInvalidateOnAnimation(this@GridTimelineView)
            return true
        }

        override fun onSingleTapConfirmed(event: MotionEvent?): Boolean {
            // Returns false, so the tap is unhandled, when no listener is set.
            if (mClickListener == null || event == null) return false
            // Ignore clicks on the timeline.
            return if (event.y < mTimelineHeight) {
                false
            } else {
                channelLoop@ for (channel in mDataList) {
                    // Rows are found from the channel's current top and bottom with mCurrentOrigin
                    // applied; the first match wins.
                    if (event.y > channel.getCurrentChannelTop(mCurrentOrigin)) {
                        if (event.y < channel.getCurrentChannelBottom(mCurrentOrigin)) {
                            // We have click on a channel block
                            if (event.x < mChannelBoxWidth) {
                                mClickListener?.invoke(channel, null)
                                break@channelLoop
                            }
                            for (show in channel.shows) {
                                if (show.getRect(mCurrentOrigin).contains(event.x, event.y)) {
                                    mClickListener?.invoke(channel, show)
                                    break@channelLoop
                                }
                            }
                        }
                    }
                }
                // A tap below the header counts as handled even when it hits no cell.
                true
            }
        }
    }

    // prepare helper functions
    internal fun toPX(value: Int): Float {
        // Scales dp to pixels by the display density without rounding.
        return (value * resources.displayMetrics.density)
    }

    private fun toPX(value: Float): Float {
        return (value * resources.displayMetrics.density)
    }

    private fun getDp(dp: Float): Int {
        val scale = this.resources.displayMetrics.density
        // Scales by density and truncates to an Int.
        return (dp * scale).toInt()
    }

    private fun getDp(dp: Int): Int {
        val scale = this.resources.displayMetrics.density
        return (dp * scale).toInt()
    }

    override fun onSaveInstanceState(): Parcelable {
        val savedState = super.onSaveInstanceState()
        val ss = GridSavedState(savedState) // Save View state using Parcelable technique
        // Stored in seconds so it maps correctly even when the width, and so mPixelPerSecond,
        // differs after restore.
        ss.originX = mCurrentOrigin.x / mPixelPerSecond
        ss.originY = mCurrentOrigin.y
        return ss
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Throws ClassCastException for a state that is not a GridSavedState.
        val ss = state as GridSavedState
        super.onRestoreInstanceState(ss.superState)
        // Only stored here; onSizeChanged applies it to mCurrentOrigin.
        mSavedX = ss.originX
        mSavedY = ss.originY
    }
}
