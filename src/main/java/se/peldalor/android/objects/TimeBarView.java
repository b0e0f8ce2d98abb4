/*
 * Draws one employee's day as a horizontal bar of coloured shift blocks grouped into container
 * outlines, and turns a tap on a container into a server request that opens a day dialog or an
 * availability list. setEmployeeDay stores the data and builds the shift and container rectangles.
 * onMeasure picks the pixels-per-hour from the screen width, onLayout rebuilds the rectangles with
 * that width, and onDraw paints them. The touch listener records the last touch point, and the
 * click listener hit-tests it against the container rectangles. Permissions are fetched once,
 * cached in static fields shared by every instance, and checked before any container request is
 * sent.
 */
package se.peldalor.android.objects;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Vector;

import se.garlelia.constants.BarConstants;
import se.peldalor.android.InterestRequestsActivity;
import se.peldalor.android.R;
import se.peldalor.android.SchemaTimeViewActivity;
import se.peldalor.android.SchemaTimeViewEmployee;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.Views.DialogAdminDay;
import se.peldalor.android.Views.DialogEmpDay;
import se.peldalor.android.adapters.RVAvailabilityTimesAdapter;
import se.peldalor.android.objects.EmployeeDayScheduleInfo.EmployeeContainer;
import se.peldalor.android.objects.EmployeeDayScheduleInfo.EmployeeDay;
import se.peldalor.android.objects.EmployeeDayScheduleInfo.EmployeeDayInfo;
import se.peldalor.android.objects.EmployeeDayScheduleInfo.EmployeeShift;
import se.peldalor.android.utils.DateUtil;

/**
 * Custom bar view: the shift and container geometry lives in pixel rectangles derived from
 * startHour, endHour and blockWidth. The nested AsyncTaskWithFreshToken subclasses do the network
 * work and report back through toasts or dialogs.
 */
public class TimeBarView extends View {
	/**
	 * Horizontal padding in pixels, converted from 5dp, used for text insets and for the width of
	 * the coloured left-edge strips.
	 */
	private static final int TEXT_PADDING = (int) Util.convertDpToPixel(5);
	private static final int MARGIN_TOP = (int) Util.convertDpToPixel(1);
	/**
	 * Fixed view height, 1.2 times the block height, passed to setMeasuredDimension; every
	 * rectangle spans it minus MARGIN_TOP at top and bottom.
	 */
	private static final int HEIGHT = (int) (BarConstants.BLOCK_HEIGHT * 1.2);
	/**
	 * Fraction of the view height used as text size in drawTimeAndInfo; a view 60 px high gets
	 * 19.2 px text.
	 */
	private static final float TEXT_SIZE = 0.32f;
	/**
	 * Vertical gap in pixels between the time line and the free-text line in drawTimeAndInfo.
	 */
	private static final float MARGIAN_BETWEEN_TEXT = Util.convertDpToPixel(3);
	/**
	 * Static, so once any instance has fetched staffing permissions, handleClick in every
	 * employee-mode bar skips the fetch and goes straight to containerClicked.
	 */
	public static StaffingPermissions mPermissions;
	/**
	 * Admin counterpart of mPermissions, filled by getAdminPermissions and checked by handleClick
	 * when isEmployee is false.
	 */
	private static AdminPermissions mAdminPermission;
	/**
	 * Holds the most recently shown admin day dialog, replaced each time a new one is opened.
	 */
	public static DialogAdminDay employeeTimingAdmin = null;
	/**
	 * Holds the most recently shown employee day dialog, replaced by each employee-side fetch that
	 * returns data.
	 */
	public static DialogEmpDay employeeTimingEmp = null;

	/**
	 * Sent as the last argument of the delete request built in deleteShift.
	 */
	boolean mIncludeLinkedShifts = false;

