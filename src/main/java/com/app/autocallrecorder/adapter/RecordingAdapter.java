/*
 * Feeds a ListView with recording rows and separator rows taken from a private copy of the given
 * list. getView fills a recording row lazily: the number, the contact name and, for local files,
 * the note are looked up the first time the row is bound and cached back into the CallInfo.
 * selectedItems is reset to all false on every setItems. A row shows as selected only while
 * selection mode is on.
 */
package com.app.autocallrecorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.autocallrecorder.models.CallInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder_pro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of recordings (type 0) and plain separators (type 1). selectedItems holds one flag per
 * position, separators included.
 */
public class RecordingAdapter extends BaseAdapter {

    /**
     * Indexed by list position and sized by setItems, so it is replaced whenever the items change.
     * Callers read and write it directly.
     */
    public boolean[] selectedItems = new boolean[0];
    private final Context context;
    // Drive entries have no local note
    private final boolean sharedFiles;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
    private List<CallInfo> items = new ArrayList<>();
    private boolean selectionMode = false;

    public RecordingAdapter(Context context, boolean sharedFiles) {
        this.context = context;
        this.sharedFiles = sharedFiles;
    }

    public void setItems(List<CallInfo> list) {
        // Because the list is copied, later changes to the caller's list don't reach the adapter
        // until setItems is called again.
        items = new ArrayList<>(list);
        selectedItems = new boolean[items.size()];
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        // Selection flags survive leaving selection mode; they only stop being shown.
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean selected) {
        for (int i = 0; i < selectedItems.length; i++) {
            selectedItems[i] = selected;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CallInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallInfo callInfo = items.get(position);
        if (callInfo.getType() == 1) {
            // A separator has nothing to bind, so a recycled one is returned as it is.
            return convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.list_item_separator, parent, false);
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_recording, parent, false);
            holder = new ViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.item_layout);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.dateText = convertView.findViewById(R.id.tv_date);
            holder.noteText = convertView.findViewById(R.id.tv_note);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String fileName = callInfo.file.getName();
        // A null field means "not looked up yet". If getNumber or getContactName returns null, the
        // lookup runs again the next time the row is bound.
        if (callInfo.number == null) {
            callInfo.number = AppUtils.getNumber(fileName);
        }
        if (callInfo.displayName == null) {
            callInfo.displayName = AppUtils.getContactName(context, callInfo.number);
        }
        // For shared lists the note stays null, so the note line is hidden.
        if (callInfo.note == null && !sharedFiles) {
            callInfo.note = AppUtils.getNote(fileName);
        }
        holder.nameText.setText(TextUtils.isEmpty(callInfo.displayName) ? callInfo.number : callInfo.displayName);
        holder.dateText.setText(dateFormat.format(callInfo.date));
        holder.noteText.setText(callInfo.note);
        holder.noteText.setVisibility(TextUtils.isEmpty(callInfo.note) ? View.GONE : View.VISIBLE);
        // A recycled row may still show another position's selected state, so the state is set on
        // every bind.
        holder.itemLayout.setSelected(selectionMode && selectedItems[position]);
        return convertView;
    }

    public static class ViewHolder {
        public View itemLayout;
        TextView nameText;
        TextView dateText;
        TextView noteText;
    }
}
