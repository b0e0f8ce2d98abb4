/*
 * Feeds a list or spinner with DataObject entries, each holding either an AttestStates or a plain
 * text with its own enabled flag. getView reuses or inflates one row layout, sets the text and
 * shows a dot tinted from the state's colour only for state entries; getDropDownView draws the
 * same row. isEnabled reads the entry's flag, so the widget ignores taps on disabled text entries.
 */
package se.peldalor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import se.peldalor.android.R;
import se.peldalor.android.objects.AttestStates;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * Lists attest states, each with its colour dot and name, plus entries that are only a text (the
 * screens' extra actions, which have no attest state and no dot).
 */
public class AttestStatesArrayAdapter extends ArrayAdapter<AttestStatesArrayAdapter.DataObject> {

    /**
     * One entry: an attest state, or a plain text.
     */
    public static class DataObject {
        /**
         * Null marks a text entry; getView hides the dot for it.
         */
        private final AttestStates mAttestState;
        private final String mText;
        private final boolean mEnabled;

        /**
         * A state entry is always enabled, and its text is the state's mName copied when the entry
         * is made.
         */
        public DataObject(Context context, AttestStates attestState) {
            mAttestState = attestState;
            mText = attestState.mName;
            mEnabled = true;
        }

        /**
         * The enabled flag goes to the adapter's isEnabled, so false makes a row the user cannot
         * pick.
         */
        public DataObject(Context context, String text, boolean enabled) {
            mAttestState = null;
            mText = text;
            mEnabled = enabled;
        }

        /**
         * Null for a text entry.
         */
        public AttestStates getAttestState() {
            return mAttestState;
        }

        public String getText() {
            return mText;
        }

        public boolean isEnabled() {
            return mEnabled;
        }
    }

    public AttestStatesArrayAdapter(Context context, ArrayList<DataObject> objects) {
        // Resource 0 because getView inflates R.layout.attest_states_item itself; ArrayAdapter's
        // own row creation is never used.
        super(context, 0, objects);
    }

    @Override
    public boolean isEnabled(int position) {
        // A null entry counts as disabled, in the same way as an entry made with enabled false.
        DataObject dataObject = getItem(position);
        return dataObject != null && dataObject.isEnabled();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row can still carry the last entry's dot, so every branch below sets the
        // dot's visibility again.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.attest_states_item, parent, false);
        ImageView color = view.findViewById(R.id.atteststates_color);
        BaseTextView text = view.findViewById(R.id.atteststates_text);

        DataObject dataObject = getItem(position);
        // A null entry gets an empty row and no dot, not an exception.
        if (dataObject == null) {
            color.setVisibility(View.GONE);
            text.setText("");
            return view;
        }
        text.setText(dataObject.getText());
        // The state's mColor is a hex text that getView turns into a tint on the dot image.
        if (dataObject.getAttestState() != null) {
            // An empty or invalid hex value falls back to white.
            color.setColorFilter(Utility.getColorFromHexDefaultWhite(dataObject.getAttestState().mColor));
            color.setVisibility(View.VISIBLE);
        } else {
            color.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // The open spinner list shows the same rows as the closed spinner.
        return getView(position, convertView, parent);
    }
}
