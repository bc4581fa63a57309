/*
 * Builds list rows for a list of Language entries, each row an image beside a label, with the
 * views created in code rather than from a layout resource. getView builds a row only when the
 * list offers no recycled view, and it stores the row's two child views in a ViewHolder kept in
 * the row's tag. On reuse it reads them back from that tag, and on both paths it then binds the
 * row to the item at that position. getCount, getItem and getItemId all read the list passed to
 * the constructor.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.model.Language;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {

    /**
     * Stored as passed, not copied, so later changes the caller makes to this list are what the
     * adapter reads; a null list makes getCount throw.
     */
    private ArrayList<Language> languageItems;

    public LanguageAdapter(ArrayList<Language> languageItems) {
        super();
        this.languageItems = languageItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh row pays for creating views; a recycled row already carries its holder in
        // its tag.
        if (convertView == null) {
            Context context = parent.getContext();
            // Sizes are given in dp and turned into pixels with the screen density, e.g. 12 dp at
            // density 2.0 gives 24 px of padding.
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (12 * density);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);

            holder = new ViewHolder();
            holder.image = new ImageView(context);
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image box is fixed at 40 by 28 dp, and FIT_CENTER scales the image to fit inside
            // it without cropping.
            row.addView(holder.image, new LinearLayout.LayoutParams((int) (40 * density), (int) (28 * density)));

            holder.name = new TextView(context);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.name.setPadding(padding, 0, 0, 0);
            // Width 0 with weight 1 lets the label take all the horizontal space left after the
            // image.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            convertView = row;
            // The holder is kept in the tag so the else branch can reach the child views without
            // searching for them.
            convertView.setTag(holder);
        } else {
            // Assumes every recycled view was built by this method; a view with another tag would
            // fail this cast.
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs on both paths, so a recycled row never keeps the previous item's image or
        // label.
        Language language = (Language) getItem(position);
        holder.image.setImageResource(language.getImageResID());
        holder.name.setText(language.getLabel());

        return convertView;
    }

    @Override
    public int getCount() {
        return languageItems.size();
    }

    @Override
    public Object getItem(int position) {
        return languageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an item's ID changes if the list is reordered.
        return position;
    }

    /**
     * Caches the two child views of one row so they are found once, when the row is built.
     */
    static class ViewHolder {
        ImageView image;
        TextView name;
    }
}
