/*
 * Builds a composite input field by inflating a layout that holds three text views and showing one
 * of them, chosen from the singleline and staticAutoResize XML attributes, along with an error
 * label, an extra-hint label, a drop-down arrow and a strike-through line. The constructor reads
 * attributes into flags, filters, input type and alignment, then attaches focus, click, editor and
 * text-change listeners to the chosen view. Public setters store state in fields, and most then
 * call updateView, which recomputes enabled state, label visibility, colors, background and arrow
 * from those fields. Date setters record a TextType that later decides how getDate and
 * getDateStrInWSFormat parse the displayed text back.
 */
package se.peldalor.android.v4_widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.Date;

import se.peldalor.android.R;
import se.peldalor.android.utils.DateUtil;

public class v4_UserInput extends LinearLayout {
    /**
     * Called when the root is tapped while the field is in drop-down or options mode, in place of
     * focusing the text view.
     */
    public interface TextInputListener {
        void showOptions();
    }

    /**
     * Receives the full text after every change, from afterTextChanged, whether typed or set in
     * code.
     */
    public interface TextInputTextChangeListener {
        void textChanged(String newText);
    }

    /**
     * Set by the date setters and reset to TEXT by setText; getDate and getDateStrInWSFormat
     * switch on it to pick a parser.
     */
    private enum TextType {TEXT, DATE, DAYDATE, DATETIME}
    /**
     * setStyles compares the integer attribute with these ordinals (NONE 0, START 1, CENTER 2, END
     * 3), so reordering the constants changes which value maps to which alignment.
     */
    private enum TextAlignment {NONE, START, CENTER, END}

    private Context mContext;
    private TextInputListener mListener;
    /**
     * mSingleLine and mStaticAutoResize are only read from XML and decide which view getTextView
     * returns; mShowDropDown and mShowOptions turn root taps into listener calls and keep the text
     * view disabled.
     */
    private boolean mEnabled, mError, mExtraHint, mExtraHintOnly, mStaticAutoResize, mShowDropDown, mShowOptions, mSingleLine, mStrikeThrough;
    private RelativeLayout mRoot;
    private BaseTextView mStaticTextSinglelineAutoresize;
    private BaseEditText mTextSingleline;
    private BaseEditText mTextMultiline;
    private ImageView mDropDownIV;
    private TextView mErrorTV, mExtraHintTV;
    /**
     * Held here instead of being attached directly, because the internal listeners do their own
     * work first and then forward to these.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;
    private TextType mTextType;
    private TextAlignment mTextAlignment;
    private View mStrikeThroughView;
    private TextInputTextChangeListener mTextChangeListener;

    public v4_UserInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public v4_UserInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setListener(TextInputListener listener) {
        this.mListener = listener;
    }

    public void setTextInputTextChangeListener(TextInputTextChangeListener listener) {
        this.mTextChangeListener = listener;
    }

    /**
     * Focus is cleared before the view is disabled. The enabled state set here is recomputed by
     * updateView, so with mEnabled false the text view stays disabled even when showOptions is
     * false.
     */
    public void setShowOptions(boolean showOptions) {
        mShowOptions = showOptions;
        getTextView().clearFocus();
        if (showOptions) {
            getTextView().setEnabled(false);
            getTextView().setClickable(false);
            getTextView().setLongClickable(false);
        }
        else {
            getTextView().setEnabled(true);
            getTextView().setClickable(true);
            getTextView().setLongClickable(true);
        }
        updateView();
    }

    /**
     * Same sequence as setShowOptions; the arrow's visibility follows through updateView and
     * updateDropDown.
     */
    public void setShowDropDown(boolean showDropDown) {
        mShowDropDown = showDropDown;
        getTextView().clearFocus();
        if (showDropDown) {
            getTextView().setEnabled(false);
            getTextView().setClickable(false);
            getTextView().setLongClickable(false);

        }
        else {
            getTextView().setEnabled(true);
            getTextView().setClickable(true);
            getTextView().setLongClickable(true);
        }
        updateView();
    }

