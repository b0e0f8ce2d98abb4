/*
 * Keeps a filter selection as a comma-separated string of integer ids and offers a full-screen
 * dialog to edit it. The static helpers read and rebuild that string and hold no state of their
 * own. While the dialog is open, its adapter tracks the checked items. The adapter hands the final
 * string back only when Done is pressed.
 */
package se.peldalor.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.List;

import se.peldalor.android.R;
import se.peldalor.android.Views.FilterCheckBoxListAdapter;
import se.peldalor.android.objects.AttestStates;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;

public class FilterSelectionUtil {

    /**
     * Receives the adapter's selected ids in the same comma-separated form the helpers use.
     */
    public interface FilterSelectionUtilInterface {
        void selectionDone(String idsSelected);
    }

    public static boolean isIdSelected(String idsSelected, int id) {
        if (!TextUtils.isEmpty(idsSelected)) {
            String[] ids = idsSelected.split(",");
            for (String idString : ids) {
                // Entries are parsed as integers, so "3,021" matches 21; a non-numeric entry makes
                // valueOf throw NumberFormatException to the caller.
                if (Integer.valueOf(idString) == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends without a duplicate check, so adding 3 to "3" gives "3,3".
     */
    public static String addSelectedId(String idsSelected, int id) {
        if (TextUtils.isEmpty(idsSelected)) {
            return String.valueOf(id);
        } else {
            return idsSelected + "," + id;
        }
    }

    /**
     * Removes every entry equal to the id's text, e.g. removing 1 from "1,21,1" gives "21"; empty
     * input gives "".
     */
    public static String removeSelectedId(String idsSelected, int id) {
        if (TextUtils.isEmpty(idsSelected)) {
            return "";
        }
        // compare whole ids so that e.g. removing 1 leaves 21 intact
        StringBuilder result = new StringBuilder();
        for (String idString : idsSelected.split(",")) {
            if (!idString.equals(String.valueOf(id))) {
                if (result.length() > 0) {
                    result.append(",");
                }
                result.append(idString);
            }
        }
        return result.toString();
    }

    /**
     * Counts entries, e.g. "3,21,5" gives 3; split drops trailing empty strings, so "3," counts as
     * 1.
     */
    public static int idsCount(String idsSelected) {
        if (TextUtils.isEmpty(idsSelected)) {
            return 0;
        } else if (!idsSelected.contains(",")) {
            return 1;
        } else {
            return idsSelected.split(",").length;
        }
    }

    public static void showFilterSelection(Activity activity, List<AttestStates> list, String idsSelected, final FilterSelectionUtilInterface selectionListener) {

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_filter_selection);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, which keeps the list and
        // buttons reachable while typing a search.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ListView listView = dialog.findViewById(R.id.lv_dialog_filters);
        final FilterCheckBoxListAdapter adapter = new FilterCheckBoxListAdapter(activity, list, idsSelected);
        listView.setAdapter(adapter);

        // input
        v4_Search filterInput = dialog.findViewById(R.id.edit_search_item);
        filterInput.setListener(new v4_Search.SearchInputListener() {
            @Override
            public void searchClicked(String text) {
            }

            @Override
            public void clearClicked() {

            }

            @Override
            public void textChanged(String text) {
                // Each keystroke narrows the adapter's list; the checked state stays in the
                // adapter.
                adapter.setFilterText(text);
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        v4_ActionButton doneButton = dialog.findViewById(R.id.filter_button_selected);
        doneButton.setListener(new v4_ActionButton.ButtonClickListener() {
            @Override
            public void onClick() {
                // The result is delivered before dismissing; closing the dialog any other way
                // delivers nothing.
                selectionListener.selectionDone(adapter.getSelectedIdsList());
                dialog.dismiss();
            }
        });

        v4_ActionButton clearButton = dialog.findViewById(R.id.filter_button_clear);
        clearButton.setListener(new v4_ActionButton.ButtonClickListener() {
            @Override
            public void onClick() {
                // Clearing only updates the adapter; the caller learns of it only if Done is
                // pressed afterwards.
                adapter.deselectAll();
                adapter.notifyDataSetChanged();
            }
        });

        dialog.setTitle(activity.getString(R.string.title_activity_schema_filter));
        dialog.show();
    }
}
