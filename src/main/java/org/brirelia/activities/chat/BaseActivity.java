/*
 * Subclasses show a chat and rely on onCreate having filled the protected fields. onResume
 * refreshes the shared header (footer selection, avatar, user name) and wires the three chat tabs
 * each time the screen returns. A tab tap starts the chosen chat activity and finishes this one,
 * so at most one chat screen stays open.
 */
package org.brirelia.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.brirelia.BaseApplication;
import org.brirelia.ImageLoader;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.chat.ChatManager;
import org.brirelia.db.DatabaseManager;

/**
 * Base of the XMPP chat screens of this package (general, train room, private). Besides the image
 * loader, the database manager and the user header it holds the shared {@link ChatManager} and
 * wires the chat tabs: tapping a tab opens that chat in place of the current one, since the chat
 * manager serves one screen at a time.
 */
@Deprecated
public class BaseActivity extends org.brirelia.activities.BaseActivity {

    protected TextView txtUserName;
    protected ImageLoader mImageLoader;
    protected DatabaseManager mDatabaseManager;
    protected ChatManager mChatManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = new ImageLoader(this);
        // The application context is cast to BaseApplication, which owns the shared database
        // manager.
        mDatabaseManager = ((BaseApplication) getApplicationContext()).getDatabaseManager();
        // A single shared chat manager for all chat screens, so switching tabs does not open a new
        // connection.
        mChatManager = ChatManager.getInstance();
    }

    /**
     * Runs before the subclass's own onResume code, so a subclass can still make its own tab
     * unclickable after the listeners here are set.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The chat footer is marked selected on each resume; layouts without a footer skip this.
        View footer = findViewById(R.id.footer_chat);
        if (footer != null) {
            footer.setSelected(true);
        }

        ImageView imUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
        // A stored null url leaves the view's current picture; an empty url is handled by
        // DisplayImage itself.
        if (imUserAvatar != null && UserPreferences.getUserAvatarUrl() != null) {
            mImageLoader.DisplayImage(UserPreferences.getUserAvatarUrl(), imUserAvatar);
        }

        txtUserName = (TextView) findViewById(R.id.txtUserTitle);
        // Shown as last name then first name, and only when both are stored.
        if (txtUserName != null && UserPreferences.getUserFirstName() != null
                && UserPreferences.getUserLastName() != null) {
            txtUserName.setText(UserPreferences.getUserLastName() + " " + UserPreferences.getUserFirstName());
        }

        setTabListener(R.id.tabGeneral, GeneralActivity.class);
        setTabListener(R.id.tabTrain, TrainActivity.class);
        setTabListener(R.id.tabPrivate, PrivateActivity.class);
    }

    /**
     * A tab missing from the layout gets no listener and no error.
     */
    private void setTabListener(int tabId, final Class<?> chatActivity) {
        View tab = findViewById(tabId);
        if (tab == null) {
            return;
        }
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isInstance also matches subclasses, so tapping the tab of the chat already shown
                // does nothing.
                if (!chatActivity.isInstance(BaseActivity.this)) {
                    // The new chat starts before this one finishes, so the chat section never goes
                    // blank between screens.
                    startActivity(new Intent(BaseActivity.this, chatActivity));
                    // The current chat is left in the subclass's onDestroy.
                    finish();
                }
            }
        });
    }
}
