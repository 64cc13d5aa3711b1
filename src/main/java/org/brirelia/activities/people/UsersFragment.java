/*
 * Shows users of one type in a ListView. newInstance stores the type under an argument key, and
 * onCreate reads it back into userType. onCreateView then asks the proxy registered under
 * UsersProxy.NAME for that type's users and binds them through UserListAdapter.
 */
package org.brirelia.activities.people;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.model.Model;
import org.brirelia.people.User;
import org.brirelia.people.UserListAdapter;

public class UsersFragment extends Fragment {

    private static final String KEY_USERS_TYPE = "key.tab.num";

    private int userType;

    public static UsersFragment newInstance(int userListType){
        UsersFragment fragment = new UsersFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_USERS_TYPE,userListType );
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_user_list, null);
        UsersProxy proxy =(UsersProxy) Model.instance().getProxy(UsersProxy.NAME);
        // onCreate runs before onCreateView, so userType is already set here. The value -1 or any
        // unknown key falls back to ALL.
        List<User> result = proxy.getUsersList(getActivity().getApplication(), UserTypeEnum.getUserType(userType));
        ListView userListView = (ListView) view.findViewById(R.id.users_list);
        // The empty view shows while the list has no adapter or no rows, so a null result leaves
        // it visible.
        userListView.setEmptyView(view.findViewById(R.id.empty));
        if (result != null) {
            UserListAdapter mAllUsersListAdapter = new UserListAdapter(getActivity(), R.layout.item_list_people, result);
            userListView.setAdapter(mAllUsersListAdapter);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the type is -1.
        userType = getArguments() != null ? getArguments().getInt(KEY_USERS_TYPE) : -1;
    }
}
