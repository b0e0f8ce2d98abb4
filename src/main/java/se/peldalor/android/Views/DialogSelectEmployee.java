/*
 * Full-screen, title-less dialog for picking employees from a list, narrowing it with a name
 * search, and returning the picked ones to a ShiftAssignOrSend listener. The constructor stores
 * the full employee list and four flags. onCreate forwards them to AdapterSendAssignShift. Each
 * search text change calls filter, which rebuilds a grouped list with title rows from the
 * unfiltered employees field and pushes it to the adapter through filterList. Pressing the select
 * button reads the adapter's current selection, passes it to the listener and dismisses the
 * dialog.
 */
package se.peldalor.android.Views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.peldalor.android.R;
import se.peldalor.android.ShiftAssignOrSend;
import se.peldalor.android.objects.AdapterSendAssignShift;
import se.peldalor.android.objects.EmployeesName;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;

public class DialogSelectEmployee extends Dialog {
	private ArrayList<EmployeesName> employees = new ArrayList<>();
	private RecyclerView rvEmployees;
	private v4_ActionButton btnSelect;
	private Context context;
	private OnEmployeesSelectedListener onEmployeesSelectedListener;
	private AdapterSendAssignShift adapterSendAssignShift = null;
	private boolean sendRequestType;
    private boolean assignRequestType;
	private boolean affectedShift;
	private boolean fromEditShift;

	/**
	 * The listener must be a ShiftAssignOrSend, which is stored as an OnEmployeesSelectedListener.
	 */
	public DialogSelectEmployee(Context context, ArrayList<EmployeesName> employees, boolean sendRequestType, boolean assignRequestType, boolean affectedShift,
	                            boolean fromEditShift, ShiftAssignOrSend onEmployeesSelectedListener) {
		super(context);
		this.employees = employees;
		this.context = context;
		this.sendRequestType = sendRequestType;
        this.assignRequestType = assignRequestType;

		this.affectedShift = affectedShift;
		this.onEmployeesSelectedListener = onEmployeesSelectedListener;
		this.fromEditShift = fromEditShift;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_send_assign_shift);
		// Resizes the window when the soft keyboard opens, so the list shrinks rather than being
		// covered while typing in the search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		rvEmployees = (RecyclerView) findViewById(R.id.expandable_employees);
		btnSelect = (v4_ActionButton) findViewById(R.id.filter_button_selected);
		v4_Search search = (v4_Search) findViewById(R.id.edit_search_item);

		rvEmployees.setLayoutManager(new LinearLayoutManager(getContext()));
		rvEmployees.setItemAnimator(new DefaultItemAnimator());
		// The four flags are only passed through; what they change in each row is decided by the
		// adapter.
		adapterSendAssignShift = new AdapterSendAssignShift(context, employees, sendRequestType, assignRequestType, affectedShift, fromEditShift);
		rvEmployees.setAdapter(adapterSendAssignShift);
		adapterSendAssignShift.notifyDataSetChanged();

		btnSelect.setListener(new v4_ActionButton.ButtonClickListener() {
			@Override
			public void onClick() {
				// The selection is read from the adapter at click time, so it reflects whatever
				// filtered list is showing. The dialog then closes.
				onEmployeesSelectedListener.employeesSelected(adapterSendAssignShift.getArrayShift());
				dismiss();
			}
		});

		search.setListener(new v4_Search.SearchInputListener() {
			@Override
			public void textChanged(String str) {
				filter(str);
			}

			@Override
			public void searchClicked(String str) {}

			@Override
			public void clearClicked() {}
		});
	}

	/**
	 * Builds the list from the unfiltered employees field, skips title rows and matches names by
	 * case-insensitive substring, so an empty string matches everyone. For example, 5 employees
	 * with "an" matching 3 (two with mWes 1) give a header, a wish-extra-shift title plus 2, an
	 * other title plus 1, and the heading "3 (5) employees".
	 */
	private void filter(String str) {
		ArrayList<EmployeesName> tempList = new ArrayList<>();
		ArrayList<EmployeesName> listEmpRequestSets = new ArrayList<>();
		ArrayList<EmployeesName> listEmpRequestNotSets = new ArrayList<>();
		ArrayList<EmployeesName> newList = new ArrayList<>();
		int countNumEmployees = 0;
		int countNumCats = 0;

		// countNumEmployees counts every non-title employee, matched or not, and becomes the
		// number in parentheses.
		for (EmployeesName emp : employees) {
			if (!emp.isTitle){
				countNumEmployees += 1;
				if (emp.mName.toLowerCase().contains(str.toLowerCase())) {
					tempList.add(emp);
					if (emp.mWes == 1) {
						listEmpRequestSets.add(emp);
					} else {
						listEmpRequestNotSets.add(emp);
					}
				}
			}
		}
		// A group title is added only when the group has matches, so empty groups show no heading.
		// size() - 1 leaves that title out of the count.
		if (listEmpRequestSets.size() > 0) {
			EmployeesName employeesName = new EmployeesName();
			employeesName.mName = context.getResources().getString(R.string.employeelisttype_wishextrashift);
			employeesName.isTitle = true;
			listEmpRequestSets.add(0,employeesName);
			newList.addAll(listEmpRequestSets);
			countNumCats = listEmpRequestSets.size() - 1;
		}
		if (listEmpRequestNotSets.size() > 0) {
			EmployeesName employeesName = new EmployeesName();
			employeesName.mName = context.getResources().getString(R.string.employeelisttype_other);
			employeesName.isTitle = true;
			listEmpRequestNotSets.add(0,employeesName);
			newList.addAll(listEmpRequestNotSets);
			countNumCats += listEmpRequestNotSets.size()- 1;
		}


		// Header: matching employees (all employees)
		String nr = String.valueOf(countNumCats)+ " (" + String.valueOf(countNumEmployees) + ")";
		String strTitle = nr + " " + context.getResources().getString(R.string.employees).toLowerCase();

		EmployeesName employeesName = new EmployeesName();
		employeesName.mName = strTitle;
		employeesName.isTitle = true;

		// The summary heading always goes first, even with no matches, which then reads "0 (N)".
		newList.add(0, employeesName);

		adapterSendAssignShift.filterList(newList);
	}

	/**
	 * Receives the employees the adapter reports as selected when the select button is pressed.
	 */
	public interface OnEmployeesSelectedListener {
		void employeesSelected(ArrayList<EmployeesName> arrayShift);
	}
}
