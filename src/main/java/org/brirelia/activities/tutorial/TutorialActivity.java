/*
 * Shows a paged tutorial made of a swipeable pager, a fading flipper of matching slides and a dot
 * indicator, all kept in step through onPageSelected. onCreate must build the tutorial list first,
 * because the pager adapter, the flipper pages and the dot count all read it. The AIESEC flavor
 * gets no slides and is sent straight to the login activity. When that flavor also has type 2,
 * onResume loads the event info and opens login three seconds later. The main button either opens
 * login and then finishes, or only finishes when the caller asked to close on skip.
 */
package org.brirelia.activities.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.logic.LoginFragmentActivity;
import org.brirelia.utils.AppContract;
import org.brirelia.utils.OneEventAppUtil;

public class TutorialActivity extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * Padding in pixels placed after each dot; passed to initBubbles.
	 */
	private static final int BUBBLE_DISTANCE = 20;
	private BubbleIndicator bubbleIndicator;
	private List<TutorialVO> tutorialList;
	public static final String EXTRA_CLOSE_ON_SKIP = "extra.close.on.skip";

	private ViewFlipper viewFlipper;

	/**
	 * Pager position seen by the last onPageSelected call, starting at the first page.
	 */
	private int lastPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		initTutorialList();
		initSwitcher();
		initBubbleIndicator();
		// Runs even when initTutorialList has already finished the activity on the AIESEC path.
		UserPreferences.setTutorialShowed(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Needs both flavor type 2 and the AIESEC name; every other flavor does nothing extra on
		// resume.
		if(AppContract.getOneAppFlavorType(this).intValue() == 2
				&&
				"AIESEC".equals(AppContract.getOneAppFlavorName(this))
				){
			OneEventAppUtil.loadFullEventInfo(OneEventAppUtil.getEventId(this), this);

			// give the event info a moment to load before leaving the tutorial
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					closeTutorial();
				}
			}, TimeUnit.SECONDS.toMillis(3));
		}
	}



	@Override
	protected void onStart()
	{
		super.onStart();
		// Analytics start here is paired with the stop reported in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void initSwitcher() {
		ViewPager viewSwitcher = (ViewPager) findViewById(R.id.tutorialPager);

		TutorialAdapter adapter = new TutorialAdapter(getApplicationContext(),
				tutorialList);
		viewSwitcher.setAdapter(adapter);
		// Page changes drive both the dots and the flipper through onPageSelected.
		viewSwitcher.setOnPageChangeListener(this);

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		viewFlipper = (ViewFlipper) findViewById(R.id.tutorialSwitcher);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.fade_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.fade_out));

		// Builds one flipper page per tutorial item in list order, so flipper page i shows the
		// same item as pager position i.
		for (int i = 0; i < tutorialList.size(); i++) {
			View view = inflater.inflate(R.layout.tutorial_item, null);

			ImageView bg = (ImageView) view
					.findViewById(R.id.imageViewTutorialBG);
			TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			TextView txtDescription = (TextView) view
					.findViewById(R.id.txtDescription);
			TextView txt = (TextView) view
					.findViewById(R.id.txtNote);

			TutorialVO item = tutorialList.get(i);

			bg.setImageResource(item.getImageResId());
			txtTitle.setText(item.getTitle());
			txtDescription.setText(item.getDescription());
			txt.setText(item.getNote());

			viewFlipper.addView(view);
		}

		// Read once here; both the click handler and the label check below use this captured
		// value.
		final boolean closeOnSkip = getIntent().getBooleanExtra(
				EXTRA_CLOSE_ON_SKIP, false);

		Button button = (Button) findViewById(R.id.buttonTripItem);
		// A stored token switches the label to skip; closeOnSkip below can do the same.
		if (UserPreferences.getToken() != null) {
			button.setText(R.string.skip);
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without closeOnSkip the button opens login before finishing. With it, the
				// activity only finishes.
				if (!closeOnSkip) {
					closeTutorial();
				}
				finish();
			}
		});
		if (closeOnSkip) {
			button.setText(R.string.skip);
		}

		// AIESEC hides the title, the dots and the text container. Only the container lookup is
		// null-checked; the other two views are assumed to exist.
		if("AIESEC".equals(AppContract.getOneAppFlavorName(this))){
			findViewById(R.id.title).setVisibility(View.GONE);
			findViewById(R.id.bubbleIndicator1).setVisibility(View.GONE);
			View view = findViewById(R.id.textContainer);
			if(view != null) {
				view.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Starts login but does not finish this activity. The button and initTutorialList call
	 * finish() themselves right after.
	 */
	private void closeTutorial() {
		Intent intent = new Intent(this, LoginFragmentActivity.class);
		startActivity(intent);

	}

	/**
	 * Creates one dot per tutorial item, 20 px apart, with fixed normal and selected drawables,
	 * and highlights the first dot.
	 */
	private void initBubbleIndicator() {
		bubbleIndicator = (BubbleIndicator) findViewById(R.id.bubbleIndicator1);
		bubbleIndicator.initBubbles(tutorialList.size(), BUBBLE_DISTANCE,
				R.drawable.bg_orient_dot, R.drawable.bg_orient_dot_selected);
		bubbleIndicator.setCurrentPosition(0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		bubbleIndicator.setCurrentPosition(position);

		// Moves the flipper one step in the same direction as the pager. For example, going from
		// page 2 to page 3 calls showNext, and going from 3 to 2 calls showPrevious. Reselecting
		// the same page counts as backward.
		if (position > lastPosition) {
			viewFlipper.showNext();
		} else {
			viewFlipper.showPrevious();
		}

		// Must be updated after the comparison; otherwise the next selection would compare against
		// the wrong page.
		lastPosition = position;
	}

	private void initTutorialList() {
		tutorialList = new ArrayList<TutorialVO>();

		// The AIESEC flavor leaves the list empty and starts login. The later setup in onCreate
		// then builds zero pages and zero dots.
		if("AIESEC".equals(AppContract.getOneAppFlavorName(this))){
			closeTutorial();
			finish();
			return;
		}

		// Six slides, shown in the order they are added; the first one uses the empty string as
		// its title.
		tutorialList.add(getTutorialItem(R.string.empty,
				R.string.tutorial_descr_1, R.drawable.leto));
		tutorialList.add(getTutorialItem(R.string.tutrial_title_2,
				R.string.tutorial_descr_2, R.drawable.tutorialsecond));
		tutorialList.add(getTutorialItem(R.string.tutrial_title_3,
				R.string.tutorial_descr_3, R.drawable.tutorialthead));
		tutorialList.add(getTutorialItem(R.string.tutrial_title_4,
				R.string.tutorial_descr_4, R.drawable.tutorialsecond));
		tutorialList.add(getTutorialItem(R.string.tutrial_title_5,
				R.string.tutorial_descr_5, R.drawable.leto));
		tutorialList.add(getTutorialItem(R.string.tutrial_title_6,
				R.string.tutorial_descr_6, R.drawable.tutorialsecond));
	}

	/**
	 * Resolves the title and description ids to text right away; the image stays a resource id for
	 * the slide view.
	 */
	private TutorialVO getTutorialItem(int title, int description,
			int screenBgRes) {
		TutorialVO tutorialVO = new TutorialVO();
		tutorialVO.setTitle(getString(title));
		tutorialVO.setDescription(getString(description));
		tutorialVO.setImageResId(screenBgRes);
		return tutorialVO;
	}
}
