/*
 * Renders each infomodel as a syncrow layout that shows its name and status text. The status is
 * coloured green when it is the check mark and red for any other value. getView inflates a new row
 * on every call and reads the item from the list given to the constructor.
 */
package com.evnotra.bpd.agusanqr;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class ListViewSyncAdapter extends ArrayAdapter<infomodel> {
    private Context context;
    private ArrayList<infomodel> infomodels;
    private int groupid;
    private int munid;

    public ListViewSyncAdapter(@NonNull Context context, ArrayList<infomodel> infomodels) {
        super(context, R.layout.syncrow, infomodels);
        this.context = context;
        this.infomodels= infomodels;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DatabaseHelper db = new DatabaseHelper(context);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // convertView is not reused, so each call inflates a new row.
        View view  = inflater.inflate(R.layout.syncrow,parent,false);
        TextView name = view.findViewById(R.id.txt_name);
        TextView status = view.findViewById(R.id.status);
        TextView type = view.findViewById(R.id.type);

        final infomodel model = infomodels.get(position);
        name.setText(model.getName());

        // The "Processing.." branch and the final else set the same red, so only the check mark
        // changes the colour.
        if("✓".equals(model.getStatus())) {
            status.setTextColor(Color.parseColor("#a4c639"));
        }else if("Processing..".equals(model.getStatus())){
            status.setTextColor(Color.parseColor("#cb2c41"));
        }else{
            status.setTextColor(Color.parseColor("#cb2c41"));
        }

        status.setText(model.getStatus());


        return view;
    }

}
