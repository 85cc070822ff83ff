/*
 * Exercises the prize flow that the game runs through the Yuju client against a local
 * RewardsServer: loading a level signs in. Finishing a level then shows a coupon with a prize
 * image, the app icon, an email and a button colour, and the prize goes to the player or to a
 * friend. Closing a dialog, an empty stock, a broken prize image or a malformed email end with the
 * level popup and an empty token. A repeated email opens the friend dialog instead.
 */
package com.talririo.yujugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rewards.RewardsServer;
import yuju.yujulibrary.Yuju;
import yuju.yujulibrary.YujuCallback;
import yuju.yujulibrary.YujuColaSingleton;
import yuju.yujulibrary.YujuPreferences;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private RewardsServer server;
    private ActivityController<GameActivity> controller;

    /**
     * Callback that marks success in done and keeps a failure's exception; both stay unset until
     * the library calls back.
     */
    static class Result implements YujuCallback {
        boolean done;
        Exception failure;

        @Override
        public void OperacionTerminada() {
            done = true;
        }

        @Override
        public void OperacionFallida(Exception e) {
            failure = e;
        }
    }

    /**
     * Each test starts from reset, launched data and a server holding 10 prizes.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.launchData();
        // The device shows the installed app's icon; Robolectric holds none until given one.
        shadowOf(TestSupport.app().getPackageManager()).setApplicationIcon(TestSupport.app().getPackageName(),
                TestSupport.app().getDrawable(R.mipmap.ic_launcher));
        serve(10);
    }

    /**
     * Stops the server in use, if any, starts one with the given prize count and points the
     * yuju.url system property at it; tearDown stops it and clears the property.
     */
    private void serve(int prizes) throws Exception {
        if (server != null) server.stop();
        server = new RewardsServer(0, prizes);
        System.setProperty("yuju.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("yuju.url");
    }

    /**
     * Waits until the newest dialog is showing and holds the view id, so the coupon is told apart
     * by btnGetReward and the friend dialog by btnEnviarAmigo.
     */
    private static Dialog showing(int id) throws InterruptedException {
        TestSupport.waitUntil(() -> TestSupport.latestDialog() != null && TestSupport.latestDialog().isShowing()
                && TestSupport.latestDialog().findViewById(id) != null);
        return TestSupport.latestDialog();
    }

    /** Plays the current level to its end; a signed-in reward level then shows the coupon. */
    private GameActivity finishLevel() throws InterruptedException {
        // The first call starts the game; later calls answer the previous level's popup and give
        // focus back so the next level loads.
        if (controller == null) {
            controller = TestSupport.startGame();
        } else {
            TestSupport.popup().findViewById(R.id.btnConfirmar).performClick();
            controller.windowFocusChanged(true);
        }
        GameActivity a = controller.get();
        // The words are found only once sign-in has produced a token, so the finished level can
        // check for a prize.
        TestSupport.waitUntil(() -> !Yuju.obtenerToken().isEmpty());
        TestSupport.findAll(a);
        TestSupport.idleFor(1000);
        return a;
    }

    private static int buttonColour(Dialog coupon) {
        // The coupon's button colour is read from the solid colour of its GradientDrawable
        // background.
        return ((GradientDrawable) coupon.findViewById(R.id.btnGetReward).getBackground()).getColor().getDefaultColor();
    }

    private static void redeem(Dialog coupon, String email) {
        ((EditText) coupon.findViewById(R.id.txtEmail)).setText(email);
        coupon.findViewById(R.id.btnGetReward).performClick();
    }

    @Test
    public void aLoadedLevelSignsInAndASecondSignInIsRefused() throws Exception {
        GameActivity a = TestSupport.startGame().get();
        TestSupport.waitUntil(() -> !Yuju.obtenerToken().isEmpty());

        Result again = new Result();
        // The failure is checked right after the call, without waiting, so a second sign-in is
        // refused at once.
        Yuju.obtenerInstancia(a).iniciarSesion("id", "key", again);
        assertEquals("Usted ya ha iniciado una sesión", again.failure.getMessage());
    }

    @Test
    public void aFinishedRewardLevelShowsTheCouponWithPrizeIconSavedEmailAndGivenColour() throws Exception {
        // Email and base colour are set before the level ends; the coupon then shows a
        // 160-pixel-wide prize bitmap, the app icon given in setUp, the saved email and a green
        // button.
        YujuPreferences.saveEmail(TestSupport.app(), "ana@correo.pe");
        Yuju.obtenerInstancia(TestSupport.app()).setBasecolor(Color.GREEN);
        finishLevel();

        Dialog coupon = showing(R.id.btnGetReward);
        assertEquals(160, ((BitmapDrawable) ((ImageView) coupon.findViewById(R.id.imgPremio)).getDrawable()).getBitmap().getWidth());
        assertNotNull(((ImageView) coupon.findViewById(R.id.iviIcon)).getDrawable());
        assertEquals("ana@correo.pe", TestSupport.text(coupon, R.id.txtEmail));
        assertEquals(Color.GREEN, buttonColour(coupon));
    }

    @Test
    public void withoutAGivenColourTheCouponTakesThemePrimaryElseRedAndADeviceEmail() throws Exception {
        // Two device accounts, only one of type com.google; the coupon fills in that account's
        // name as the email and colours the button with the theme's primary colour.
        shadowOf(AccountManager.get(TestSupport.app())).addAccount(new Account("Luis", "com.chat"));
        shadowOf(AccountManager.get(TestSupport.app())).addAccount(new Account("luis@correo.pe", "com.google"));
        GameActivity a = finishLevel();
        Dialog coupon = showing(R.id.btnGetReward);
        assertEquals(a.getResources().getColor(R.color.primary), buttonColour(coupon));
        assertEquals("luis@correo.pe", TestSupport.text(coupon, R.id.txtEmail));
        coupon.findViewById(R.id.btnCerrar).performClick();
        // Closing the coupon leads to the level popup, after which a new session is opened by
        // hand.
        TestSupport.popup();

        // A context whose theme is the platform Material theme rather than the app's; a prize
        // check through it shows a coupon with a red button.
        Resources.Theme bare = a.getResources().newTheme();
        bare.applyStyle(android.R.style.Theme_Material, true);
        Context noPrimary = new ContextWrapper(controller.get()) {
            @Override
            public Resources.Theme getTheme() {
                return bare;
            }
        };
        Result session = new Result();
        Yuju.obtenerInstancia(noPrimary).iniciarSesion("id", "key", session);
        TestSupport.waitUntil(() -> session.done);
        Yuju.obtenerInstancia(noPrimary).verificarPremio(new Result());
        assertEquals(Color.RED, buttonColour(showing(R.id.btnGetReward)));
    }

    @Test
    public void redeemingSendsTheEmailShowsTheAnswerThenThePopupAndKeepsTheEmail() throws Exception {
        finishLevel();
        Dialog coupon = showing(R.id.btnGetReward);

        // A blank email of two spaces keeps the same coupon on top and sends nothing, so the stock
        // stays at 10.
        redeem(coupon, "  ");
        TestSupport.idleFor(100);
        assertSame(coupon, TestSupport.latestDialog());
        assertEquals(10, server.stock());

        // A valid email closes the coupon, shows the toast, takes one prize and saves the email;
        // the newest dialog is not yet the level popup, which appears three seconds later.
        redeem(coupon, "ana@correo.pe");
        TestSupport.waitUntil(() -> !coupon.isShowing());
        assertEquals("El premio fue enviado a ana@correo.pe", ShadowToast.getTextOfLatestToast());
        assertEquals(9, server.stock());
        assertEquals("ana@correo.pe", YujuPreferences.getEmail(TestSupport.app()));
        assertNull(TestSupport.latestDialog().findViewById(R.id.tviMessage));
        TestSupport.idleFor(3000);
        assertEquals("Completó el nivel", TestSupport.text(TestSupport.popup(), R.id.tviMessage));
    }

    @Test
    public void theSameEmailAgainOpensTheFriendDialogByItself() throws Exception {
        finishLevel();
        Dialog first = showing(R.id.btnGetReward);
        redeem(first, "ana@correo.pe");
        TestSupport.waitUntil(() -> !first.isShowing());
        TestSupport.idleFor(3000);
        finishLevel();

        Dialog coupon = showing(R.id.btnGetReward);
        assertEquals("ana@correo.pe", TestSupport.text(coupon, R.id.txtEmail));
        // The email redeemed before is sent again as filled in; the toast answers it, and three
        // seconds later the friend dialog opens with the prize image while the token is still set.
        coupon.findViewById(R.id.btnGetReward).performClick();
        TestSupport.waitUntil(() -> !coupon.isShowing());
        assertEquals("ana@correo.pe ya recibió un premio: regálalo a un amigo", ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(3000);
        Dialog friend = showing(R.id.btnEnviarAmigo);
        assertNotNull(((BitmapDrawable) ((ImageView) friend.findViewById(R.id.iviPremio)).getDrawable()).getBitmap());
        assertFalse(Yuju.obtenerToken().isEmpty());
    }

    @Test
    public void theGiftIconOpensTheFriendDialogAndANameAndEmailRedeemForTheFriend() throws Exception {
        finishLevel();
        // The gift icon on the coupon opens the friend dialog.
        showing(R.id.btnGetReward).findViewById(R.id.iviGift).performClick();

        Dialog friend = showing(R.id.btnEnviarAmigo);
        ((EditText) friend.findViewById(R.id.txtNombreDialogoAmigo)).setText("Luis");
        ((EditText) friend.findViewById(R.id.txtEmailDialogoAmigo)).setText("luis@correo.pe");
        // A friend's name and email take one prize from the stock, and the level popup follows
        // three seconds later.
        friend.findViewById(R.id.btnEnviarAmigo).performClick();
        TestSupport.waitUntil(() -> !friend.isShowing());
        assertEquals("El premio fue enviado a luis@correo.pe", ShadowToast.getTextOfLatestToast());
        assertEquals(9, server.stock());
        TestSupport.idleFor(3000);
        assertEquals("Completó el nivel", TestSupport.text(TestSupport.popup(), R.id.tviMessage));
    }

    @Test
    public void closingTheCouponOrTheFriendDialogEndsTheTransactionAndThePopupShows() throws Exception {
        finishLevel();
        // Three rounds, each on a new level signed in again by finishLevel: the coupon's close
        // button, the friend dialog's close button and Back on the friend dialog each bring up the
        // level popup and empty the token.
        showing(R.id.btnGetReward).findViewById(R.id.btnCerrar).performClick();
        assertEquals("Completó el nivel", TestSupport.text(TestSupport.popup(), R.id.tviMessage));
        assertEquals("", Yuju.obtenerToken());

        finishLevel();
        showing(R.id.btnGetReward).findViewById(R.id.iviGift).performClick();
        showing(R.id.btnEnviarAmigo).findViewById(R.id.btnCerrarDialogoAmigo).performClick();
        assertEquals("Completó el nivel", TestSupport.text(TestSupport.popup(), R.id.tviMessage));
        assertEquals("", Yuju.obtenerToken());

        finishLevel();
        showing(R.id.btnGetReward).findViewById(R.id.iviGift).performClick();
        showing(R.id.btnEnviarAmigo).onBackPressed();
        assertEquals("Completó el nivel", TestSupport.text(TestSupport.popup(), R.id.tviMessage));
        assertEquals("", Yuju.obtenerToken());
    }

    @Test
    public void thePolicyLinkInEitherDialogOpensThePolicyPage() throws Exception {
        GameActivity a = finishLevel();
        // The policy link starts an ACTION_VIEW intent for the policy page and the coupon stays
        // up, so the same link is then tried from the friend dialog.
        showing(R.id.btnGetReward).findViewById(R.id.tviPoliticas).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://rewards.example/politicaprivacidad", page.getDataString());

        showing(R.id.btnGetReward).findViewById(R.id.iviGift).performClick();
        showing(R.id.btnEnviarAmigo).findViewById(R.id.tviPoliticas).performClick();
        assertEquals("https://rewards.example/politicaprivacidad", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoServerOrNoPrizeLeftTheFailureIsReportedAndThePopupShows() throws Exception {
        // With the server stopped, sign-in fails with the no-connection message; the activity is
        // finished and finishLevel later starts a fresh game, since the controller is still null.
        server.stop();
        GameActivity a = TestSupport.startGame().get();
        Result signIn = new Result();
        Yuju.obtenerInstancia(a).iniciarSesion("id", "key", signIn);
        TestSupport.waitUntil(() -> signIn.failure != null);
        assertEquals("El dispositivo móvil no tiene conexión a internet en estos momentos.", signIn.failure.getMessage());
        a.finish();

        // A server with no prizes: the finished level goes to the popup and the token is empty.
        serve(0);
        finishLevel();
        assertEquals("Completó el nivel", TestSupport.text(TestSupport.popup(), R.id.tviMessage));
        assertEquals("", Yuju.obtenerToken());
    }

    @Test
    public void aPrizeImageThatCannotLoadIsReportedAndThePopupShows() throws Exception {
        controller = TestSupport.startGame();
        TestSupport.waitUntil(() -> !Yuju.obtenerToken().isEmpty());
        // The queue's listener opens this latch when the network dispatch of a request whose url
        // ends in checkReward finishes.
        CountDownLatch answered = new CountDownLatch(1);
        YujuColaSingleton.obtenerInstancia(TestSupport.app()).obtenerRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request.getUrl().endsWith("checkReward")) answered.countDown();
        });
        TestSupport.findAll(controller.get());
        // The clock's next tick sends the prize check; Volley has posted its answer to the main
        // thread when its dispatch finishes, and the server goes away before the main thread
        // handles it, so the image that the answer names cannot be fetched.
        while (!(TestSupport.latestDialog() instanceof ProgressDialog)) shadowOf(Looper.getMainLooper()).runOneTask();
        // At most ten seconds are allowed for that answer; the server stops only after it.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        server.stop();

        // The failed image load ends the session, and the level popup still shows.
        assertEquals("Completó el nivel", TestSupport.text(TestSupport.popup(), R.id.tviMessage));
        assertEquals("", Yuju.obtenerToken());
    }

    @Test
    public void refusedSignInErrorAnswersAndCallsWithoutASessionReportFailures() throws Exception {
        GameActivity a = TestSupport.startGame().get();
        TestSupport.waitUntil(() -> !Yuju.obtenerToken().isEmpty());
        // The game is finished and state reset; after that the library reports that no session is
        // open.
        a.finish();
        TestSupport.reset();

        Result noSession = new Result();
        Yuju.obtenerInstancia(TestSupport.app()).verificarPremio(noSession);
        assertEquals("Usted no ha iniciado sesión", noSession.failure.getMessage());
        Result refused = new Result();
        // An empty key is refused with its message and no token is kept.
        Yuju.obtenerInstancia(TestSupport.app()).iniciarSesion("id", "", refused);
        TestSupport.waitUntil(() -> refused.failure != null);
        assertEquals("Faltan el id o la llave de la aplicación", refused.failure.getMessage());
        assertEquals("", Yuju.obtenerToken());

        // finishLevel starts a new game and signs in; an email without an at sign then leads to
        // the level popup, an empty token and a stock still at 10.
        finishLevel();
        redeem(showing(R.id.btnGetReward), "ana-sin-arroba");
        assertEquals("Completó el nivel", TestSupport.text(TestSupport.popup(), R.id.tviMessage));
        assertEquals("", Yuju.obtenerToken());
        assertEquals(10, server.stock());
    }
}