    /**
     * Order matters: setStyles must set mSingleLine and mStaticAutoResize before the three
     * listener setups, since each attaches to whichever view getTextView returns at that moment.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.text_input, this);
        mRoot = view.findViewById(R.id.text_input_root);
        mErrorTV = view.findViewById(R.id.text_input_error_tv);
        mExtraHintTV = view.findViewById(R.id.text_input_extra_hint_tv);
        mDropDownIV = view.findViewById(R.id.text_input_dropdown_iv);
        mStrikeThroughView = view.findViewById(R.id.text_input_strikethrough);

        mStaticTextSinglelineAutoresize = view.findViewById(R.id.text_static_singleline_autoresize);
        mTextSingleline = view.findViewById(R.id.text_input_singleline_et);
        mTextMultiline = view.findViewById(R.id.text_input_multiline_et);
        mDropDownIV.setColorFilter(ContextCompat.getColor(mContext, R.color.v4_icon));
        mTextType = TextType.TEXT;
        // Placeholder only; setStyles always overwrites it, mapping unknown attribute values to
        // NONE.
        mTextAlignment = TextAlignment.START;
        setStyles(context, attrs, view);
        setFocusListeners();
        setClickListeners();
        setTextChangeListener();
    }

    /**
     * Static auto-resize wins over single-line, and with both flags false the multi-line edit text
     * is used. No method changes these flags after setStyles, so this returns the same view for
     * the widget's lifetime.
     */
    private TextView getTextView() {
        if (mStaticAutoResize) {
            return mStaticTextSinglelineAutoresize;
        }
        else if (mSingleLine) {
            return mTextSingleline;
        }
        else {
            return mTextMultiline;
        }
    }

