/*
 * Shows a list of specifications. Each row gives one or two pattern type and name pairs and a
 * quantity. A row is inflated once and then rewritten through an AQuery wrapper on every getView
 * call.
 */
package com.pelritec.ypk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXSpecification;

import java.util.ArrayList;
import java.util.List;

public class PatternAdapter extends BaseAdapter{

    private List<CXSpecification> dataSet;
    public PatternAdapter(List<CXSpecification> dataSet){
        // A null list becomes an empty one, so getCount and getItem need no null checks.
        this.dataSet = dataSet == null ? new ArrayList<CXSpecification>() : dataSet;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public CXSpecification getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern,parent,false);
        }

        // AQuery wraps the row view, and each id call selects the child that the following text
        // call writes into.
        AQuery aq = new AQuery(convertView);
        aq.id(R.id.tv_pattern_label_1).text(getItem(position).getPattern_1().getType()+" : ");
        aq.id(R.id.tv_pattern_1).text(getItem(position).getPattern_1().getName());
        // The second label and name are written only when the second pattern has a non-empty type,
        // and cleared otherwise.
        if (getItem(position).getPattern_2().getType().length() != 0) {
            aq.id(R.id.tv_pattern_label_2).text(getItem(position).getPattern_2().getType() + " : ");
            aq.id(R.id.tv_pattern_2).text(getItem(position).getPattern_2().getName());

        } else {
            aq.id(R.id.tv_pattern_label_2).text("");
            aq.id(R.id.tv_pattern_2).text("");
        }
        int quantity = getItem(position).getQuantity();
        // The quantity is concatenated with an empty string so that it is set as text rather than
        // passed as an int. For example, 3 shows as "3".
        aq.id(R.id.tv_count).text(quantity+"");

        return convertView;

    }
}
