/*
 * Reaches the news screen from the main screen by appending a drawer item with the news action
 * through reflection, then clicks it and builds NewsActivity from the started intent. It checks
 * the titles in list order, taps the second one, and reads every visible text of the page fragment
 * in the container, both before and after the activity is recreated. The collect helper walks the
 * view tree depth-first and skips hidden branches, so only shown text is matched.
 */
package org.brirelia.activities.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.base.activities.Const;
import org.brirelia.base.activities.DrawerItem;
import org.brirelia.base.activities.MainActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;

/**
 * The main screen's news (drawer code Const.NEWS, which this flavour's menu and the event
 * grid leave out) opens NewsActivity: the news from the server, newest first, stored on the way;
 * a tap opens the news pages at that news.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class NewsActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /**
     * Waits for pending stores after each test so one test's saves do not overlap the next.
     */
    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void listsTheNewsNewestFirstAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        // The drawer's private item list is read by reflection; the added item sets only its
        // action field.
        List<DrawerItem> items = ReflectionHelpers.getField(main, "items");
        DrawerItem news = new DrawerItem();
        ReflectionHelpers.setField(news, "action", Const.NEWS);
        items.add(news);
        // The last index is the item just appended.
        main.onMenuItemClick(items.size() - 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, intent).setup();
        NewsActivity activity = controller.get();
        // Settling lets the news load from the server before the list is read.
        AppStart.settle();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.news_recycler_view);
        // Both dimensions are exact, so the three rows fit in 1400 px and each position has a view
        // holder; findViewHolderForAdapterPosition returns null for a position without one.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1400);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.news_title))
                    .getText().toString());
        }
        assertEquals(Arrays.asList("Northwind Autumn Tech Forum moves to the Palace of Arts",
                "Early-bird tickets for Berlin Product Week", "Kyiv Tech Summit opens its call for talks"), titles);

        // Position 1 is the second title, the one checked below.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppStart.settle();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(View.VISIBLE, page.getVisibility());
        List<String> shown = new ArrayList<>();
        collect(page, shown);
        assertTrue(shown.contains("Early-bird tickets are on sale until the first of June."));

        // turned, the screen is made anew and still shows that news
        controller.recreate();
        AppStart.settle();
        shown.clear();
        collect(controller.get().getSupportFragmentManager().findFragmentById(R.id.container).getView(), shown);
        assertTrue(shown.contains("Early-bird tickets are on sale until the first of June."));
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view and all its children are skipped, so a page that is present but hidden
        // adds no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
