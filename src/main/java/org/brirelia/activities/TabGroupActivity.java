/*
 * Hosts a stack of child activities inside one tab and shows only the top child's window as its
 * content. mIdList keeps the ids given to the LocalActivityManager in start order, with the root
 * at index 0. startChildActivity pushes onto this stack, and finishFromChild pops it when a child
 * finishes. Back is handled on key up: it finishes the top child, or the parent once only the root
 * is left. removeChild finishes every child above the root, which lets subclasses reset their tab.
 */
package org.brirelia.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.utils.L;

public class TabGroupActivity extends ActivityGroup {
    /**
     * Ids of the started children, oldest first. The list is created in onCreate, so every method
     * that reads it needs onCreate to have run.
     */
    private ArrayList<String> mIdList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIdList == null)
            mIdList = new ArrayList<String>();
    }

    @Override
    public void finishFromChild(Activity child) {
        // Android calls this when a child hosted by this group calls finish().
        try {
            LocalActivityManager manager = getLocalActivityManager();
            int index = mIdList.size() - 1;
            // With only the root left, or no children at all, the whole group finishes instead of
            // popping.
            if (index < 1) {
                finish();
            } else {
                // For the stack [A, B]: B is destroyed and removed, index drops to 0, and A is
                // restarted with its own intent so its window becomes the content.
                manager.destroyActivity(mIdList.get(index), true);
                mIdList.remove(index);
                index--;
                String lastId = mIdList.get(index);
                Intent lastIntent = manager.getActivity(lastId).getIntent();
                Window newWindow = manager.startActivity(lastId, lastIntent);
                setContentView(newWindow.getDecorView());
            }
        } catch (NullPointerException e) {
            // If a child or its window is missing, the code falls back to finishing every child
            // above the root.
            removeChild();
        }
    }

    public void removeChild() {
        // calculate index
        getLocalActivityManager();
        int index = mIdList.size() - 1;
        L.d("loop index: " + index);
        // An index of 0 means only the root remains. An empty list gives -1, and then the loop
        // body never runs.
        if (index != 0) {
            // iterate from the top of the stack down, keeping the root activity
            for (int i = index; i > 0; i--) {
                try {
                    L.d("clear i: " + i);
                    Activity activity = getLocalActivityManager().getActivity(mIdList.get(i));
                    if (activity != null) {
                        // finish() calls back into finishFromChild, which pops the id from the
                        // stack.
                        activity.finish();
                    } else {
                        // When the child cannot be found, the code publishes 1006 on the
                        // application-wide observable.
                        getApp().getObservable().setValue(1006);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Stops at the first failure, so the children below it keep running.
                    break;
                }
            }
        }
    }

    public void removeChild(List<String> listActivity) {
        // calculate index
        getLocalActivityManager();
        int index = mIdList.size() - 1;
        L.d("loop index: " + index);
        // Only the listed ids are finished, whatever their position in mIdList. Ids with no
        // running activity are skipped, and nothing happens when only the root remains.
        if (index != 0) {
            for (int i = 0, size = listActivity.size(); i < size; i++) {
                String id = listActivity.get(i);
                Activity activity = getLocalActivityManager().getActivity(id);
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Запускает дочернюю activity внутри группы и показывает её окно.
     *
     * @param Id     идентификатор таба
     * @param intent интент
     */
    public void startChildActivity(String Id, Intent intent) {
        L.d("[startChildActivity]");
        // get the Window object from the child Activity
        Window window = getLocalActivityManager().startActivity(Id,
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

        L.d("" + (window != null) + ": (window!=null)");

        if (window != null) {
            // The id is pushed only when a window comes back, so the stack records only children
            // that were shown.
            mIdList.add(Id);
            L.d("" + (window.getDecorView() == null) + " window.getDecorView()==null");
            setContentView(window.getDecorView());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        L.d("key up: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed on key down so that it is handled only once, on key up.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        L.d("key up: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        int length = mIdList.size();
        L.d("length: " + length);
        if (length > 1) {
            try {
                Activity activity = getLocalActivityManager().getActivity(
                        mIdList.get(length - 1));
                // finish() goes through finishFromChild, which pops this id and shows the child
                // below it.
                activity.finish();
            } catch (NullPointerException e) {
                L.e(e.toString());
            }
        } else {
            // With one child left, the parent activity holding this group is finished.
            getParent().finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request code and any returned data URI.
        super.onActivityResult(requestCode, resultCode, data);
        L.d("requestCode" + requestCode);
        L.d("requestCode" + requestCode);
        if (data != null && data.getData() != null) {
            Uri selectedImageUri = data.getData();
            L.d(selectedImageUri.toString());
        }
        L.d("REQUEST_LOGIN_VK: " + requestCode);
    }

    public BaseApplication getApp() {
        // The cast assumes the application object is a BaseApplication.
        return (BaseApplication) getApplicationContext();
    }
}
