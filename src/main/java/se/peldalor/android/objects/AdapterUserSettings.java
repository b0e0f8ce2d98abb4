/*
 * Lists user settings as rows with a name and a check icon that follows mWantsExtraShifts. Tapping
 * a row flips that flag in the list passed to the constructor and redraws every row. The list is
 * held by reference, so the caller reads the toggled values from its own list.
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.peldalor.android.R;
import se.peldalor.android.v4_widgets.BaseTextView;

public class AdapterUserSettings extends RecyclerView.Adapter {

    private ArrayList<UserSetting> arrayUserSettings;

    class SettingViewHolder extends RecyclerView.ViewHolder {

        public BaseTextView settingText;
        public ImageView settingCheckImg;
        public LinearLayout root;

        public SettingViewHolder(View itemView) {
            super(itemView);
            settingText = (BaseTextView) itemView.findViewById(R.id.usersetting_row_text);
            settingCheckImg = (ImageView) itemView.findViewById(R.id.usersetting_row_check_img);
            root = (LinearLayout) itemView.findViewById(R.id.usersetting_row_root);
        }
    }

    public AdapterUserSettings(Context context, ArrayList<UserSetting> arrayPosts) {
        arrayUserSettings = new ArrayList<>();
        this.arrayUserSettings = arrayPosts;

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_user_settings, viewGroup, false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {


        ((SettingViewHolder) viewHolder).settingText.setText(arrayUserSettings.get(i).mName);
        ((SettingViewHolder) viewHolder).settingCheckImg.setImageResource(arrayUserSettings.get(i).mWantsExtraShifts ? R.drawable.icon_check_circle : R.drawable.icon_circle);

        ((SettingViewHolder) viewHolder).root.setOnClickListener(new View.OnClickListener() {
            // Uses the position captured when this row was bound; notifyDataSetChanged rebinds
            // every row, which attaches new listeners with current positions.
            @Override
            public void onClick(View v) {
                UserSetting pos = arrayUserSettings.get(i);
                // After the redraw, the row's icon switches between icon_check_circle and
                // icon_circle to match the new flag.
                if(pos.mWantsExtraShifts) pos.mWantsExtraShifts = false;
                else pos.mWantsExtraShifts = true;
                arrayUserSettings.set(i, pos);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayUserSettings.size();
    }


    @Override
    public int getItemViewType(int position) {

        // Each position gets its own view type, so holders are never shared between positions.
        return position;
    }
}
