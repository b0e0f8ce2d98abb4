/*
 * A search field widget that inflates an edit text, a search icon and a clear icon into itself. It
 * reports typing, the keyboard's search action and clear taps to one SearchInputListener. Focus
 * changes, text changes that run while a listener is set, the clear tap and the initial styling
 * call updateView, which shows the clear icon only when there is text and switches the background
 * and icon tint between the focused and unfocused looks. The listener receives trimmed text, while
 * getText returns the text untrimmed. setEnabled sets the background itself instead of going
 * through updateView.
 */
package se.peldalor.android.v4_widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import se.peldalor.android.R;

public class v4_Search extends LinearLayout {

    private Context mContext;
    private SearchInputListener mListener;
    private LinearLayout mRoot;
    private BaseEditText mTextET;
    private ImageView mSearchIconImg;
    private ImageView mCancelIconImg;

    private boolean mEnabled;

    public v4_Search(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public v4_Search(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setListener(SearchInputListener listener){
        mListener = listener;
    }

    public String getText() {
        // A null Editable becomes an empty string, so callers and the emptiness check in
        // updateView never receive null.
        return mTextET.getText() == null ? "" : mTextET.getText().toString();
    }

    public void setText(String text) {
        mTextET.setText(text);
    }

    public void setHint(String hint) {
        mTextET.setHint(hint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTextET.setEnabled(enabled);
        if(enabled){
            // When enabled, the background follows focus in the same way as updateBackgroundColor.
            // When disabled, the disabled-input drawable is used whatever the focus.
            mRoot.setBackgroundResource(mTextET.hasFocus() ? R.drawable.v4_bg_search_selected : R.drawable.v4_bg_search_unselected);
        } else {
            mRoot.setBackgroundResource(R.drawable.v4_bg_input_disabled);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        mEnabled = true;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = mInflater.inflate(R.layout.search_input, this);

        mRoot = root.findViewById(R.id.search_input_root);
        mTextET = root.findViewById(R.id.search_input_et);
        mSearchIconImg = root.findViewById(R.id.search_input_icon_img);
        mCancelIconImg = root.findViewById(R.id.search_input_cancel_img);

        // Static view elements
        mTextET.setHintTextColor(ContextCompat.getColor(context,R.color.v4_text_hint));

        mSearchIconImg.setColorFilter(ContextCompat.getColor(mContext,R.color.v4_search_icon_unselected));
        mCancelIconImg.setColorFilter(ContextCompat.getColor(mContext,R.color.v4_search_icon_unselected));

        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the field's width
        // stays the same when the icon appears.
        mCancelIconImg.setVisibility(View.INVISIBLE);

        // setStyles runs before the watcher and focus listener are attached, so text set from
        // attributes fires neither of them. setStyles therefore calls updateView itself.
        setStyles(context, attrs);
        setFocusListeners();
        setClickListeners();
        setTextChangeListener();
    }

    private void setTextChangeListener() {
        mTextET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(mListener == null) return;
                // The listener gets trimmed text; for example, "  foo " arrives as "foo".
                mListener.textChanged(mTextET.getText().toString().trim());
                updateView();
            }
        });
    }

    private void setClickListeners() {
        mRoot.setOnClickListener(view -> {
            // A tap anywhere on the root focuses the field and asks for the soft keyboard, but
            // only when the field is not already focused.
            if (!mTextET.hasFocus()) {
                mTextET.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mTextET, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        mCancelIconImg.setOnClickListener(view -> {
            // When a listener is set, clearing the text fires the watcher first. The listener
            // therefore receives textChanged with an empty string before clearClicked.
            mTextET.setText("");
            mTextET.requestFocus();
            updateView();

            if(mListener != null) mListener.clearClicked();
        });
        mTextET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled. Returning false for any other
                // action leaves it to the default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mTextET.getWindowToken(), 0);
                    // Clearing focus fires the focus listener, which runs updateView and brings
                    // back the unfocused background and icon tint.
                    mTextET.clearFocus();
                    if (mListener != null)
                        mListener.searchClicked(mTextET.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    private void setFocusListeners() {
        mTextET.setOnFocusChangeListener((view, b) -> updateView());
    }

    private void setStyles(Context context, AttributeSet attrs) {
        TypedArray p = context.getTheme().obtainStyledAttributes(attrs, R.styleable.v4_SearchInput, 0, 0);

        // From attributes
        try {
            // The text is set before the hint; 1 and 0 are attribute positions within the
            // v4_SearchInput styleable. getString returns null when an attribute is absent.
            mTextET.setText(p.getString(1));
            mTextET.setHint(p.getString(0));
        } finally {
            p.recycle();
        }
        updateView();
    }

    private void updateView() {
        // The clear icon is visible only while the untrimmed text is non-empty, so text that is
        // only spaces still shows it.
        if(TextUtils.isEmpty(getText())) mCancelIconImg.setVisibility(View.INVISIBLE);
        else mCancelIconImg.setVisibility(View.VISIBLE);

        updateTextColors();
        updateBackgroundColor();
        updateIconColors();
    }

    private void updateBackgroundColor() {
        mRoot.setBackgroundResource(mTextET.hasFocus() ?
                R.drawable.v4_bg_search_selected : R.drawable.v4_bg_search_unselected);
    }

    private void updateTextColors() {
        // The text color is the same in every state; only the background and icons react to focus.
        mTextET.setTextColor(ContextCompat.getColor(mContext,R.color.v4_text_input));
    }

    private void updateIconColors() {
        mSearchIconImg.setColorFilter(mTextET.hasFocus() ?
                ContextCompat.getColor(mContext,R.color.v4_search_icon_selected) : ContextCompat.getColor(mContext,R.color.v4_search_icon_unselected));
        mCancelIconImg.setColorFilter(mTextET.hasFocus() ?
                ContextCompat.getColor(mContext,R.color.v4_search_icon_selected) : ContextCompat.getColor(mContext,R.color.v4_search_icon_unselected));
    }

    public interface SearchInputListener {
        void searchClicked(String text);
        void clearClicked();
        void textChanged(String text);
    }
}
