/*
 * A custom compound button that inflates a fixed layout into itself and reads its starting icon,
 * type, selected and enabled state, text and padding flag from XML attributes. It then restyles
 * its children whenever one of those settings changes. Every state setter stores its value in a
 * field and calls updateView, which rebuilds icon visibility, side spacers, background and text
 * and icon tint from the current fields, so the order in which setters are called does not affect
 * the final look. Clicks on the inner root reach the single ButtonClickListener only while
 * mEnabled is true. init must finish before any setter runs, because the setters use the child
 * views it finds.
 */
package se.peldalor.android.v4_widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.core.content.ContextCompat;

import se.peldalor.android.R;

public class v4_ActionButton extends LinearLayout {

    /**
     * Kept so updateView can resolve color resources through ContextCompat.
     */
    private Context mContext;
    private ButtonClickListener mListener;
    private LinearLayout mRoot;
    private BaseTextView mText;
    private ImageView mIconRight;
    private ImageView mIconLeft;
    private Space mLeftPadding;
    private Space mRightPadding;
    /**
     * Only 1, 2 and 3 have their own branch in updateView; 0 and any other value get the primary
     * styling from the default branch.
     */
    private int mButtonType;
    /**
     * Only 1 and 2 show an icon; any other value hides both icons.
     */
    private int mButtonIcon;
    /**
     * Holds the button's own enabled flag, which the click lambda and updateView read.
     */
    private boolean mEnabled;
    private boolean mSelected;
    /**
     * Honoured by the primary, secondary and cancel types; the selection type shows both spacers
     * whatever this flag says.
     */
    private boolean mShowLeftRightPadding;

    public v4_ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public v4_ActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout as a child, so the returned view
        // is this widget and the lookups below search its own subtree.
        View root = mInflater.inflate(R.layout.button_action, this);

        mRoot = root.findViewById(R.id.button_action_root);
        mText = root.findViewById(R.id.button_action_text);
        mIconRight = root.findViewById(R.id.button_action_icon_right);
        mIconLeft = root.findViewById(R.id.button_action_icon_left);
        mLeftPadding = root.findViewById(R.id.button_action_left_padding);
        mRightPadding = root.findViewById(R.id.button_action_right_padding);

