/*
 * Dialog listing the events in the local database whose is_my column is true and whose when_end is
 * not earlier than the current second. The query runs once, when the fragment is created. Tapping
 * a row hands that event to the host activity, if the activity implements OnEventPickListener, and
 * then closes the dialog. If the query fails or finds nothing, a separate alert with the
 * events_not_found message is shown and the dialog is dismissed right away.
 */
package org.brirelia.event.user_location.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.user_location.adapter.ListEventAdapter;

public class EventListDialogFragment extends DialogFragment {
    public static final String FRAGMENT_TAG = EventListDialogFragment.class.getSimpleName();
    /**
     * Divides System.currentTimeMillis down to whole seconds so the result can be compared with
     * the when_end column.
     */
    public final int MILLIS = 1000;
    private List<Event> mEventsList;
    private OnEventPickListener mOnEventPickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the host activity implements the interface; otherwise a
        // tap still dismisses the dialog but reports nothing.
        if (activity instanceof OnEventPickListener) {
            mOnEventPickListener = (OnEventPickListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Example: at 1,700,000,000,500 ms the bound is 1,700,000,000, so an event whose
            // when_end is exactly that second is still listed, because ge is inclusive.
            mEventsList = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class).getDao(Event.class).queryBuilder()
                    .where().eq("is_my", true)
                    .and().ge("when_end", System.currentTimeMillis() / MILLIS)
                    .query();
        } catch (SQLException e) {
            // An empty list is stored before dismissing so that onCreateView, if it still runs,
            // has a non-null list to add to the adapter.
            mEventsList = new ArrayList<Event>();
            showNoEventsFound();
            dismiss();
            return;
        }

        if (mEventsList.size() == 0) {
            showNoEventsFound();
            dismiss();
        }
    }

    private void showNoEventsFound() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.events_not_found));
        builder.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_dialog_layout, container, false);

        ListView eventList = (ListView) view.findViewById(R.id.list_view);
        ListEventAdapter eventAdapter = new ListEventAdapter(getActivity());
        eventAdapter.addAll(mEventsList);
        eventList.setAdapter(eventAdapter);
        eventList.setOnItemClickListener(onItemClickListener);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.dialog_title);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mOnEventPickListener = null;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the event from the adapter rather than from mEventsList, so the tapped
            // position maps to the row that is actually shown.
            ListEventAdapter adapter = (ListEventAdapter) parent.getAdapter();
            Event event = adapter.getItem(position);
            if (mOnEventPickListener != null) {
                mOnEventPickListener.onEventPick(event);
            }
            dismiss();
        }
    };

    public interface OnEventPickListener {
        void onEventPick(Event event);
    }
}
