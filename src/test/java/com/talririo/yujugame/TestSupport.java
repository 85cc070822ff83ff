package com.talririo.yujugame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talririo.yujugame.manager.ManagerDataBase;
import com.talririo.yujugame.manager.ManagerYujuGame;
import com.talririo.yujugame.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import yuju.yujulibrary.Yuju;
import yuju.yujulibrary.YujuColaSingleton;

/** Drives the app as its user and host do: launch data, touches on the board, the clock. */
final class TestSupport {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Singletons outlive a Robolectric test: drop the old database handle and rewards session. */
    static void reset() {
        ManagerDataBase.managerDataBase = new ManagerDataBase();
        YujuColaSingleton queue = ReflectionHelpers.getStaticField(YujuColaSingleton.class, "sInstancia");
        if (queue != null) {
            queue.obtenerRequestQueue().cancelAll(request -> true);
            queue.obtenerRequestQueue().stop();
        }
        ReflectionHelpers.setStaticField(YujuColaSingleton.class, "sInstancia", null);
        ReflectionHelpers.setStaticField(Yuju.class, "sInstancia", null);
        ReflectionHelpers.setStaticField(Yuju.class, "tokenTransaccion", "");
        ReflectionHelpers.setStaticField(Yuju.class, "baseColor", Color.TRANSPARENT);
        ReflectionHelpers.setStaticField(Yuju.class, "dialogoAmigoAbierto", false);
    }

    /** The data steps that SplashActivity runs on every launch. */
    static void launchData() {
        ManagerYujuGame.getInstance().initData(app());
        ManagerYujuGame.getInstance().deleteAllData(app());
        Utils.readFile(app());
    }

    /** Opens the game screen; the window gaining focus hands the board its size and game. */
    static ActivityController<GameActivity> startGame() {
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        c.windowFocusChanged(true);
        return c;
    }

    static View board(Activity a) {
        return a.findViewById(R.id.game);
    }

    static List<List<String>> grid(View board) {
        return ReflectionHelpers.getField(board, "listWords");
    }

    /** {row, col, endRow, endCol} of word read in a straight line in any of the eight directions. */
    static int[] locate(List<List<String>> g, String word) {
        for (int r = 0; r < 10; r++)
            for (int c = 0; c < 10; c++)
                for (int dr = -1; dr <= 1; dr++)
                    for (int dc = -1; dc <= 1; dc++) {
                        int k = 0;
                        while ((dr != 0 || dc != 0) && k < word.length()) {
                            int y = r + dr * k, x = c + dc * k;
                            if (y < 0 || y > 9 || x < 0 || x > 9 || !g.get(y).get(x).equals(word.substring(k, k + 1))) break;
                            k++;
                        }
                        if (k == word.length()) return new int[]{r, c, r + dr * (k - 1), c + dc * (k - 1)};
                    }
        return null;
    }

    /** A finger put down on one cell, moved to another and lifted. */
    static void drag(View board, int row, int col, int endRow, int endCol) {
        touch(board, MotionEvent.ACTION_DOWN, row, col);
        touch(board, MotionEvent.ACTION_MOVE, endRow, endCol);
        touch(board, MotionEvent.ACTION_UP, endRow, endCol);
    }

    private static void touch(View board, int action, int row, int col) {
        int cw = board.getWidth() / 10, ch = board.getHeight() / 10;
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, col * cw + cw / 2f, row * ch + ch / 2f, 0);
        board.dispatchTouchEvent(e);
        e.recycle();
    }

    static void findWord(Activity a, String word) {
        int[] p = locate(grid(board(a)), word);
        assertNotNull(word + " is not on the board", p);
        drag(board(a), p[0], p[1], p[2], p[3]);
    }

    /** The level's words as the screen lists them. */
    static List<String> words(GameActivity a) {
        List<String> words = new ArrayList<>();
        for (TextView t : a.lviListTextViews) words.add(t.getText().toString());
        return words;
    }

    static void findAll(GameActivity a) {
        for (String w : words(a)) findWord(a, w);
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds; network answers arrive on other threads. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the game's result popup and returns it. */
    static Dialog popup() throws InterruptedException {
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.tviMessage) != null);
        return latestDialog();
    }

    /** The analytics event as Mixpanel queued it, waiting for its worker to write it. */
    static String tracked(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("mixpanel").getPath(), null, 0);
                 Cursor c = db.rawQuery("SELECT data FROM events WHERE data LIKE ?", new String[]{"%\"event\":\"" + event + "\"%"})) {
                if (c.moveToLast()) return c.getString(0);
            } catch (RuntimeException notYetWritten) {
                // Mixpanel creates its database on its first write.
            }
            Thread.sleep(50);
        }
        throw new AssertionError(event + " was not tracked");
    }
}
