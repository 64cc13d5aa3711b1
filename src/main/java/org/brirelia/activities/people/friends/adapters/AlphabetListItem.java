/*
 * Abstract base for alphabetically sorted list items: subclasses compute a sort string, which is
 * stored upper-cased, and supply a unique id.
 */
package org.brirelia.activities.people.friends.adapters;

public abstract class AlphabetListItem {
    private String sortString;

    public String getSortString(){
        return sortString;
    }
    public void setSortString(String value){
        sortString = value.toUpperCase();
    }
    public abstract void calculateSortString();
    public abstract int getUniqueId();
}
