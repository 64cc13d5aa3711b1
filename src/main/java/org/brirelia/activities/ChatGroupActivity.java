/*
 * Tab host whose only child is the chat screen, started on create under the id
 * "ChatGroupActivity". It subscribes to the application-wide observable on create and unsubscribes
 * on destroy. When notified while that observable holds 1002, it removes its child. Start and stop
 * are reported to Google Analytics.
 */
package org.brirelia.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Observable;
import java.util.Observer;

import org.brirelia.activities.chat.base.BrireLiaChatActivity;
import org.brirelia.utils.L;

public class ChatGroupActivity extends TabGroupActivity implements Observer {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    startChildActivity("ChatGroupActivity", new Intent(this, BrireLiaChatActivity.class));
    initObserver();
  }

  @Override
  protected void onStop() {
    super.onStop();
    GoogleAnalytics.getInstance(this).reportActivityStop(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    GoogleAnalytics.getInstance(this).reportActivityStart(this);
  }

  @Override
  protected void onDestroy() {
    // Deregister before super.onDestroy. The observable belongs to the application and outlives
    // this screen, so it would otherwise keep calling update on a destroyed activity.
    destroyObserver();
    super.onDestroy();
  }

  private void initObserver() {
    getApp().getObservable().addObserver(this);
  }

  private void destroyObserver() {
    getApp().getObservable().deleteObserver(this);
  }

  @Override
  public void update(Observable observable, Object data) {
    if (getApp().getObservable().getValue() == 1002) {
      removeChild();
      L.d("must clear activity stack.");
    }
  }
}
