package org.brirelia.activities.tickets;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import org.brirelia.BaseApplication;
import org.brirelia.ImageLoader;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.db.DatabaseManager;

/**
 * Базовый класс для активити типа "таб-группа"
 *
 * @deprecated use {@link org.brirelia.activities.BaseActivity}
 */
@Deprecated
public class BaseActivity extends org.brirelia.activities.BaseActivity {

    /**
     * Отображения имени аутентифицированного пользователя
     */
    protected TextView txtUserName;

    /**
     * Отображения аватарки пользователя
     */
    protected ImageLoader mImageLoader;

    protected DatabaseManager mDatabaseManager;


    /**
     * создаем загрузчик изображений и получаем менеджер бд
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mImageLoader = new ImageLoader(this);
        // The cast requires the application class to be BaseApplication; any other application
        // class throws ClassCastException here.
        mDatabaseManager = ((BaseApplication) getApplicationContext()).getDatabaseManager();
    }

    /**
     * This runs on every resume, so avatar and name changes made while the screen was hidden show
     * on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //устанавливаем область видимости нужной тарелки
        findViewById(R.id.footer_tickets).setSelected(true);

        // аватарка и имя пользователя, если они есть в разметке
        ImageView imUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
        // The null view check lets layouts without an avatar reuse this class; the image loads
        // only when a URL is stored.
        if (imUserAvatar != null && UserPreferences.getUserAvatarUrl() != null)
            mImageLoader.DisplayImage(UserPreferences.getUserAvatarUrl(), (ImageView) findViewById(R.id.imgUserAvatar));

        txtUserName = (TextView) findViewById(R.id.txtUserTitle);
        // The name is shown as last name, a space, then first name, and only when both parts are
        // stored.
        if (txtUserName != null && UserPreferences.getUserFirstName() != null && UserPreferences.getUserLastName() != null)
            txtUserName.setText(UserPreferences.getUserLastName() + " " + UserPreferences.getUserFirstName());

    }


}