        // Must come after the view lookups, because the setters that setStyles calls go through
        // updateView, which uses every one of those views.
        setStyles(context, attrs);
        setClickListeners();
    }

    private void setStyles(Context context, AttributeSet attrs) {
        // The attribute array must be recycled after it is read, and the finally block below does
        // that even if a setter throws.
        TypedArray p = context.getTheme().obtainStyledAttributes(attrs, R.styleable.v4_ActionButton, 0, 0);

        // Default
        mSelected = false;
        // These defaults match the attribute fallbacks below, and the setters in the try block
        // overwrite all four.
        mEnabled = true;
        mButtonType = 0; // primary
        mButtonIcon = 0; // none


        // From attributes
        try {
            // Read before the setters because each of them calls updateView, which uses this flag.
            // The numbers are attribute positions within the v4_ActionButton styleable.
            mShowLeftRightPadding = p.getBoolean(3, false);
            // Each of these four setters redraws the button, so it is restyled four times here.
            // The result depends only on the final field values.
            setButtonIcon(p.getInt(0, 0));
            setButtonType(p.getInt(1, 0));
            setSelected(p.getBoolean(4, false));
            setEnabled(p.getBoolean(2, true));
            // getString returns null when the attribute is absent, and that null is passed
            // straight to the text view.
            setText(p.getString(5));
        } finally {
            p.recycle();
        }
    }

    private void setClickListeners() {
        // The listener is attached to the inner root, and both checks run at click time. Later
        // setEnabled or setListener calls therefore take effect without registering again, and a
        // disabled button ignores clicks.
        mRoot.setOnClickListener(view -> {
            if (mEnabled)
                if (mListener != null)
                    mListener.onClick();
        });
    }

    private void updateView() {
        // At most one side shows an icon. Every hidden icon also has its drawable cleared.
        switch (mButtonIcon) {
            case 1: // Append arrow right
                mIconRight.setImageResource(R.drawable.icon_button_arrow_right);
                mIconRight.setVisibility(VISIBLE);

                mIconLeft.setImageDrawable(null);
                mIconLeft.setVisibility(GONE);
                break;
            case 2: // Prepend 3-dots
                mIconRight.setImageDrawable(null);
                mIconRight.setVisibility(GONE);

                mIconLeft.setImageResource(R.drawable.icon_button_dots);
                mIconLeft.setVisibility(VISIBLE);
                break;
            default: // None
                mIconRight.setImageDrawable(null);
                mIconRight.setVisibility(GONE);

                mIconLeft.setImageDrawable(null);
                mIconLeft.setVisibility(GONE);
                break;
        }

        // Each branch sets the spacers, the background, the text color and the tint of both icons.
        // Hidden icons are tinted as well.
        switch (mButtonType) {
            case 1: // Secondary button
                mLeftPadding.setVisibility(mShowLeftRightPadding ? VISIBLE : GONE);
                mRightPadding.setVisibility(mShowLeftRightPadding ? VISIBLE : GONE);
                mRoot.setBackgroundResource(mEnabled ?
                        R.drawable.v4_bg_button_action_secondary_enabled :
                        R.drawable.v4_bg_button_action_disabled);

                mText.setTextColor(mEnabled ?
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_enabled) :
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_disabled));

                mIconRight.setColorFilter(mEnabled ?
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_enabled) :
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_disabled));

                mIconLeft.setColorFilter(mEnabled ?
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_enabled) :
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_disabled));
                break;
            case 2: // Selection button
                // Only the selection type ignores the padding flag and lets mSelected change the
                // colors. Enabled and unselected gives the unselected background and the
                // selection_unselected text and tint. Disabled gives the disabled background and
                // the disabled color, whatever mSelected holds.
                mLeftPadding.setVisibility(VISIBLE);
                mRightPadding.setVisibility(VISIBLE);
                mRoot.setBackgroundResource(mEnabled ?
                        (mSelected ? R.drawable.v4_bg_button_action_selected : R.drawable.v4_bg_button_action_unselected) :
                        R.drawable.v4_bg_button_action_disabled);

                mText.setTextColor(mEnabled ?
                        (mSelected ? ContextCompat.getColor(mContext, R.color.v4_text_button_action_selection_selected) : ContextCompat.getColor(mContext, R.color.v4_text_button_action_selection_unselected)) :
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_disabled));

                mIconRight.setColorFilter(mEnabled ?
                        (mSelected ? ContextCompat.getColor(mContext, R.color.v4_text_button_action_selection_selected) : ContextCompat.getColor(mContext, R.color.v4_text_button_action_selection_unselected)) :
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_disabled));

                mIconLeft.setColorFilter(mEnabled ?
                        (mSelected ? ContextCompat.getColor(mContext, R.color.v4_text_button_action_selection_selected) : ContextCompat.getColor(mContext, R.color.v4_text_button_action_selection_unselected)) :
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_disabled));
                break;
            case 3: // Cancel button
                mLeftPadding.setVisibility(mShowLeftRightPadding ? VISIBLE : GONE);
                mRightPadding.setVisibility(mShowLeftRightPadding ? VISIBLE : GONE);
                mRoot.setBackgroundResource(mEnabled ?
                        R.drawable.v4_bg_button_action_cancel_enabled :
                        R.drawable.v4_bg_button_action_disabled);

                mText.setTextColor(mEnabled ?
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_enabled) :
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_disabled));

                mIconRight.setColorFilter(mEnabled ?
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_enabled) :
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_disabled));

                mIconLeft.setColorFilter(mEnabled ?
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_enabled) :
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_disabled));
                break;
            // Reached for type 0 and for any value outside 1 to 3.
            default: // Primary button
                mLeftPadding.setVisibility(mShowLeftRightPadding ? VISIBLE : GONE);
                mRightPadding.setVisibility(mShowLeftRightPadding ? VISIBLE : GONE);
                mRoot.setBackgroundResource(mEnabled ?
                        R.drawable.v4_bg_button_action_primary_enabled :
                        R.drawable.v4_bg_button_action_disabled);

                mText.setTextColor(mEnabled ?
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_enabled) :
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_disabled));

                mIconRight.setColorFilter(mEnabled ?
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_enabled) :
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_disabled));

                mIconLeft.setColorFilter(mEnabled ?
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_enabled) :
                        ContextCompat.getColor(mContext, R.color.v4_text_button_action_disabled));
                break;
        }
    }

    public void setListener(ButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the field changes and the view redraws. The click lambda reads the same field, so
        // the change also controls whether clicks are forwarded.
        mEnabled = enabled;
        updateView();
    }

    @Override
    public void setSelected(boolean selected) {
        // Changes the appearance only while the button type is 2, because no other branch of
        // updateView reads mSelected.
        mSelected = selected;
        updateView();
    }

    @Override
    public boolean isSelected() {
        // Returns this widget's own flag, which setSelected keeps in step.
        return mSelected;
    }

    public void setButtonIcon(int buttonIcon) {
        // 0 : None
        // 1 : Append arrow right
        // 2 : Prepend 3-dots
        mButtonIcon = buttonIcon;
        updateView();
    }

    public void setButtonType(int buttonType) {
        // 0 : Primary
        // 1 : Secondary
        // 2 : Selection
        // 3 : Cancel
        mButtonType = buttonType;
        updateView();
    }

    public void setText(String buttonText) {
        // Does not call updateView, because the text color does not depend on the text.
        mText.setText(buttonText);
    }

    public interface ButtonClickListener {
        void onClick();
    }
}
