/*
 * Shows a category picker in an AlertDialog and keeps the choices in SharedPreferences.
 * onCreateDialog loads the saved list. When nothing has been saved yet, it fills the list from the
 * search_map_cetagory string array with every entry selected and saves it at once. The list is
 * displayed through MapSearchCetagoryAdapter. Ok saves the same list objects again, writing
 * whatever state they hold at that moment, and Cancel writes nothing.
 */
package org.brirelia.activities.event.search.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.utils.L;

public class MapEventFilterDialog extends DialogFragment {

    private static final String NAME_CATEGORY = "category";
    private static final String CATEGORY_VALUE = "category_value";

    public MapEventFilterDialog(){
        // Empty constructor required for DialogFragment
    }

    public static MapEventFilterDialog newInstance() {
        final MapEventFilterDialog mefd = new MapEventFilterDialog();
        return mefd;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Category> category = loadArray (getActivity());

        if(category.isEmpty()){
            L.d("create new");
            final String[] caterories = getResources().getStringArray(R.array.search_map_cetagory);
            for(int i = 0; i < caterories.length; i++){
                category.add(new Category(caterories[i], true));
            }
            saveArray(category, getActivity());
        }

        MapSearchCetagoryAdapter msca = new MapSearchCetagoryAdapter(getActivity(),R.layout.search_ceteroty_item, category);

        final ListView view = new ListView(getActivity());
        view.setAdapter(msca);


        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle("Choose category")
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                saveArray(category, getActivity());
                            }
                        }
                )
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }
                )
                .create();
    }

    /**
     * Rebuilds the list from the category_size, category_<i> and category_value_<i> keys in the
     * category_name preferences file. With no saved size the result is empty, and a missing entry
     * becomes a null name or false.
     */
    public List<Category> loadArray( Context mContext)
    {
        final SharedPreferences prefs = mContext.getSharedPreferences(NAME_CATEGORY + "_name", 0);
        final int size = prefs.getInt(NAME_CATEGORY + "_size", 0);
        List<Category> result = new ArrayList<>();
        for(int i=0;i<size;i++)
        {
            result.add(new Category(prefs.getString(NAME_CATEGORY + "_" + i, null),prefs.getBoolean(CATEGORY_VALUE + "_" + i, false)));
        }
        return result;
    }


    /**
     * Writes the size and one name and flag pair per index, synchronously with commit(), and
     * returns its result. Entries past a shorter new size stay in the file but are ignored,
     * because loadArray stops at the size; for example, saving 3 items after 5 leaves indexes 3
     * and 4 unread.
     */
    public boolean saveArray(List<Category> array, Context mContext)
    {
        final SharedPreferences prefs = mContext.getSharedPreferences(NAME_CATEGORY + "_name", 0);
        final  SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NAME_CATEGORY + "_size", array.size());
        for(int i=0;i<array.size();i++){
            editor.putString(NAME_CATEGORY + "_" + i, array.get(i).categoryName);
            editor.putBoolean(CATEGORY_VALUE + "_" + i, array.get(i).isSelected);
        }
        return editor.commit();
    }

    /**
     * Mutable pair of a category name and its selected flag; as an inner class, each instance
     * holds a reference to the dialog.
     */
    public class Category {
        String categoryName;
        boolean isSelected;

        public Category(String categoryName, boolean isSelected) {
            this.categoryName = categoryName;
            this.isSelected = isSelected;
        }
    }
}
