/*
 * Inflates the custom progress bar layout with no parent and returns the ProgressBar found by id
 * progressBar1, which is null if the layout lacks that id.
 */
package se.peldalor.android.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import se.peldalor.android.R;

public class CustomProgressBar {

    public ProgressBar inflateProgressPar(Context context){

        View customView = LayoutInflater.from(context).inflate(R.layout.custome_progress_bar, null);
        return customView.findViewById(R.id.progressBar1);

    }

}
