/*
 * Lets the user pick a start module from the shared module list and stores the choice in the
 * "SharePrefChangeModule" preferences. onCreate builds the screen, and setAdapter fills the list
 * and restores the earlier choice from those preferences. Tapping a row in MenuStartAdapter marks
 * it as selected. Modules with id 3 or 16 first open monthviewSelection, which stores a default
 * schema view in the "ViewChange" preferences before the row counts as chosen. The row clicks and
 * the dialog share the mSelectedPosition field with the continue button, which saves the module id
 * and then either finishes or opens the module.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Vector;

import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Module;
import se.peldalor.android.objects.MySchemaSpinnerItems;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

public class MenuStartActivity extends GarleLiaActivity
{
    /**
     * Holds the same Vector that Data.getInstance() holds, so the mChecked flags set here are
     * changed on that shared list.
     */
    private Vector<Module> mModules = null;
    private ListView                            mListMenuStart;
    /**
     * Index into mModules of the chosen row, or -1 while nothing is chosen; the continue button
     * refuses to proceed while it is negative.
     */
    private int mSelectedPosition;
    private MenuStartAdapter mMenuStartAdapter;
    private v4_ActionButton                     mContinueBtn;
    /**
     * Null when the activity was started without a "fromActivity" extra. In that case the toolbar
     * is hidden, a header is shown and continue opens the module. Otherwise the button reads as
     * save and continue just finishes.
     */
    private String                              mFromActivitValue;
    /**
     * Set to true whenever a row whose module id is 20 is bound; nothing in this class resets it.
     */
    boolean                     mIsMyTemplateVisible = false;

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.menu_start_activity);
        setChildContext(this);
        setToolbarTitle(getString(R.string.select_start_page_title));
        // Starts at -1 so that setAdapter can restore a stored choice, and so that continue shows
        // a toast when no stored choice is found.
        mSelectedPosition = -1;
        Intent intent = getIntent();
        mFromActivitValue = intent.getStringExtra("fromActivity");
        mListMenuStart = (ListView) findViewById(R.id.list_menu_start);
        if (mFromActivitValue == null)
        {
            hideToolbar();
            LinearLayout menuHeaderLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.menustart_header, null);
            // The header is added only when the activity was started without the extra, which is
            // why getView hides the top divider of row 0 only in the other case.
            mListMenuStart.addHeaderView(menuHeaderLayout);
        }
        mContinueBtn = (v4_ActionButton) findViewById(R.id.continue_btn);
        // On continue, commit writes the chosen module id synchronously, so the value is stored
        // before the activity finishes or moves to the module.
        mContinueBtn.setListener(() ->
        {
            if (mSelectedPosition >= 0)
            {
                SharedPreferences changeModule = getSharedPreferences("SharePrefChangeModule", 0);
                Editor editChange = changeModule.edit();
                editChange.putInt("SharePrefChangeModule", mModules.get(mSelectedPosition).mId);
                editChange.commit();
                Defines.mySchemaMonthWeekType = -1;
                Defines.schemaMonthWeekType = -1;
                if(mFromActivitValue!= null)
                {
                    finish();
                }
                else
                {
                    // Called when the activity was started without the extra, so that continue
                    // goes on to the chosen module instead of returning.
                    Utility.goToModule(this, mModules.get(mSelectedPosition), false);
                }
            }
            else
            {
                Toast.makeText(this, getString(R.string.menustart_selection_missing), Toast.LENGTH_SHORT)
                              .show();
            }
        });
        setAdapter();
    }

    /**
     * Fills the list and checks the module whose id was saved earlier. For example, with a saved
     * id of 16 and module ids [1, 16, 3], only index 1 is checked and mSelectedPosition becomes 1.
     */
    void setAdapter()
    {
        mModules = Data.getInstance().mModules;
        // A null or empty module list leaves the ListView without an adapter, but the save label
        // below is still applied.
        if (mModules != null)
        {
            if (mModules.size() > 0)
            {
                mMenuStartAdapter = new MenuStartAdapter(this, mModules);
                mListMenuStart.setAdapter(mMenuStartAdapter);
                SharedPreferences changeModulePref = getSharedPreferences("SharePrefChangeModule", 0);
                int moduleId = changeModulePref.getInt("SharePrefChangeModule", -1);

                // A stored id of 0 or the default -1 counts as no earlier choice, so all flags are
                // cleared and mSelectedPosition stays -1.
                if (moduleId > 0)
                {
                    for (int i = 0; i < mModules.size(); i++)
                    {
                        // Each flag is cleared before it is compared, so stale checks are removed.
                        // If two modules share the saved id, both stay checked and the later index
                        // wins mSelectedPosition.
                        mModules.get(i).mChecked = false;
                        if (moduleId == mModules.get(i).mId)
                        {
                            Module mod = mModules.get(i);
                            mod.mChecked = true;
                            mModules.set(i, mod);
                            mMenuStartAdapter.notifyDataSetChanged();
                            mSelectedPosition = i;
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < mModules.size(); i++)
                    {
                        mModules.get(i).mChecked = false;
                    }
                }
            }
        }
        if(mFromActivitValue != null)
        {
            mContinueBtn.setText(getResources().getString(R.string.generic_save));
        }
    }

    /**
     * Shows a dialog of schema view items, passing true to getSpinnerItems only for the
     * "MySchemaViewChange" key. Only a tap on an item marks the module as chosen. If the dialog
     * closes without a choice, this callback never runs and mSelectedPosition keeps its earlier
     * value.
     */
    private void monthviewSelection(final int position, final Vector<Module> modules, final String schemaViewChange, final String removeKey, Editor editor)
    {
        final ArrayList<MySchemaSpinnerItems> items;
        if (schemaViewChange.equals("MySchemaViewChange"))
        {
            items = Utility.getSpinnerItems(this, true);
        }
        else
        {
            items = Utility.getSpinnerItems(this, false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getChildContext());
        builder.setTitle(getResources().getString(R.string.select_default_schema_view));
        ArrayAdapter<MySchemaSpinnerItems> adapter = new ArrayAdapter<>(this, R.layout.spinner_information_month, R.id.txt_info, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Module mSelectValue = modules.get(position);
                mSelectValue.mChecked = true;
                modules.set(position, mSelectValue);
                mSelectedPosition = position;
                mMenuStartAdapter.notifyDataSetChanged();
                // Stores the picked item's mId under one key and removes the other, so that at
                // most one of the two view keys is left set by this path.
                editor.putInt(schemaViewChange, items.get(which).mId).apply();
                editor.remove(removeKey).apply();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Binds module rows to the same Vector passed in, so the flags changed by row clicks and by
     * setAdapter show up here after notifyDataSetChanged.
     */
    public class MenuStartAdapter extends BaseAdapter
    {
        Vector<Module> modules;
        Activity activity;
        private LayoutInflater inflater = null;

        public MenuStartAdapter(Activity context, Vector<Module> modules)
        {
            this.modules = modules;
            activity = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return modules.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself rather than the Module; callers must index modules
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            final Holder holder;

            // A row is inflated only when no recycled view is given; recycled views reuse the
            // Holder stored in their tag.
            if (convertView == null)
            {
                view = inflater.inflate(R.layout.menu_start_adapter, null);
                holder = new Holder();
                holder.mText = (BaseTextView) view.findViewById(R.id.menu_start_row_text);
                holder.mIconImg = (ImageView) view.findViewById(R.id.menu_start_row_icon);
                holder.mCheckImg = (ImageView) view.findViewById(R.id.menu_start_row_check);
                holder.mRoot = (LinearLayout) view.findViewById(R.id.menu_start_row_root);
                holder.mDividerTop = view.findViewById(R.id.menu_start_row_divider_top);
                view.setTag(holder);

            }
            else
            {
                holder = (Holder) view.getTag();
            }
            try
            {
                // With no header above it, the first row hides its top divider so that the list
                // starts without a line.
                holder.mDividerTop.setVisibility(mFromActivitValue != null && position == 0 ? View.GONE : View.VISIBLE);
                holder.mText.setText(modules.get(position).mModuleName);
                holder.mIconImg.setImageDrawable(Utility.getModuleDrawable(activity, modules.get(position).mId));
                holder.mCheckImg.setColorFilter(ContextCompat.getColor(MenuStartActivity.this, R.color.v4_text));
                if (modules.get(position).mChecked)
                {
                    holder.mCheckImg.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.mCheckImg.setVisibility(View.INVISIBLE);
                }
                if (modules.get(position).mId == 20)
                {
                    mIsMyTemplateVisible = true;
                }
                // The listener is attached again on every bind, so a recycled view acts on its
                // current position and not on the one it first showed.
                holder.mRoot.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        SharedPreferences shr = getSharedPreferences("ViewChange", 0);
                        Editor edit = shr.edit();

                        // Every flag is cleared before branching; for modules 3 and 16 the new
                        // check appears only after a dialog item is picked.
                        for (int i = 0; i < modules.size(); i++)
                        {
                            modules.get(i).mChecked = false;
                        }

                        Module mSelectValue = modules.get(position);
                        int moduleId = mSelectValue.mId;

                        // Modules 3 and 16 ask for a default schema view before being selected
                        if (moduleId == 3)
                        {
                            // For module 3, the true item list is used, the pick is stored under
                            // "MySchemaViewChange" and "SchemaViewChange" is removed; module 16
                            // below does the reverse.
                            monthviewSelection(position, modules, "MySchemaViewChange", "SchemaViewChange", edit);
                        }
                        else if (moduleId == 16)
                        {
                            monthviewSelection(position, modules, "SchemaViewChange", "MySchemaViewChange", edit);
                        }
                        else
                        {
                            // Any other module clears the whole "ViewChange" file, so no stored
                            // schema view key remains, and it is marked as chosen at once.
                            shr.edit().clear().apply();
                            mSelectValue.mChecked = true;
                            modules.set(position, mSelectValue);
                            mSelectedPosition = position;
                            notifyDataSetChanged();
                        }
                    }
                });
            } catch (Exception e)
            {
                // A failure while binding is only printed, and the row is still returned in
                // whatever state it reached.
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Caches the row's child views in the view tag, so that findViewById runs only when a row
         * is first inflated.
         */
        public class Holder
        {
            BaseTextView mText;
            ImageView               mIconImg;
            ImageView               mCheckImg;
            LinearLayout mRoot;
            View mDividerTop;
        }
    }
}
