/*
 * Lists downloadable attachments, each row showing a subject, description, file name and a
 * download button. A fresh row is inflated with its fixed labels and its child views cached in a
 * ViewHolder on the tag; each call then fills the row from the Download at that position. A click
 * passes the attachment ID and file name to the listener registered with setOnDownloadListener,
 * which handles the download itself. Unlike the other list adapters here, this one never changes
 * the divider's visibility, so each row keeps what its layout gives it.
 */
package com.zalteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.Download;

import java.util.ArrayList;

public class DownloadsAdapter extends BaseAdapter{

    String tag = this.getClass().getSimpleName();

    private ZalteNoApplication application;
    private String sectionName = "";

    private ArrayList<Download> downloadItems;
    /**
     * Null until setOnDownloadListener is called; every download click calls it.
     */
    private OnDownloadListener onDownloadListener;

    public interface OnDownloadListener {
        /**
         * ID is the attachment ID from the Download, not the row position or the value of
         * getItemId.
         */
        void onDownloadClicked(long ID, String fileName);
    }

    private class ViewHolder {
        TextView downloadSubject, downloadDescription, downloadFileName, downloadBtn;
        LinearLayout downloadBtnLayout;
        View divider;
    }

    public DownloadsAdapter(ArrayList<Download> downloadItems) {
        this.downloadItems = downloadItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        this.application = (ZalteNoApplication) parent.getContext().getApplicationContext();
        LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // Labels, including the button text, are written once when the row is inflated and survive
        // recycling.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_downloads, null);

            ((TextView)convertView.findViewById(R.id.tvDescription)).setText(application.languageParser.getText("M00494"));
            ((TextView)convertView.findViewById(R.id.tvFileName)).setText(application.languageParser.getText("M00495"));
            ((TextView)convertView.findViewById(R.id.downloadBtn)).setText(application.languageParser.getText("M00496"));

            holder = new ViewHolder();
            holder.downloadSubject = convertView.findViewById(R.id.downloadSubject);
            holder.downloadDescription = convertView.findViewById(R.id.downloadDescription);
            holder.downloadFileName = convertView.findViewById(R.id.downloadFileName);
            holder.downloadBtnLayout = convertView.findViewById(R.id.downloadBtnLayout);
            holder.downloadBtn = convertView.findViewById(R.id.downloadBtn);
            holder.divider = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Download download = (Download) getItem(position);

        holder.downloadSubject.setText(download.getSubject());
        holder.downloadDescription.setText(download.getContent());
        holder.downloadFileName.setText(download.getAttachmentName());
        // Made visible on every bind, so no row ends up without its download button.
        holder.downloadBtnLayout.setVisibility(View.VISIBLE);

        // Replaced on each bind so a recycled row's button downloads the item it now shows rather
        // than the one it was inflated for.
        holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadListener.onDownloadClicked(download.getAttachmentID(), download.getAttachmentName());
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return downloadItems.size();
    }

    @Override
    public Object getItem(int position) {
        return downloadItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position of the first equal element, equal to the row position when the list has no
        // duplicates.
        return downloadItems.indexOf(getItem(position));
    }

    public void setOnDownloadListener(OnDownloadListener listener){
        this.onDownloadListener = listener;
    }

}
