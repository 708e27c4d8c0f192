package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.x32.pixel.color.number.coloring.book.loader.ImagesLoader;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The main list (J1-J4, J16) and the all-pictures loader (J17) against the images server stand-in. */
public class MainListTest extends AppTestSupport {

    private static final String APP_TYPE = ".cartoon.characters";
    private static final String CODE = "0;255.0.0|1;0.255.0|2;0.0.255|3;254.254.254";

    private MainActivity activity;

    // J1: the first page is stored (rows and files) and listed, with the premium and "new" badges.
    @Test
    public void browseShowsFirstPageWithBadges() throws Exception {
        startMain();

        int[] page = {17, 16, 15, 13, 12, 11, 10, 8, 7, 6};
        assertEquals(ids(page), storedIds());
        for (int id : page) {
            for (String kind : new String[]{"_background", "_foreground", "_result"}) {
                assertTrue(id + kind, new File(app.getFilesDir(), "images/" + id + kind + ".png").exists());
            }
        }
        assertEquals(10, list().getAdapter().getItemCount());
        // 17 is free, 16 paid; both were stored just now, so both are new.
        View free = list().findViewHolderForAdapterPosition(0).itemView;
        View paid = list().findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, free.findViewById(R.id.premiumView).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.premiumView).getVisibility());
        assertEquals(View.VISIBLE, free.findViewById(R.id.newView).getVisibility());
        assertEquals(17, openedId(0));
        assertEquals(16, openedId(1));
    }

    // J2: the toolbar refresh asks for pictures newer than the newest stored and puts them on top.
    @Test
    public void toolbarRefreshAddsNewerPictureOnTop() throws Exception {
        startMain();
        server.addImage(100, APP_TYPE, "2024-03-01 10:00:00", 2, 2, 0, "new one", CODE);

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh)));
        waitForRefresh();

        List<String> requests = server.getRequests();
        assertEquals("/pixel/images/get_limit.php?last_date_time=2024-02-19%2005%3A58%3A23&app_type=.cartoon.characters",
                requests.get(requests.size() - 1));
        assertEquals(11, list().getAdapter().getItemCount());
        assertTrue(storedIds().contains(100));
        // only a bottom load scrolls the list
        assertEquals(0, ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(100, openedId(0));
    }

    // J3: scrolling down to the end of the list appends the next older page, and the list then
    // scrolls the first appended picture to its top; at the end of the list it stops asking.
    @Test
    public void scrollingToBottomAppendsOlderPage() throws Exception {
        startMain();
        // A real scroll: onScrolled sees dy > 0, then the scroller settles to idle at the end.
        list().smoothScrollBy(0, 100000);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list().getAdapter().getItemCount() == 14;
        });

        List<String> requests = server.getRequests();
        assertEquals("/pixel/images/get_limit.php?up_date_time=2024-01-21%2006%3A23%3A44&app_type=.cartoon.characters",
                requests.get(requests.size() - 1));
        assertEquals(ids(17, 16, 15, 13, 12, 11, 10, 8, 7, 6, 5, 3, 2, 1), storedIds());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingDots).getVisibility());
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list().getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        });
        LinearLayoutManager layout = (LinearLayoutManager) list().getLayoutManager();
        assertEquals(10, layout.findFirstVisibleItemPosition());
        assertEquals(0, layout.findViewByPosition(10).getTop());

        // Nothing older is left: scrolling to the end again sends one request, and no more while the list rests.
        int sent = server.getRequests().size();
        list().smoothScrollBy(0, 100000);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return server.getRequests().size() > sent;
        });
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(sent + 1, server.getRequests().size());
        assertEquals(1, openedId(13));
    }

    // J4: an empty table shows the error panel (offline / online text); cached rows offline give the toast.
    @Test
    public void noDataShowsErrorPanelAndCachedRowsOfflineToast() throws Exception {
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        startMain();
        View none = activity.findViewById(R.id.noneContainer);
        TextView errorText = (TextView) activity.findViewById(R.id.errorText);
        View tryAgain = activity.findViewById(R.id.btnTryAgain);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(app.getString(R.string.no_internet_connection), errorText.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        assertTrue(tryAgain.performClick());
        waitForRefresh();
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(app.getString(R.string.wrong_error), errorText.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(null);
        storePicture(5, "2024-01-18 01:06:33", 2, 2, CODE, 0);
        assertTrue(tryAgain.performClick());
        waitForRefresh();
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    // J16: the first back shows the toast, a second one within 2 s goes to the home screen.
    @Test
    public void backTwiceLeavesToHome() throws Exception {
        startMain();

        activity.onBackPressed();
        assertEquals(app.getString(R.string.press_back), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    // J17: ImagesLoader stores every picture of the app type, or only those newer than last_date_time.
    @Test
    public void imagesLoaderFillsTableFromGetPhp() {
        assertNull(new ImagesLoader(app, "2024-02-09 14:06:50", APP_TYPE).loadInBackground());
        assertEquals(ids(17, 16, 15), storedIds());

        new ImagesLoader(app, "", APP_TYPE).loadInBackground();
        assertEquals(ids(17, 16, 15, 13, 12, 11, 10, 8, 7, 6, 5, 3, 2, 1), storedIds());
        assertTrue(new File(app.getFilesDir(), "images/1_background.png").exists());
        assertEquals("/pixel/images/get.php?last_date_time=2024-02-09%2014%3A06%3A50&app_type=.cartoon.characters",
                server.getRequests().get(0));
        assertEquals("/pixel/images/get.php?app_type=.cartoon.characters", server.getRequests().get(1));
    }

    private void startMain() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> list().getAdapter() != null);
        waitForRefresh();
    }

    private void waitForRefresh() throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh);
        waitUntil(() -> !refresh.isRefreshing());
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    // The id the list row at this position opens when clicked.
    private int openedId(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list().findViewHolderForAdapterPosition(position).itemView.performClick());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("extra_id", -1);
    }

    // Stored ids, newest picture first.
    private List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        Cursor cursor = app.getContentResolver().query(ContractClass.Images.CONTENT_URI, null, null, null,
                ContractClass.Images.ASORT_ORDER);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        return ids;
    }

    private static List<Integer> ids(int... values) {
        List<Integer> list = new ArrayList<>();
        for (int value : values) {
            list.add(value);
        }
        return list;
    }
}
