/*
 * Shows each Language's label as plain text, using one layout resource for both the closed view
 * and the drop-down rows. getView and getDropDownView both delegate to getLabelView, which
 * inflates that layout only when no view is offered for reuse and then sets the label of the item
 * at that position.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalteno.model.Language;

import java.util.ArrayList;

public class LanguageArrayAdapter extends ArrayAdapter<Language> {

    /**
     * Must name a layout whose root is a TextView, because getLabelView casts the inflated view to
     * one.
     */
    private int layoutResID;

    public LanguageArrayAdapter(Context context, int layoutResID, ArrayList<Language> languageItems) {
        super(context, layoutResID, languageItems);
        this.layoutResID = layoutResID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getLabelView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getLabelView(position, convertView, parent);
    }

    private View getLabelView(int position, View convertView, ViewGroup parent) {
        // Inflating with attach set to false applies the parent's layout params but leaves adding
        // the row to the adapter view.
        TextView label = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResID, parent, false));
        label.setText(getItem(position).getLabel());
        return label;
    }
}
