/*
 * Manages one of two persisted contact lists, chosen by the isIgnored extra: the ignored list or
 * the selected list. Contacts are loaded from preferences in onCreate, added through the system
 * contact picker, and removed through a contextual action mode that a long press on a row opens.
 * Each add or delete ends in saveContacts, which sorts the list, writes a summary string and the
 * list to preferences, and raises AppState.contactsChanged. The activity and its
 * ContactActionCallback share the contacts list, the adapter's selection and the actionMode field.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.adapters.ContactListAdapter;
import com.app.autocallrecorder.fragments.AppState;
import com.app.autocallrecorder.models.Contact;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectedContactActivity extends AppCompatActivity
{
    private ListView contactListView;
    private TextView emptyText;
    /**
     * This list is filled by loadContacts, grown by handleContactPick and filtered on delete.
     * After an add or delete, saveContacts is called.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private ContactListAdapter contactAdapter;
    /**
     * Set while the contextual selection mode is open and cleared in onDestroyActionMode. Single
     * taps toggle rows only while it is set.
     */
    private ActionMode actionMode;
    private FloatingActionButton addButton;
    /**
     * True when the activity starts with isIgnored. It switches the title, the preference keys and
     * the summary text to the ignored list.
     */
    private boolean showIgnored = false;
    private ContactActionCallback actionCallback;
    LinearLayout adsBanner;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_contact);
        adsBanner = (LinearLayout) findViewById(R.id.adsbanner);
        adsBanner.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        showIgnored = getIntent().getBooleanExtra("isIgnored", false);

        if (showIgnored)
        {
            setTitle("Ignored Contacts");
        }

        addButton = (FloatingActionButton) findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 1 is the code that onActivityResult routes to handleContactPick.
                SelectedContactActivity.this.startActivityForResult(contactPickerIntent, 1);
            }

        });
        contactListView = (ListView) findViewById(R.id.ls_view);
        emptyText = (TextView) findViewById(R.id.tv_no_data);

        contactAdapter = new ContactListAdapter(this);
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            // Returning true consumes the long press, so no item click follows it.
            public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long id)
            {
                toggleItem(position);
                return true;
            }

        });

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
            {
                // Outside selection mode a plain tap does nothing.
                if (actionMode != null)
                    toggleItem(position);
            }

        });

        loadContacts();
    }

    /**
     * Toggles one row and keeps the action mode in step with the selection count. The first
     * selected row opens the mode and hides the add button, and clearing the last one finishes the
     * mode. The select-all box is then checked only when every row is selected, as with 3 of 3,
     * and the title shows the count, such as "2 selected".
     */
    private void toggleItem(int position)
    {
        ContactListAdapter adapter = (ContactListAdapter) contactListView.getAdapter();
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        if (hasCheckedItems && actionMode == null)
        {
            actionCallback = new ContactActionCallback(this);
            actionMode = startActionMode(actionCallback);
            addButton.setVisibility(View.GONE);
        }
        else if (!hasCheckedItems && actionMode != null)
        {
            // Finishing the mode runs onDestroyActionMode, which sets actionMode to null, so the
            // blocks below are skipped.
            actionMode.finish();
            addButton.setVisibility(View.VISIBLE);
        }
        if (actionMode != null && actionCallback != null && actionCallback.selectAllBox != null)
        {
            // The flag stops the box's listener from calling selectAll for this change made in
            // code. It is reset here as well, because the listener runs only when the checked
            // state actually changes.
            actionCallback.suppressCheckChange = true;
            actionCallback.selectAllBox.setChecked(adapter.getSelectedCount() >= adapter.getCount());
            actionCallback.suppressCheckChange = false;
        }
        if (actionMode != null)
            actionMode.setTitle(adapter.getSelectedCount() + " selected");
    }

    /**
     * Reads the list stored under the key for the current mode. A null or empty result leaves
     * contacts as they were. If contacts is then empty, the no-data text is shown and the adapter
     * is not updated.
     */
    private void loadContacts()
    {
        String pref;
        if (showIgnored)
            pref = "PREF_LIST_IGNORED";
        else
            pref = "PREF_LIST_SELECTED";
        ArrayList<Contact> data = PrefHelper.loadContactList(this, pref);
        if (data != null && data.size() > 0)
        {
            contacts.clear();
            contacts.addAll(data);
        }
        if (contacts.size() == 0)
        {
            emptyText.setVisibility(View.VISIBLE);
        }
        else
        {
            contactAdapter.setContacts(contacts);
        }
    }

    /**
     * Sorts by name, updates the view, stores a summary for the current list and persists the
     * list. With Ann, Bob and Cy the summary is "Ann + 2 " followed by the ignored or selected
     * message. With one contact it is just that name, and with none it is the fixed zero text.
     */
    private void saveContacts()
    {
        Collections.sort(contacts, new Comparator<Contact>()
        {

            public int compare(Contact contact, Contact contact1)
            {
                return compareContacts(contact, contact1);
            }

            // Contacts without a name are sorted to the end
            public int compareContacts(Contact contact, Contact contact1)
            {
                int result;
                // An empty name ranks after any named contact, and two empty names are equal.
                // Named pairs use String.compareTo, which is case-sensitive.
                if (contact.name.isEmpty())
                    result = contact1.name.isEmpty() ? 0 : Integer.MAX_VALUE;
                else if (contact1.name.isEmpty())
                    result = Integer.MIN_VALUE;
                else
                    result = contact.name.compareTo(contact1.name);
                return result;
            }

        });

        if (contacts.size() == 0)
        {
            emptyText.setVisibility(View.VISIBLE);
            if (showIgnored)
                PrefHelper.saveString(SelectedContactActivity.this, "PREF_IGNORED_CONTACT_TXT", "0 Contacts Ignored");
            else
                PrefHelper.saveString(SelectedContactActivity.this, "PREF_SELECTED_CONTACT_TXT", "0 Contacts Selected");
        }
        else
        {
            emptyText.setVisibility(View.GONE);
            contactAdapter.setContacts(contacts);
            // The list is already sorted here, so this is the first name in order, or empty if
            // every contact lacks a name.
            StringBuilder strContacts = new StringBuilder(contacts.get(0).name);

            if (contacts.size() > 1)
                strContacts.append(" + ").append(contacts.size() - 1).append(" ")
                        .append(showIgnored ? getResources().getString(R.string.ignore_contacts_msg) :
                                getResources().getString(R.string.selected_contacts_msg));
            if (showIgnored)
                PrefHelper.saveString(SelectedContactActivity.this, "PREF_IGNORED_CONTACT_TXT", strContacts.toString());
            else
                PrefHelper.saveString(SelectedContactActivity.this, "PREF_SELECTED_CONTACT_TXT", strContacts.toString());

        }
        // Raised after every save, including one that leaves the list empty.
        AppState.contactsChanged = true;

        if (showIgnored)
            PrefHelper.saveContactList(SelectedContactActivity.this, "PREF_LIST_IGNORED", contacts);
        else
            PrefHelper.saveContactList(SelectedContactActivity.this, "PREF_LIST_SELECTED", contacts);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            // Clearing the shared flag keeps an onRestart check from treating this exit as a
            // return from the background.
            MainActivity.wasStopped = false;
            finish();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the picked contact's id and has-phone flag, then takes the number from the first of
     * that contact's phone rows. A contact with no phone or an empty number gets the not-valid
     * message. A name equal to the number, ignoring case, is stored as empty, so it sorts last. A
     * contact already in the list, as judged by contains, is reported and not added.
     */
    private void handleContactPick(Intent intent)
    {
        Uri contactData = intent.getData();

        Cursor cursor = managedQuery(contactData, null, null, null, null);

        if (cursor.moveToFirst())
        {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (hasPhone.equalsIgnoreCase("1"))
            {
                // Only the first phone row is read, so a contact with several numbers adds just
                // one of them.
                Cursor phones = getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, (new StringBuilder()).append("contact_id = ").append(id).toString(), null, null);
                phones.moveToFirst();
                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phones.close();
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                Log.d("SelectedContactActivity", "Hello SelectedContactActivity.onActivityResult " + number + " " + name);
                if (TextUtils.isEmpty(number))
                {
                    AppUtils.showMessage(emptyText, R.string.number_not_valid);
                    return;
                }

                if (name.equalsIgnoreCase(number))
                    name = "";
                Contact contact = new Contact();
                contact.number = number;
                contact.name = name;
                if (contacts.contains(contact))
                {

                    AppUtils.showMessage(emptyText, R.string.number_exits);
                }
                else
                {

                    contacts.add(contact);
                    saveContacts();
                }
            }
            else
            {

                AppUtils.showMessage(emptyText, R.string.number_not_valid);
            }
        }
    }

    public void onActivityResult(int reqCode, int resultCode, Intent intent)
    {
        super.onActivityResult(reqCode, resultCode, intent);
        switch (reqCode)
        {
        case 1:
            // Cancelled picks and null data are ignored.
            if (resultCode == RESULT_OK && intent != null)
                handleContactPick(intent);
            break;
        }
    }

    /**
     * Called from the select-all box. Sets the adapter's count to all rows or to zero, updates the
     * title, then marks every row. It reads actionMode, so the mode must be open.
     */
    private void selectAll(boolean selected)
    {
        if (selected)
            contactAdapter.setSelectedCount(contactAdapter.getCount());
        else
            contactAdapter.setSelectedCount(0);
        actionMode.setTitle(contactAdapter.getSelectedCount() + " selected");
        contactAdapter.setSelectAll(selected);
    }

    /**
     * The class is static, so it keeps the activity in a field and reaches its members through
     * that reference.
     */
    private static class ContactActionCallback implements ActionMode.Callback
    {

        SelectedContactActivity activity;
        CheckBox selectAllBox;
        /**
         * toggleItem sets this around changes it makes to selectAllBox, so those changes are not
         * taken as a user tap.
         */
        boolean suppressCheckChange;

        public ContactActionCallback(SelectedContactActivity activity)
        {
            suppressCheckChange = false;
            this.activity = activity;
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            mode.getMenuInflater().inflate(R.menu.contextual_list_view, menu);
            // The select-all item's action view is a checkbox. It is kept here so toggleItem can
            // sync its checked state.
            selectAllBox = (CheckBox) menu.findItem(R.id.select_all).getActionView();
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                public void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked)
                {
                    if (!suppressCheckChange)
                        activity.selectAll(isChecked);
                    // Reset after every change, so only the one suppressed change is skipped.
                    suppressCheckChange = false;
                }

            });
            return true;
        }

        public boolean onPrepareActionMode(ActionMode actionmode, Menu menu)
        {
            // Returning false reports that the menu needed no update.
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            // The select-all item is handled by its checkbox, so clicking it does nothing here.
            // Any other item deletes the selected contacts.
            if (item.getItemId() == R.id.select_all)
            {
                return false;
            }
            else
            {
                // Keeps only contacts whose selected flag is clear, then refills the list with
                // them. saveContacts then persists and redisplays the shorter list.
                ArrayList<Contact> tmpContacts = new ArrayList<>();
                for (int i = 0; i < activity.contacts.size(); i++)
                {
                    if (activity.contacts.get(i).selected)
                        continue;
                    tmpContacts.add(activity.contacts.get(i));
                }

                activity.contacts.clear();
                activity.contacts.addAll(tmpContacts);
                activity.saveContacts();
                AppUtils.showMessage(activity.emptyText, R.string.item_deleted);
                // Finishing the mode runs onDestroyActionMode below.
                mode.finish();
                return false;
            }
        }

        /**
         * Clears the adapter's selection, sets actionMode to null and shows the add button again.
         * This runs whether the mode ends by a delete, by toggleItem or by the user closing it.
         */
        public void onDestroyActionMode(ActionMode mode)
        {
            ((ContactListAdapter) activity.contactListView.getAdapter()).clearSelection();
            activity.actionMode = null;
            activity.addButton.setVisibility(View.VISIBLE);
        }

    }

}
