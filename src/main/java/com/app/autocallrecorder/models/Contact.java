/*
 * Holds a contact whose equality and hash use only the number, so lists and sets treat contacts
 * with the same number as one, whatever their name or selection.
 */
package com.app.autocallrecorder.models;

/**
 * A contact kept in the selected or ignored list. Two contacts are equal when their numbers are.
 */
public class Contact {
    public String name;
    public String number;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        // A contact with a null number equals nothing, not even itself.
        return o instanceof Contact && number != null && number.equals(((Contact) o).number);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }
}
