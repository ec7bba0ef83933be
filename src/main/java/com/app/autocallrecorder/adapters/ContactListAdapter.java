/*
 * Shows contacts with a name, a number and a check box, and counts how many are checked. The
 * Contact objects are the caller's own, not copies, so toggling a row changes the caller's
 * contacts. toggleSelection keeps selectedCount in step with each flag. setSelectAll changes only
 * the flags, and the count is set through setSelectedCount.
 */
package com.app.autocallrecorder.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.autocallrecorder.models.Contact;
import com.app.autocallrecorder_pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a contact list with their selection. The selected count is kept beside the contacts'
 * own selected flags.
 */
public class ContactListAdapter extends BaseAdapter {
    private Context context;
    private List<Contact> contacts = new ArrayList<>();
    /**
     * Starts at 0. setContacts does not count flags that are already set on the incoming contacts.
     */
    private int selectedCount;

    public ContactListAdapter(Context context) {
        this.context = context;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        Contact contact = contacts.get(position);
        contact.selected = !contact.selected;
        // For example, checking an unchecked contact adds 1, and unchecking it again subtracts 1.
        selectedCount += contact.selected ? 1 : -1;
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int count) {
        selectedCount = count;
    }

    public void setSelectAll(boolean selected) {
        for (Contact contact : contacts)
            contact.selected = selected;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // The count is zeroed here because setSelectAll does not touch it.
        selectedCount = 0;
        setSelectAll(false);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every field is bound again below, including the check
        // state.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.row_contact, parent, false);
        Contact contact = contacts.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(contact.name) ? contact.number : contact.name);
        ((TextView) convertView.findViewById(R.id.tv_number)).setText(contact.number);
        ((CheckBox) convertView.findViewById(R.id.cb_selected)).setChecked(contact.selected);
        return convertView;
    }
}
