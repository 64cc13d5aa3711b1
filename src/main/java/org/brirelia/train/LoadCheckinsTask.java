/*
 * Delivers checkins in two rounds, so onResult runs exactly twice per run. The cached rows are
 * delivered first. Then the list is fetched from the server with the stored token, and when that
 * list exists its entries are stored. The cached rows are then delivered again.
 */
package org.brirelia.train;

import java.util.Collections;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.UserPreferences;
import org.brirelia.model.Task;

@Deprecated
public abstract class LoadCheckinsTask extends Task<List<Checkin>> {



    @Override
    public void run() {

        CheckinDao dao = new CheckinDao();
        onResult(dao.getAllSafe());
        // A null server list delivers the cached rows again.
        final List<Checkin> list = BaseApplication.poster.getCheckinList(UserPreferences.getToken());
        if (list == null)
            onResult(dao.getAllSafe());
        else {
            // Each server checkin is inserted or updated by checkin id, and every call opens and
            // closes the facade on its own.
            for (int i = 0, size = list.size(); i < size; i++) {
                Checkin it = list.get(i);
                dao.saveOrUpdateSafe(it);
            }
            onResult(dao.getAllSafe());
        }
    }

}