	/**
	 * Stores the coordinates of each touch event so the click listener can tell which container
	 * was hit. It returns the result of the view's own onTouchEvent, so normal click detection
	 * still runs and can fire onClick.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The coordinates are overwritten on every event, so by the time onClick runs they
			// hold the position of the finishing touch.
			viewX = event.getX();
			viewY = event.getY();
			return TimeBarView.super.onTouchEvent(event);
		}
	};
	/**
	 * Loops over rectangle.length, which has one entry per container, and tests the matching
	 * containerRectangle. Every container that contains the point gets handleClick, so overlapping
	 * containers each fire. Before setEmployeeDay, rectangle is the empty array from init, so taps
	 * do nothing.
	 */
	private View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < rectangle.length; i++) {
				// The float coordinates are truncated to ints for Rect.contains, so a tap at
				// x=149.9 tests as 149.
				if (containerRectangle[i].contains((int) viewX, (int) viewY)) {
					handleClick(i);
				}
			}
		}
	};
	/**
	 * First hour of the visible range; the x position of any time is measured from this hour.
	 */
	private int startHour;
	/**
	 * Hour after the last visible block; endHour - startHour is the number of blocks, and it must
	 * not be zero because initRect and initContainerRect divide by it.
	 */
	private int endHour;

	private String date;

	private EmployeeDay employeeDay;
	private EmployeeDayInfo employeeDayInfo;
	/**
	 * Drawn shift blocks, indexed [container][shift] in the same order as
	 * employeeDay.getEmployeeContainer() and each container's getEmployeeShifts().
	 */
	private Rect[][] rectangle;
	/**
	 * Outer bounds of each container; used both as the click hit areas and as the layout box for
	 * time text and icons.
	 */
	private Rect[] containerRectangle;
	private float viewX;
	private float viewY;
	private boolean isEmployee = false;
	private Paint paint;
	private TextPaint textPaint;
	/**
	 * Pixels per hour. It starts at the minimum and onMeasure may widen it; the rectangles must be
	 * rebuilt after any change, which onLayout does.
	 */
	private int blockWidth = BarConstants.MIN_BLOCK_WIDTH;
	private boolean isToHideAbsence;
	private boolean isToIncludeSecondery;
	private boolean adminEditAvailability;
	private boolean showSwapShift;
	private ArrayList<ScheduleDay> mScheduleDays;


	/**
	 * Constructor used for layout inflation; it wires both listeners before init. The mode flags
	 * stay false here, which selects the admin path in handleClick.
	 */
	public TimeBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this.touchListener);
		setOnClickListener(this.clicked);
		init();
	}

	/**
	 * Programmatic constructor: it delegates to the inflation constructor first, so listeners and
	 * paints exist, and then sets the mode flags. isEmployee decides which permission fetch and
	 * which request set is used on tap.
	 */
	public TimeBarView(Context context, boolean isToIncludeSecondery, boolean isEmployee, boolean adminEditAvailability, boolean showSwapShift) {
		this(context, (AttributeSet) null);
		this.isToIncludeSecondery = isToIncludeSecondery;
		this.isEmployee = isEmployee;
		this.adminEditAvailability = adminEditAvailability;
		this.showSwapShift = showSwapShift;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.BLACK);
		if (employeeDay != null) {
			EmployeeContainer[] eca = employeeDay.getEmployeeContainer();
			for (int i = 0; i < eca.length; i++) {
				boolean hasShiftRequest = false;
				boolean hasShiftRequestAnswer = false;
				boolean hasDescription = false;
				boolean hasWanted = false;
				boolean hasUnwanted = false;
				boolean hasAlarm = false;
				boolean hasAvailabilityComment = false;
				// True when the day shows availability instead of shifts: blocks are coloured from
				// the two availability resources rather than from each shift's colour code, and
				// time text is skipped.
				boolean hasDateCange = this.employeeDay.isEmpAvailability();
				for (int j = 0; j < eca[i].getEmployeeShifts().length; j++) {
					EmployeeShift es = employeeDay.getEmployeeContainer()[i].getEmployeeShifts()[j];
					if (!(this.isToHideAbsence && es.isAbsence())) {
						if (hasDateCange) {
							if (es.isEmpAvailabilityIsAvailable()) {
								paint.setColor(ContextCompat.getColor(getContext(), R.color.availability_available));
							} else {
								paint.setColor(ContextCompat.getColor(getContext(), R.color.availability_unavailable));
							}
						} else {
							paint.setColor(es.getColorCode());
						}
						// Break shifts are painted at alpha 100 of 255. The previous alpha is
						// restored right after the fill so later shapes using the same paint are
						// not faded.
						int oldPaint = paint.getAlpha();
						if (es.isBreak()) {
							paint.setAlpha(100);
						}
						canvas.drawRect(rectangle[i][j], paint);
						paint.setAlpha(oldPaint);
						// The label colour comes from the shift itself so it contrasts with that
						// shift's fill.
						textPaint.setColor(es.getForeGroundColorCode());
						drawInfo(canvas, es.getText(), rectangle[i][j]);

						// Each flag, once true, stays true for the rest of the container, so it
						// means at least one visible shift has the property. Hidden absences
						// contribute nothing.
						if (!hasShiftRequest && es.hasShiftRequest()) {
							hasShiftRequest = true;
						}
						if (!hasShiftRequestAnswer && es.hasShiftRequestAnswer()) {
							hasShiftRequestAnswer = true;
						}
						if (!hasDescription && es.hasDescription()) {
							hasDescription = true;
						}
						if (hasAlarm || es.isOnDuty()) {
							hasAlarm = true;
						}
						if (hasWanted || es.isWanted()) {
							hasWanted = true;
						}
						if (!hasUnwanted && es.isUnwanted()) {
							hasUnwanted = es.isUnwanted();
						}
						if (hasAvailabilityComment || es.hasAvailabilityComment()) {
							hasAvailabilityComment = true;
						}
					}
				}
				if (!hasDateCange) {
					// The foreground colour for the time and icons comes from the container's
					// first shift even when that shift was hidden. It falls back to black when the
					// container has no shifts.
					EmployeeShift es[] = eca[i].getEmployeeShifts();
					int foreGround = Color.BLACK;
					if (es != null && es.length > 0) {
						foreGround = es[0].getForeGroundColorCode();
					}
					drawTimeAndInfo(canvas, eca[i].getStartHour(), eca[i].getEndHour(), eca[i].getStartMin(), eca[i].getEndMin(), containerRectangle[i], eca[i].getTxt(), hasShiftRequest,
							hasShiftRequestAnswer, hasDescription, hasWanted, hasUnwanted, foreGround, employeeDay.hasSwapShiftInitiator(), employeeDay.hasSwapShiftReceiver(), hasAlarm);
				} else {
					// Availability mode draws only a black-tinted comment icon in the box's
					// top-left corner. It is a square sized half the box height minus 8: a 60 px
					// box gets 22×22 at (left+4, top+4).
					Rect box = containerRectangle[i];
					int shiftX = box.left + 4;
					int shiftHeight = box.height() / 2 - 8;
					int shiftWidth = box.height() / 2 - 8;
					int shiftY = box.top + 4;
					if (hasAvailabilityComment) {
						Bitmap envelope = BitmapFactory.decodeResource(getResources(), R.drawable.weektime_commenting);
						Bitmap newBitMap = Utility.tintBitmap(envelope, Color.BLACK);
						canvas.drawBitmap(newBitMap, null,
								new Rect(shiftX, shiftY, shiftWidth + shiftX, shiftHeight + shiftY),
								null);
					}
				}
			}
		}
	}

	/**
	 * Fills a gold strip two paddings wide along the rectangle's left edge, covering the full bar
	 * height.
	 */
	private void drawUnwanted(Canvas canvas, Rect rectangle) {
		paint.setColor(Color.rgb(255, 215, 0));
		canvas.drawRect(rectangle.left, MARGIN_TOP, rectangle.left + TEXT_PADDING * 2, HEIGHT - MARGIN_TOP, paint);
	}

	/**
	 * Fills a yellow strip at the rectangle's left edge whose width is the measured width of the
	 * day number plus two paddings. Only the strip is drawn.
	 */
	private void drawQC(Canvas canvas, int day, Rect rectangle) {
		float textHeight = textPaint.descent() - textPaint.ascent();
		float textOffset = (textHeight / 2) - textPaint.descent();
		RectF bounds = new RectF(rectangle.left, rectangle.top, rectangle.right, rectangle.bottom);
		String dayQC = day + "";
		paint.setColor(Color.YELLOW);
		Rect boundsTxt = new Rect();
		textPaint.getTextBounds(dayQC, 0, dayQC.length(), boundsTxt);
		int oldPaint = paint.getAlpha();
		paint.setAlpha(200);    //Need to be before draw the rect
		canvas.drawRect(rectangle.left, MARGIN_TOP, rectangle.left + TEXT_PADDING * 2 + boundsTxt.width(), HEIGHT - MARGIN_TOP, paint);
		paint.setAlpha(oldPaint);
	}

	/**
	 * Writes a shift label inside its block. The text is cut with an ellipsis to the block width
	 * minus one padding and vertically centred with offset = textHeight/2 - descent: with ascent
	 * -10 and descent 3 the height is 13, so the baseline is centerY + 3.5.
	 */
	private void drawInfo(Canvas canvas, String text, Rect rectangle) {
		float textHeight = textPaint.descent() - textPaint.ascent();
		float textOffset = (textHeight / 2) - textPaint.descent();
		RectF bounds = new RectF(rectangle.left, rectangle.top, rectangle.right, rectangle.bottom);
		String ellipsizedText =
				TextUtils
						.ellipsize(text, this.textPaint, (rectangle.right - rectangle.left) - TEXT_PADDING, TruncateAt.END)
						.toString();
		// The x is clamped to at least TEXT_PADDING, so a block starting at or left of the view
		// edge still shows its label from the padding.
		int xofBox = rectangle.left + TEXT_PADDING;
		if (xofBox <= TEXT_PADDING) {
			xofBox = TEXT_PADDING;
		}
		canvas.drawText(ellipsizedText, xofBox, bounds.centerY() + textOffset, textPaint);
	}

	/**
	 * Lays out a container left to right: a 28 px column holding the wanted and unwanted circles,
	 * a 28 px swap-shift column, an icon column with envelope or alarm above a note, and then one
	 * or two text lines. Each column only takes space when something is drawn in it.
	 */
	private void drawTimeAndInfo(Canvas canvas, int startHour, int endHour, int startMin, int endMin, Rect rectangle, String text, boolean hasShiftRequest, boolean hasShiftRequestAnswer,
								 boolean hasDescription, boolean hasWanted, boolean hasUnwanted, int forground, boolean hasSWInit, boolean hasSWRec, boolean isOnDuty) {
		// Example with rectangle.left 100: originalX 104. With wanted set, shiftX becomes 132 and
		// orginalSW 136; with a swap shift too, shiftX becomes 164, so textX is 164 and icons
		// start at 168.
		int shiftX = rectangle.left;
		int originalX = rectangle.left + 4;
		if (hasWanted || hasUnwanted) {
			shiftX = originalX + 28;
		}
		int orginalSW = shiftX + 4;
		// The same three conditions guard the swap circle drawn below, so the space reserved here
		// always matches what is drawn.
		if (LiveDevUtil.showSwapShifts(getContext()) && this.showSwapShift && (hasSWInit || hasSWRec)) {
			shiftX = orginalSW + 28;
		}
		int textX = shiftX;
		shiftX += 4;
		// Icons are squares half the box height minus 8. shiftYY puts the second icon 4 px below
		// the first, and shiftXX is the right edge of the icon column, which becomes the text
		// start when any icon in that column is drawn.
		int shiftHeight = rectangle.height() / 2 - 8;
		int shiftWidth = rectangle.height() / 2 - 8;
		int shiftY = rectangle.top + 4;
		int shiftYY = shiftY + shiftHeight + 4;
		int shiftXX = shiftX + shiftWidth;

		int shiftHeightAlarm = rectangle.height() / 2 - 8;
		int shiftWidthAlarm = rectangle.height() / 2 - 8;
		int shiftYAlarm = rectangle.top + 4;

		// Text starts after the icons when any are drawn
		if (hasShiftRequest || hasDescription || isOnDuty) {
			textX = shiftXX;
		}
		// Wanted is a filled yellow circle of radius 14 centred at a quarter of the box height,
		// then a 2 px black outline. Unwanted uses the same column at three quarters of the
		// height, so both can appear at once.
		if (hasWanted) {
			Paint forcolorPaint = new Paint();
			forcolorPaint.setStyle(Paint.Style.FILL);
			forcolorPaint.setColor(ContextCompat.getColor(getContext(), R.color.v4_status_yellow));
			canvas.drawCircle(originalX + ((float) 28 / 2), (float) rectangle.top + ((float) rectangle.height() / 4), (float) 28 / 2, forcolorPaint);
			forcolorPaint.setStyle(Paint.Style.STROKE);
			forcolorPaint.setColor(Color.BLACK);
			forcolorPaint.setStrokeWidth(2f);
			canvas.drawCircle(originalX + ((float) 28 / 2), (float) rectangle.top + ((float) rectangle.height() / 4), (float) 28 / 2, forcolorPaint);

		}
		if (hasUnwanted) {
			Paint forcolorPaint = new Paint();
			forcolorPaint.setStyle(Paint.Style.FILL);
			forcolorPaint.setColor(ContextCompat.getColor(getContext(), R.color.v4_status_orange));
			canvas.drawCircle(originalX + ((float) 28 / 2), (float) rectangle.top + ((float) rectangle.height() / 2) + ((float) rectangle.height() / 4), (float) 28 / 2, forcolorPaint);
			forcolorPaint.setStyle(Paint.Style.STROKE);
			forcolorPaint.setColor(Color.BLACK);
			forcolorPaint.setStrokeWidth(2f);
			canvas.drawCircle(originalX + ((float) 28 / 2), (float) rectangle.top + ((float) rectangle.height() / 2) + ((float) rectangle.height() / 4), (float) 28 / 2, forcolorPaint);

		}
		if (LiveDevUtil.showSwapShifts(getContext())
				&& this.showSwapShift && (hasSWInit || hasSWRec)) {
			Paint forcolorPaint = new Paint();
			forcolorPaint.setStyle(Paint.Style.FILL);
			forcolorPaint.setColor(ContextCompat.getColor(getContext(), R.color.v4_shift_swapshift));
			canvas.drawCircle(orginalSW + ((float) 28 / 2), (float) rectangle.top + ((float) rectangle.height() / 4), (float) 28 / 2, forcolorPaint);
			forcolorPaint.setStyle(Paint.Style.STROKE);
			forcolorPaint.setColor(Color.BLACK);
			forcolorPaint.setStrokeWidth(2f);
			canvas.drawCircle(orginalSW + ((float) 28 / 2), (float) rectangle.top + ((float) rectangle.height() / 4), (float) 28 / 2, forcolorPaint);

		}
		// The top icon slot holds the envelope only when the container is not on duty; being on
		// duty puts the alarm there instead. An answered request shows the open envelope. All
		// icons are tinted with the foreground colour.
		if (hasShiftRequest && !isOnDuty) {
			Bitmap envelope;
			if (hasShiftRequestAnswer) {
				envelope = BitmapFactory.decodeResource(getResources(), R.drawable.envelope_open);
			} else {
				envelope = BitmapFactory.decodeResource(getResources(), R.drawable.envelope);
			}
			Bitmap newBitMap = Utility.tintBitmap(envelope, forground);
			canvas.drawBitmap(newBitMap, null,
					new Rect(shiftX, shiftY, shiftWidth + shiftX, shiftHeight + shiftY),
					null);
		} else if (isOnDuty) {
			Bitmap alert = BitmapFactory.decodeResource(getResources(), R.drawable.clock_alarm_exclamation);
			Bitmap newBitMap = Utility.tintBitmap(alert, forground);
			canvas.drawBitmap(newBitMap, null,
					new Rect(shiftX, shiftYAlarm, shiftWidthAlarm + shiftX, shiftYAlarm + shiftHeightAlarm),
					null);
		}
		if (hasDescription) {
			Bitmap note = BitmapFactory.decodeResource(getResources(), R.drawable.sticky_note);
			Bitmap newBitMap = Utility.tintBitmap(note, forground);
			canvas.drawBitmap(newBitMap, null,
					new Rect(shiftX, shiftYY, shiftWidth + shiftX, shiftHeight + shiftYY),
					null);
		}
		// This resizes the shared textPaint, so drawInfo calls for the next containers in onDraw
		// use this size too.
		textPaint.setTextSize(getHeight() * TEXT_SIZE);
		float textHeight = getHeight();
		// textOffset centres a two-line block in the view. With height 60 and TEXT_PADDING 5 px:
		// size 19.2, remaining 60 - 43.4 = 16.6, offset 8.3. The time baseline is then 27.5, and
		// the text baseline is 38.4 + MARGIAN_BETWEEN_TEXT + 8.3.
		textHeight = textHeight - ((textPaint.getTextSize() * 2) + TEXT_PADDING);
		float textOffset = textHeight / 2;
		// Both strings are cut with an ellipsis to the container width minus two paddings before
		// drawing.
		String ellipsizedTime = TextUtils.ellipsize(getFormattedTime(startHour, startMin, endHour, endMin), this.textPaint,
				(rectangle.right - rectangle.left) - TEXT_PADDING * 2, TruncateAt.END).toString();
		textPaint.setColor(forground);
		String ellipsizedTxt = TextUtils.ellipsize(text, this.textPaint, (rectangle.right - rectangle.left) - TEXT_PADDING * 2, TruncateAt.END).toString();
		// With no free text only the time is written, on a baseline at half the view height plus
		// textOffset.
		if (TextUtils.isEmpty(ellipsizedTxt)) {
			canvas.drawText(ellipsizedTime, textX + TEXT_PADDING, ((float) getHeight() / 2) + textOffset, textPaint);
		} else {
			canvas.drawText(ellipsizedTime, textX + TEXT_PADDING, textPaint.getTextSize() + textOffset, textPaint);
			canvas.drawText(ellipsizedTxt, textX + TEXT_PADDING, (textPaint.getTextSize() * 2) + MARGIAN_BETWEEN_TEXT + textOffset, textPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (this.employeeDay == null) {
			return;
		}
		initRect();
		initContainerRect();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		blockWidth = BarConstants.MIN_BLOCK_WIDTH;
		int width = blockWidth * (endHour - startHour);
		int margin = (int) getResources().getDimension(R.dimen.employee_day_layout_padding);
		int nameWidth = (int) getResources().getDimension(R.dimen.employee_name_width);
		int addition = 3;

		int newWidth = (margin * addition) + nameWidth;

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int test = metrics.widthPixels - newWidth;
		if (width < test) {
			int denominator = endHour - startHour;

			// A zero-hour range keeps the minimum width here instead of dividing by zero.
			if (denominator != 0) {
				blockWidth = test / denominator;
				width = test;
			}
		}
		setMeasuredDimension(width, HEIGHT);
		invalidate();
	}

	/**
	 * Creates the paints and an empty rectangle array, so onDraw and click handling work before
	 * data arrives. The initial text size is 11sp converted to pixels.
	 */
	private void init() {
		paint = new Paint();
		rectangle = new Rect[0][0];
		textPaint = new TextPaint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Align.LEFT);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getContext().getResources().getDisplayMetrics()));
	}

	/**
	 * Must be called before the bar can draw or react to taps. It stores the day and the hour
	 * range and sizes the outer rectangle array to the container count. It then builds the
	 * rectangles with the current blockWidth, which onLayout later recomputes after measuring.
	 */
	public void setEmployeeDay(EmployeeDay employeeDay, int startHour, int endHour, EmployeeDayInfo edi, String date, boolean isToHideAbsence) {
		this.employeeDay = employeeDay;
		this.startHour = startHour;
		this.endHour = endHour;
		this.employeeDayInfo = edi;
		this.isToHideAbsence = isToHideAbsence;
		rectangle = new Rect[employeeDay.getEmployeeContainer().length][];
		this.date = date;
		initRect();
		initContainerRect();
	}

	/**
	 * Maps each shift to x pixels as (hour - startHour) * blockWidth + blockWidth/2 plus minutes
	 * scaled to the block. Example: startHour 6, blockWidth 60, shift 8:30–12:15 gives startX 150,
	 * left 150+30 = 180, right 240+150+15 = 405.
	 */
	private void initRect() {
		int many = endHour - startHour;
		int width = blockWidth * many;
		for (int i = 0; i < employeeDay.getEmployeeContainer().length; i++) {
			EmployeeShift[] ecrArray = employeeDay.getEmployeeContainer()[i].getEmployeeShifts();
			rectangle[i] = new Rect[ecrArray.length];
			for (int j = 0; j < ecrArray.length; j++) {
				rectangle[i][j] = new Rect();
				EmployeeShift ec = ecrArray[j];
				int start = ec.getStartHour();
				int end = ec.getEndHour();
				// Equals this.blockWidth, since width was computed as blockWidth times many; the
				// half-block offset below reads the field explicitly.
				int blockWidth = width / many;
				int startX = (start - startHour) * blockWidth + this.blockWidth / 2;
				int startMinute = (blockWidth * ec.getStartMin()) / 60;
				int endMinute = (blockWidth * ec.getEndMin()) / 60;
				// The end minute is added to the right edge only, while the start minute shifts
				// the left edge in the set call below, so both ends land on their exact times.
				int endX = ((end - start) * blockWidth) + startX + endMinute;
				rectangle[i][j].set(startX + startMinute, MARGIN_TOP, endX, HEIGHT - MARGIN_TOP);
			}
		}
	}

	/**
	 * Same time-to-pixel mapping as initRect, applied to each container's overall start and end.
	 * These rectangles serve as click targets and as text boxes, so they must be rebuilt whenever
	 * blockWidth changes.
	 */
	private void initContainerRect() {
		int many = endHour - startHour;
		int width = blockWidth * many;
		this.containerRectangle = new Rect[employeeDay.getEmployeeContainer().length];
		EmployeeContainer[] ecrArray = this.employeeDay.getEmployeeContainer();
		for (int i = 0; i < this.employeeDay.getEmployeeContainer().length; i++) {
			containerRectangle[i] = new Rect();
			EmployeeContainer ec = ecrArray[i];
			int start = ec.getStartHour();
			int end = ec.getEndHour();
			int blockWidth = width / many;
			int startX = (start - startHour) * blockWidth + this.blockWidth / 2;
			int startMinute = (blockWidth * ec.getStartMin()) / 60;
			int endMinute = (blockWidth * ec.getEndMin()) / 60;
			int endX = ((end - start) * blockWidth) + startX + endMinute;
			containerRectangle[i].set(startX + startMinute, MARGIN_TOP, endX, HEIGHT - MARGIN_TOP);
		}
	}

	/**
	 * Needs the role's permissions first: if none are cached, a fetch task is started, and its
	 * onPostExecute calls containerClicked with this index only when the modify permission is
	 * granted. Otherwise the container opens at once.
	 */
	void handleClick(int i) {
		if (!this.isEmployee) {
			if (mAdminPermission == null) {
				new getAdminPermissions(i).executeWithFreshToken(getContext());
			} else {
				containerClicked(i);
			}
		} else {
			if (mPermissions == null) {
				new GetStaffingPermissions(i).executeWithFreshToken(getContext());
			} else {
				containerClicked(i);
			}
		}
	}

	/**
	 * Chooses the request by role and day type. An admin gets the interest requests of the viewed
	 * employee, the available shifts, or that employee's shifts. An employee gets their own
	 * interest requests, the available shifts, their own schedule day or a colleague's shifts.
	 * Each result opens its own dialog.
	 */
	private void containerClicked(int index) {
		EmployeeContainer ecr = employeeDay.getEmployeeContainer()[index];
		if (!this.isEmployee) {
			//ADMIN
			if (employeeDay.isEmpAvailability()) {
				// From and to are both the bar's date, so only that day's interest requests are
				// listed.
				new GetInterestRequests(this.employeeDayInfo.getEmpID(), date, date).executeWithFreshToken(getContext());
			} else if (employeeDayInfo.isAvailableShift()) {
				new doGetAvailableShiftNewAdmin().executeWithFreshToken(getContext(), ecr);
			} else {
				new doGetOthersShiftsNewAdmin().executeWithFreshToken(getContext(), ecr);
			}
		} else {
			//EMPLOYEE
			if (employeeDay.isEmpAvailability()) {
				// An employee with no loaded employee record gets no request at all.
				if (Data.getInstance().mEmployee != null) {
					new GetInterestRequests(Data.getInstance().mEmployee.mEmployeeId, date, date).executeWithFreshToken(getContext());
				}
			} else {
				// Cleared before each employee-side fetch; the task's onPostExecute replaces it
				// with the server result.
				mScheduleDays = new ArrayList<>();
				if (employeeDayInfo.isAvailableShift()) {
					new doGetAvailableShiftNew().execute(ecr);
				} else {
					if (employeeDayInfo.isMyShiftFlag()) {
						new doGetScheduleDay().execute();
					} else {
						new doGetOthersShiftsNew().execute(ecr);
					}
				}
			}
		}
	}

	/**
	 * Asks the hosting activity to reload the schedule. The context is cast to the admin or
	 * employee activity type, so the view must live in the one matching isEmployee.
	 */
	private void reloadDay() {
		if (!this.isEmployee) {
			((SchemaTimeViewActivity) getContext()).reloadSchemaView(true);
		} else {
			((SchemaTimeViewEmployee) getContext()).reloadSchemaView(true);
		}
	}

	/**
	 * Employee fetch of available shifts for the bar's date and link. A progress dialog is shown
	 * on the UI thread, the request runs in the background, and a non-empty result opens a
	 * DialogEmpDay with the cached staffing permissions. An empty result shows nothing.
	 */
	private class doGetAvailableShiftNew extends AsyncTaskWithFreshToken<EmployeeContainer, Void, NetComResponse> {
		private CustomDialog mProgress;
		private EmployeeContainer employeeContainer;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(getContext(), getContext().getString(R.string.schema_fetchmyshifts), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(EmployeeContainer... params) {
			employeeContainer = params[0];
			// Without a loaded employee, a FAILURE response is returned without contacting the
			// server.
			if (Data.getInstance().mEmployee == null) {
				NetComResponse netComResponse = new NetComResponse();
				netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE;
				return netComResponse;
			}
			return new NetCom(getContext()).GetAvailableShiftsNew(getContext(), Data.getInstance().mEmployee.mEmployeeId,
					date, employeeDay.getLink(), isToIncludeSecondery);
		}

		@Override
		protected void onPostExecute(NetComResponse netComResponse) {
			mProgress.dismiss();
			// Failures are reported in order: a network failure gets a fixed message, otherwise
			// the server's text when it is non-empty, otherwise the fixed message.
			if (netComResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				mScheduleDays = (ArrayList<ScheduleDay>) netComResponse.mResponseObject;
				if (mScheduleDays != null && mScheduleDays.size() > 0) {
					employeeTimingEmp = new DialogEmpDay((SchemaTimeViewEmployee) getContext(),
							mScheduleDays, mPermissions, "", employeeDayInfo.getfName(),
							employeeDayInfo.getlName(), employeeDayInfo.getUserID(), date);
					employeeTimingEmp.show();

				}
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getContext(), R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(getContext(), netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Admin fetch of available shifts for the date and link, with no employee id. It opens a
	 * DialogAdminDay with the cached admin permissions.
	 */
	private class doGetAvailableShiftNewAdmin extends AsyncTaskWithFreshToken<EmployeeContainer, Void, NetComResponse> {
		private CustomDialog mProgress;
		private EmployeeContainer employeeContainer;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(getContext(), getContext().getString(R.string.schema_fetchmyshifts), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(EmployeeContainer... params) {
			employeeContainer = params[0];
			return new NetCom(getContext()).GetAvailableShiftsNewAdmin(getContext(), date,
					employeeDay.getLink(), isToIncludeSecondery);
		}

		@Override
		protected void onPostExecute(NetComResponse netComResponse) {
			mProgress.dismiss();
			if (netComResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				ArrayList<ScheduleDay> edaUpdated = (ArrayList<ScheduleDay>) netComResponse.mResponseObject;
				if (edaUpdated != null && edaUpdated.size() > 0) {
					employeeTimingAdmin = new DialogAdminDay((SchemaTimeViewActivity) getContext(),
							edaUpdated, mAdminPermission, "", employeeDayInfo.getfName(),
							employeeDayInfo.getlName(), employeeDayInfo.getUserID(), date);
					employeeTimingAdmin.show();

				}
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getContext(), R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				// A lapsed session opens the login selection screen instead of a toast.
				Utility.openLoginSelection((Activity) getContext());
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(getContext(), netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches the logged-in employee's own schedule for the bar's date and shows it in a
	 * DialogEmpDay. It reads mEmployee directly, which containerClicked reaches only on the
	 * employee path.
	 */
	private class doGetScheduleDay extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(getContext(), getContext().getString(R.string.schema_fetchmyshifts), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			return new NetCom(getContext()).getScheduleDay(getContext(), Data.getInstance().mEmployee.mEmployeeId, date, false);
		}

		@Override
		protected void onPostExecute(NetComResponse netComResponse) {
			mProgress.dismiss();
			if (netComResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				mScheduleDays = (ArrayList<ScheduleDay>) netComResponse.mResponseObject;
				if (mScheduleDays != null && mScheduleDays.size() > 0) {
					if (mScheduleDays != null && mScheduleDays.size() > 0) {
						employeeTimingEmp = new DialogEmpDay((SchemaTimeViewEmployee) getContext(),
								mScheduleDays, mPermissions, "", employeeDayInfo.getfName(),
								employeeDayInfo.getlName(), employeeDayInfo.getUserID(), date);
						employeeTimingEmp.show();

					}
				}
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getContext(), R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(getContext(), netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches another employee's shifts for the date, sending both the logged-in employee's id and
	 * the viewed employee's id.
	 */
	private class doGetOthersShiftsNew extends AsyncTaskWithFreshToken<EmployeeContainer, Void, NetComResponse> {
		private CustomDialog mProgress;
		private EmployeeContainer employeeContainer;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(getContext(), getContext().getString(R.string.schema_fetchmyshifts), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(EmployeeContainer... params) {
			employeeContainer = params[0];
			return new NetCom(getContext()).getOthersShiftsNew(getContext(), Data.getInstance().mEmployee.mEmployeeId, employeeDayInfo.getEmpID(),
					date, isToIncludeSecondery);
		}

		@Override
		protected void onPostExecute(NetComResponse netComResponse) {
			mProgress.dismiss();
			if (netComResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				mScheduleDays = (ArrayList<ScheduleDay>) netComResponse.mResponseObject;
				if (mScheduleDays != null && mScheduleDays.size() > 0) {
					employeeTimingEmp = new DialogEmpDay((SchemaTimeViewEmployee) getContext(),
							mScheduleDays, mPermissions, "", employeeDayInfo.getfName(),
							employeeDayInfo.getlName(), employeeDayInfo.getUserID(), date);
					employeeTimingEmp.show();

				}
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				// This task reports errors with the generic network and error strings instead of
				// the fetch-failed message used by the others.
				Toast.makeText(getContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(getContext(), netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Admin fetch of the viewed employee's shifts. It is the only task that reloads the schedule
	 * when its dialog closes, so edits made in the dialog show up in the bars.
	 */
	private class doGetOthersShiftsNewAdmin extends AsyncTaskWithFreshToken<EmployeeContainer, Void, NetComResponse> {
		private CustomDialog mProgress;
		private EmployeeContainer employeeContainer;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(getContext(), getContext().getString(R.string.schema_fetchmyshifts), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(EmployeeContainer... params) {
			employeeContainer = params[0];
			return new NetCom(getContext()).getOthersShiftsNewAdmin(getContext(), employeeDayInfo.getEmpID(),
					date, isToIncludeSecondery);
		}

		@Override
		protected void onPostExecute(NetComResponse netComResponse) {
			mProgress.dismiss();
			if (netComResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				ArrayList<ScheduleDay> edaUpdated = (ArrayList<ScheduleDay>) netComResponse.mResponseObject;
				if (edaUpdated != null && edaUpdated.size() > 0) {
					employeeTimingAdmin = new DialogAdminDay((SchemaTimeViewActivity) getContext(),
							edaUpdated, mAdminPermission, "", employeeDayInfo.getfName(),
							employeeDayInfo.getlName(), employeeDayInfo.getUserID(), date);
					employeeTimingAdmin.show();
					// The listener is attached right after show, on the same UI thread pass,
					// before any user dismissal can be handled.
					employeeTimingAdmin.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							reloadDay();
						}
					});
				}
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getContext(), R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection((Activity) getContext());
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(getContext(), netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Deletes the given shift for the bar's employee and reports the outcome with a toast; it does
	 * not redraw or reload the bar itself.
	 */
	private class deleteShift extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;
		private final EmployeeShift es;

		public deleteShift(EmployeeShift es) {
			this.es = es;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(getContext(), getContext().getString(R.string.generic_loading), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			return new NetCom(getContext()).deleteShift(es.getShiftID(), employeeDayInfo.getEmpID(), mIncludeLinkedShifts);
		}

		@Override
		protected void onPostExecute(NetComResponse netComResponse) {
			mProgress.dismiss();
			if (netComResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Toast.makeText(getContext(), R.string.delete_shift_success, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection((Activity) getContext());
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(getContext(), netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.delete_shift_failed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches staffing permissions without a progress dialog and stores them in the static cache.
	 * The tapped container opens only if the result allows modifying order shifts.
	 */
	private class GetStaffingPermissions extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private final int containerIndex;

		public GetStaffingPermissions(int container) {
			this.containerIndex = container;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			return new NetCom(getContext()).getStaffingPermissions();
		}

		@Override
		protected void onPostExecute(NetComResponse netComResponse) {
			if (netComResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				mPermissions = (StaffingPermissions) netComResponse.mResponseObject;
				if (mPermissions != null && mPermissions.mModifyOrderShift) {
					containerClicked(containerIndex);
				}
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(getContext(), netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Admin version of the permission fetch: it caches AdminPermissions and continues to the
	 * tapped container only when mModifyShift is set.
	 */
	private class getAdminPermissions extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private final int containerIndex;

		public getAdminPermissions(int container) {
			this.containerIndex = container;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			return new NetCom(getContext()).getStaffingPermissionsAdmin();
		}

		@Override
		protected void onPostExecute(NetComResponse netComResponse) {
			if (netComResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				mAdminPermission = (AdminPermissions) netComResponse.mResponseObject;
				if (mAdminPermission != null && mAdminPermission.mModifyShift) {
					containerClicked(containerIndex);
				}
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection((Activity) getContext());
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(getContext(), netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Loads interest requests for one employee over a date range and shows them as a list in a
	 * non-cancelable dialog. Tapping an entry closes the dialog and opens the request's detail
	 * screen.
	 */
	private class GetInterestRequests extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;
		private int mEmployeeId;
		private String mDateFrom;
		private String mDateTo;

		public GetInterestRequests(int employeeId, String dateFrom, String dateTo) {
			this.mEmployeeId = employeeId;
			this.mDateFrom = dateFrom;
			this.mDateTo = dateTo;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(getContext(), false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			// Identity fields come from the logged-in user, while mEmployeeId selects whose
			// requests are listed; the 0 is passed unchanged in the request.
			return new NetCom(getContext()).getInterestRequests(getContext(), Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId, mEmployeeId, 0, mDateFrom, mDateTo);
		}

		@Override
		protected void onPostExecute(NetComResponse netComResponse) {
			mProgress.dismiss();
			if (netComResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				if (netComResponse.mResponseObject != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setCancelable(false);

					LinearLayout lila = (LinearLayout) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_availability_times, null);
					RecyclerView recyclerView = (RecyclerView) lila.findViewById(R.id.rv_availability);
					recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
					// Editing in the list is allowed only when adminEditAvailability is set and
					// the listed employee is not the logged-in employee.
					boolean myOwnEmployee = Data.getInstance().mEmployee != null && Data.getInstance().mEmployee.mEmployeeId == mEmployeeId;
					RVAvailabilityTimesAdapter adapter = new RVAvailabilityTimesAdapter((Activity) getContext(), (Vector) netComResponse.mResponseObject,
							isEmployee, !myOwnEmployee && adminEditAvailability);
					recyclerView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					builder.setView(lila);
					// The empty listener leaves only the dialog's built-in dismissal on OK.
					builder.setPositiveButton(getContext().getString(R.string.generic_ok), (di, i) -> {
					});
					final AlertDialog dialog = builder.create();
					dialog.show();
					// Selecting an entry opens InterestRequestsActivity with the request id, the
					// admin flag and the employee id. Request code 1010 lets the hosting activity
					// recognise the result.
					adapter.setListener(avail -> {
						dialog.dismiss();
						Intent intent = new Intent((Activity) getContext(), InterestRequestsActivity.class);
						intent.putExtra("InterestRequestId", avail.mId);
						intent.putExtra("IsAdmin", !isEmployee);
						intent.putExtra("EmployeeId", mEmployeeId);
						((Activity) getContext()).startActivityForResult(intent, 1010);
					});
				}
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection((Activity) getContext());
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(getContext(), netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Hours past 24 belong to the next day and are wrapped once: 22:00–26:30 is formatted as 22
	 * and 2 o'clock. Exactly 24 is left as is. Each end is formatted by
	 * DateUtil.lTimeFromHoursMinutes and the two are joined with " - ".
	 */
	public String getFormattedTime(int startHour, int startMin, int endHour, int endMin) {
		if (startHour > 24) {
			startHour = startHour - 24;
		}
		if (endHour > 24) {
			endHour = endHour - 24;
		}
		return DateUtil.lTimeFromHoursMinutes(getContext(), startHour, startMin) + " - " +
				DateUtil.lTimeFromHoursMinutes(getContext(), endHour, endMin);
	}
}