    private void setTextChangeListener() {
        getTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // workaround for setting visibility for extra hints.
                updateTextVisibility();
                // Re-evaluating visuals on each change is what makes the extra hint appear once
                // the text becomes non-empty and disappear when it is cleared; the external
                // listener runs last, after the visuals are updated.
                updateView();
                if (mTextChangeListener != null) {
                    mTextChangeListener.textChanged(s.toString());
                }
            }
        });
    }

    private void setClickListeners() {
        mRoot.setOnClickListener(v -> {
            // A disabled widget ignores taps entirely, including the options callback.
            if (!mEnabled) {
                return;
            }
            if (mShowDropDown || mShowOptions) {
                if (mListener != null) {
                    mListener.showOptions();
                }
            }
            else {
                // Focus and the implicit soft keyboard are requested only when the view is not
                // already focused, so a tap on a focused field does nothing more.
                if (!getTextView().hasFocus()) {
                    getTextView().requestFocus();
                    InputMethodManager imm= (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getTextView(), InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        // The external editor listener always runs first and its return value is ignored; only
        // this handler's own return decides whether the action is consumed.
        getTextView().setOnEditorActionListener((v, actionId, event) -> {
            if (mOnEditorActionListener != null) {
                mOnEditorActionListener.onEditorAction(v, actionId, event);
            }
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // For single-line fields Done hides the keyboard, drops focus and consumes the
                // action; multi-line fields and other actions return false so the default handling
                // continues.
                if (mSingleLine) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getTextView().getWindowToken(), 0);
                    getTextView().clearFocus();
                    return true;
                }
            }
            return false;
        });
    }

    private void setFocusListeners() {
        // updateView runs before forwarding, so the background has already switched between
        // selected and unselected when the external listener sees the change.
        getTextView().setOnFocusChangeListener((v, hasFocus) -> {
            updateView();
            if (mOnFocusChangeListener != null) {
                mOnFocusChangeListener.onFocusChange(v, hasFocus);
            }
        });
    }

    private void setStyles(Context context, AttributeSet attrs, View view) {
        // Default style attribute and resource are 0, so only the XML attributes and theme supply
        // values; the finally block recycles the array even if a read throws.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.v4_UserInput,0 ,0);
        try {
            mEnabled = ta.getBoolean(R.styleable.v4_UserInput_v4_editText_enabled, true);
            mExtraHint = ta.getBoolean(R.styleable.v4_UserInput_v4_editText_extraHint, false);
            mExtraHintOnly = ta.getBoolean(R.styleable.v4_UserInput_v4_editText_extraHintOnly, false);
            mError = ta.getBoolean(R.styleable.v4_UserInput_v4_editText_error, false);
            mShowDropDown = ta.getBoolean(R.styleable.v4_UserInput_v4_editText_showDropDown, false);
            mSingleLine = ta.getBoolean(R.styleable.v4_UserInput_v4_editText_singleline, false);
            mStaticAutoResize = ta.getBoolean(R.styleable.v4_UserInput_v4_editText_staticAutoResize, false);
            mShowOptions = ta.getBoolean(R.styleable.v4_UserInput_v4_editText_showOptions, false);
            int alignment = ta.getInt(R.styleable.v4_UserInput_v4_editText_textAlignment, TextAlignment.NONE.ordinal());
            // -1 and 0 act as "not set": inputType -1 matches no branch below and leaves the
            // view's own input type, and maxLength 0 or less adds no length filter.
            int inputType = ta.getInt(R.styleable.v4_UserInput_v4_editText_inputType, -1);
            int maxLength = ta.getInt(R.styleable.v4_UserInput_v4_editText_maxLength, 0);
            // Example: an attribute value of 2 maps to CENTER; 0 and any value outside 1 to 3 end
            // as NONE.
            if (alignment == TextAlignment.START.ordinal()) {
                mTextAlignment = TextAlignment.START;
            } else if (alignment == TextAlignment.CENTER.ordinal()) {
                mTextAlignment = TextAlignment.CENTER;
            } else if (alignment == TextAlignment.END.ordinal()) {
                mTextAlignment = TextAlignment.END;
            } else {
                mTextAlignment = TextAlignment.NONE;
            }
            // Only the chosen view is made visible here; the other two keep whatever visibility
            // the layout gives them.
            getTextView().setVisibility(VISIBLE);
            setStrikeThrough(ta.getBoolean(R.styleable.v4_UserInput_v4_editText_strikeThrough, false));
            // The length filter is added before any character filter below, and addFilter appends,
            // so both stay in force.
            if (maxLength > 0) {
                addFilter(new InputFilter.LengthFilter(maxLength));
            }


            if (inputType == 0) { // number
                getTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            else if (inputType == 1) { // decimalnumber
                getTextView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Rebuilds the inserted range from allowed characters only. For inserted "1a,5"
                // the loop keeps "1,5"; its length 3 differs from 4, so the filtered string
                // replaces the input, while returning null when every character passed keeps the
                // original input unchanged.
                addFilter(new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        StringBuilder stringBuilder = new StringBuilder();

                        char thisChar;
                        for (int i = start; i < end; i++) {
                            //Only append the character if it is numeric, or part of a decimal
                            thisChar = source.charAt(i);
                            if (Character.toString(thisChar).matches("[0-9.,]")) {
                                stringBuilder.append(thisChar);
                            }
                        }

                        if (stringBuilder.length() == end - start) {
                            return null;
                        }
                        else {
                            return stringBuilder.toString();
                        }
                    }
                });
            }
            else if (inputType == 2) { // allowNegative
                // Same filter as the decimal case with a literal hyphen at the end of the class,
                // so a minus sign can be typed anywhere; its position is not checked.
                getTextView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                addFilter(new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        StringBuilder stringBuilder = new StringBuilder();

                        char thisChar;
                        for (int i = start; i < end; i++) {
                            //Only append the character if it is numeric, or part of a decimal
                            thisChar = source.charAt(i);
                            if (Character.toString(thisChar).matches("[0-9.,-]")) {
                                stringBuilder.append(thisChar);
                            }
                        }

                        if (stringBuilder.length() == end - start) {
                            return null;
                        }
                        else {
                            return stringBuilder.toString();
                        }
                    }
                });
            }
            else if (inputType == 3) { // password
                getTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            else if (inputType == 4) { // datetime
                // Uses the signed decimal number keyboard, so the filter below decides which
                // characters are kept.
                getTextView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                addFilter(new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        StringBuilder stringBuilder = new StringBuilder();

                        char thisChar;
                        for (int i = start; i < end; i++) {
                            //Only append the character if it is numeric, or part of a decimal
                            thisChar = source.charAt(i);
                            // Inside this character class ",-:" is a range from comma to colon, so
                            // comma, hyphen, period, slash, the digits and colon all pass.
                            if (Character.toString(thisChar).matches("[0-9.,-:]")) {
                                stringBuilder.append(thisChar);
                            }
                        }

                        if (stringBuilder.length() == end - start) {
                            return null;
                        }
                        else {
                            return stringBuilder.toString();
                        }
                    }
                });
            }
            else if (inputType == 5) { // telephone
                getTextView().setInputType(InputType.TYPE_CLASS_PHONE);
            }
            else if (inputType == 6) { // email
                // This sets the text class with the email address variation.
                getTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            // In these modes taps go to the root's click listener, so the text view is made
            // non-interactive.
            if (mShowDropDown || mShowOptions) {
                getTextView().setEnabled(false);
                getTextView().setClickable(false);
                getTextView().setLongClickable(false);
                if (mShowDropDown) {
                    // show padding for dropdown arrow
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getTextView().getLayoutParams();
                    if (mTextAlignment != TextAlignment.START) {
                        // Margins are in pixels. With START alignment only the right side gets 70;
                        // otherwise both sides get 70, so centred text stays centred between equal
                        // margins.
                        lp.leftMargin = 70;
                    }
                    lp.rightMargin = 70;
                    getTextView().setLayoutParams(lp);
                }
            }
            // Runs after the mode flags are read, because NONE alignment depends on them.
            updateTextAlignment();
            // The text watcher is attached only after setStyles returns, so this initial text
            // triggers no afterTextChanged; the updateView call at the end covers hint and error
            // visibility instead.
            getTextView().setText(ta.getString(R.styleable.v4_UserInput_v4_editText_text));
            mErrorTV.setText(ta.getString(R.styleable.v4_UserInput_v4_editText_errorMessage));
            // With extraHintOnly the hint goes only to the extra-hint label, never inside the
            // field; with extraHint alone it goes to both.
            if (!mExtraHintOnly) {
                getTextView().setHint(ta.getString(R.styleable.v4_UserInput_v4_editText_hint));
            }
            if (mExtraHint || mExtraHintOnly) {
                mExtraHintTV.setText(ta.getString(R.styleable.v4_UserInput_v4_editText_hint));
            }
        }
        finally {
            ta.recycle();
        }
        updateView();
    }

    private void updateTextAlignment() {
        // NONE centres text for drop-down or options fields and starts it otherwise; START, CENTER
        // and END ignore the mode.
        if (mTextAlignment == TextAlignment.NONE) {
            if (mShowDropDown || mShowOptions) {
                getTextView().setGravity(Gravity.CENTER_HORIZONTAL);
            }
            else {
                getTextView().setGravity(Gravity.START);
            }
        }
        else if (mTextAlignment == TextAlignment.CENTER) {
            getTextView().setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else if (mTextAlignment == TextAlignment.END) {
            getTextView().setGravity(Gravity.END);
        }
        else {
            getTextView().setGravity(Gravity.START);
        }
    }

    /**
     * Appends instead of replacing, so earlier filters such as the length filter keep working; one
     * existing filter yields an array of two with the new one last.
     */
    private void addFilter(InputFilter newFilter) {
        InputFilter[] oldFilters = getTextView().getFilters();
        InputFilter[] newFilters;
        // A null array is handled by allocating a single slot, which the shared assignment below
        // fills.
        if (oldFilters == null) {
            newFilters = new InputFilter[1];
        }
        else {
            newFilters = Arrays.copyOf(oldFilters, oldFilters.length + 1);
        }
        newFilters[newFilters.length-1] = newFilter;
        getTextView().setFilters(newFilters);
    }

    /**
     * Recomputes all derived visuals from the fields in one place, so any setter that changes a
     * flag can call it to resynchronise.
     */
    private void updateView() {
        // Example: mEnabled true with mShowDropDown true gives false, overriding whatever
        // setShowDropDown set directly.
        getTextView().setEnabled(mEnabled && !(mShowDropDown || mShowOptions));
        updateTextVisibility();
        updateTextColors();
        updateBackgroundColor();
        updateDropDown();
    }

    private void updateBackgroundColor() {
        // Priority is disabled, then error, then focused, then unselected, so an error background
        // persists while focused.
        if (!mEnabled) {
            mRoot.setBackgroundResource(R.drawable.v4_bg_input_disabled);
        }
        else if (mError) {
            mRoot.setBackgroundResource(R.drawable.v4_bg_input_error);
        }
        else if (getTextView().hasFocus()) {
            mRoot.setBackgroundResource(R.drawable.v4_bg_input_selected);
        }
        else {
            mRoot.setBackgroundResource(R.drawable.v4_bg_input_unselected);
        }
    }

    private void updateTextColors() {
        // Field text color is fixed; only the extra-hint label switches to the error color.
        getTextView().setTextColor(ContextCompat.getColor(mContext, R.color.v4_text_input));
        if (mError) {
            mExtraHintTV.setTextColor(ContextCompat.getColor(mContext, R.color.v4_text_error));
        }
        else {
            mExtraHintTV.setTextColor(ContextCompat.getColor(mContext, R.color.v4_text_extra_hint));
        }
    }

    private void updateTextVisibility() {
        // A label with no text stays gone regardless of the flags.
        if (mExtraHintTV.getText().length() > 0) {
            // && binds before ||, so extraHintOnly shows the label even when the field is empty,
            // while extraHint alone needs at least one character.
            if (mExtraHint && getTextView().getText() != null && getTextView().getText().toString().length() > 0 || mExtraHintOnly) {
                mExtraHintTV.setVisibility(VISIBLE);
            }
            else {
                mExtraHintTV.setVisibility(GONE);
            }
        }
        else {
            mExtraHintTV.setVisibility(GONE);
        }

        // The error label shows only when both the flag is set and the message is non-empty.
        if (mError && mErrorTV.getText().toString().length() > 0) {
            mErrorTV.setVisibility(VISIBLE);
        }
        else {
            mErrorTV.setVisibility(GONE);
        }
    }

    private void updateDropDown() {
        mDropDownIV.setVisibility(mShowDropDown ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stored in mEnabled without calling super, so the LinearLayout's own enabled state is
        // unchanged; the click listener and background read mEnabled.
        this.mEnabled = enabled;
        updateView();
    }

    public void setError(boolean error) {
        mError = error;
        updateView();
    }

    public void setErrorMessage(String errorMessage) {
        // Does not call updateView, so a new message becomes visible at the next refresh; setting
        // the message before setError(true) shows it at once.
        mErrorTV.setText(errorMessage);
    }

    public void setHint(String hint) {
        // Mirrors the hint routing in setStyles, then refreshes so the extra-hint label's
        // visibility follows its new text.
        if (!mExtraHintOnly) {
            getTextView().setHint(hint);
        }
        if (mExtraHint || mExtraHintOnly) {
            mExtraHintTV.setText(hint);
        }
        updateView();
    }

    public void setText(String text) {
        // Resetting the type means that afterwards getDate returns null and getDateStrInWSFormat
        // returns an empty string; null text becomes an empty field.
        mTextType = TextType.TEXT;
        getTextView().setText(text != null ? text : "");
    }

    public void setSuffix(String suffix) {
        // Only the single-line edit text supports a suffix, and only when it is the active view;
        // otherwise the call does nothing.
        if (mTextSingleline != null && getTextView() == mTextSingleline) {
            mTextSingleline.setSuffix(suffix);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mOnEditorActionListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    public void clearInputFocus() {
        getTextView().clearFocus();
    }

    public String getTextTrimmed() {
        return getText().trim();
    }

    public String getText() {
        // A null text value is returned as an empty string, so getTextTrimmed and the time getters
        // never see null from here.
        return getTextView().getText() != null ? getTextView().getText().toString() : "";
    }

    public void setDate(Date date) {
        // Each date setter records its TextType so the matching parser is used when the text is
        // read back.
        mTextType = TextType.DATE;
        getTextView().setText(DateUtil.lDateFromDate(mContext, date));
    }

    public void setDateStr(String dateStr) {
        mTextType = TextType.DATE;
        getTextView().setText(DateUtil.lDateFromDateStr(mContext, dateStr));
    }

    public void setDayDate(Context context, Date date) {
        mTextType = TextType.DAYDATE;
        // Formats with the passed context, not the one stored at construction.
        getTextView().setText(DateUtil.lDayWithDateFromDate(context, date));
    }

    public void setDayDateStr(String dateStr) {
        mTextType = TextType.DAYDATE;
        getTextView().setText(DateUtil.lDayWithDateFromDateStr(mContext, dateStr));
    }

    public void setDateTime(Date date) {
        mTextType = TextType.DATETIME;
        getTextView().setText(DateUtil.lDateTimeFromDate(mContext, date));
    }

    public void setDateTimeStr(String dateStr) {
        // Parses the string to a Date and formats it through setDateTime, which also records the
        // DATETIME type.
        setDateTime(DateUtil.parseDateStringToDate(mContext, dateStr));
    }

    public void setTime(Date date) {
        // Time setters leave mTextType untouched, so the last date type, if any, still drives
        // getDate.
        getTextView().setText(DateUtil.lTimeFromDate(mContext, date));
    }

    public void setTime(String timeStr) {
        if (timeStr != null) {
            // After AM/PM removal and trimming, a space or a T marks a full date-time string to
            // format; anything else is split into hours and minutes.
            if (DateUtil.removeAMPM(timeStr).trim().contains(" ") || DateUtil.removeAMPM(timeStr).trim().contains("T")) {
                getTextView().setText(DateUtil.lTimeFromDateStr(mContext, timeStr));
            }
            else {
                setTime(DateUtil.getHoursFromTimeString(timeStr), DateUtil.getMinutesFromTimeString(timeStr));
            }
        }
        else {
            // A null string is passed on to the formatter, which decides what is shown.
            getTextView().setText(DateUtil.lTimeFromDateStr(mContext, null));
        }
    }

    public void setTime(int hours, int minutes) {
        getTextView().setText(DateUtil.lTimeFromHoursMinutes(mContext, hours, minutes));
    }

    public void setTimeFromTotalMinutes(int totalMinutes) {
        // Floor division keeps minutes non-negative: 135 gives 2 hours 15 minutes, and -30 gives
        // floor(-0.5) = -1 hours and -30 + 60 = 30 minutes.
        int hours = (int) Math.floor(totalMinutes / 60d);
        int minutes = totalMinutes - (hours * 60);
        setTime(hours, minutes);
    }

    public void setStrikeThrough(boolean strikeThrough) {
        mStrikeThrough = strikeThrough;
        mStrikeThroughView.setVisibility(strikeThrough ? VISIBLE : GONE);
    }

    public int getHours() {
        return DateUtil.getHoursFromTimeString(getTextTrimmed());
    }

    /**
     * Unlike getHours, parse failures propagate to the caller as an exception.
     */
    public int getHoursWithException() throws Exception {
        return DateUtil.getHoursFromTimeStringWithException(getTextTrimmed());
    }

    public int getMinutes() {
        return DateUtil.getMinutesFromTimeString(getTextTrimmed());
    }

    public int getTotalMinutes() {
        // Reads and parses the trimmed text twice, once per component; for "02:15" this gives 2 *
        // 60 + 15 = 135.
        return (getHours()*60) + getMinutes();
    }

    /**
     * Unlike getMinutes, parse failures propagate to the caller as an exception.
     */
    public int getMinutesWithException() throws Exception {
        return DateUtil.getMinutesFromTimeStringWithException(getTextTrimmed());
    }

    public String getDateStrInWSFormat() {
        // The stored type decides how the displayed, localised text is converted back; TEXT and
        // any other value yield an empty string.
        switch (mTextType) {
            case DATE:
                return DateUtil.dateFromDateStr(mContext, getTextTrimmed());
            case DAYDATE:
                return DateUtil.dateFromStrWithLocaleDayAndDate(mContext, getTextTrimmed());
            case DATETIME:
                // Date-time text is parsed to a Date first and then formatted again.
                return DateUtil.dateTimeFromDate(DateUtil.parseDateStringToDate(mContext, getTextTrimmed()));
            default:
                return "";
        }
    }

    public Date getDate() {
        switch (mTextType) {
            case DATE:
                return DateUtil.parseDateStringToDate(mContext, getTextTrimmed());
            case DAYDATE:
                // Day-with-date text is first turned into a plain date string, which is then
                // parsed.
                return DateUtil.parseDateStringToDate(mContext, DateUtil.dateFromStrWithLocaleDayAndDate(mContext, getTextTrimmed()));
            case DATETIME:
                return DateUtil.parseDateStringToDate(mContext, getTextTrimmed());
            default:
                // After setText, or when no date setter was used, there is no date to return.
                return null;
        }
    }
}
