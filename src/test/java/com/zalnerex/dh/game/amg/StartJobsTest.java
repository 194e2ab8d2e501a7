/*
 * Launches the game activity under Robolectric through GameHarness and checks the start-up path:
 * window flags and views, the rewarded ad and billing callbacks, the Korean privacy consent gate,
 * the Google and Play Games sign-in gates, loading to 100%, the retry when the network time cannot
 * be read, the server prefetch and entry to the main screen. Got records each InputCallback result
 * as a prefixed string so a test can compare the whole sequence at once. Tests that set up the
 * fake server or connectivity do it before launching, because the launch reads them.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.sound.GameSave;
import app.ui2.LoadingScreen;
import app.ui2.MainScreen;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 1-7 and 13: the start, its sign-in gates, loading, the time and the prefetch, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /** InputCallback that records what it got. */
    static final class Got implements InputCallback {
        /**
         * Results in the order they arrive, prefixed "ok:" or "fail:" so success and failure with
         * the same text stay apart.
         */
        final List<String> results = new ArrayList<>();

        @Override
        public void onSuccess(String intent) {
            results.add("ok:" + intent);
        }

        @Override
        public void onFailure(String errData) {
            results.add("fail:" + errData);
        }
    }

    @Test
    public void job1BootstrapsTheWindowTheGameViewAdsAndBilling() throws Exception {
        try (GameHarness h = new GameHarness().launch()) {
            int flags = h.launcher.getWindow().getAttributes().flags;
            // Both flags must be set together in the window's flag bits, each checked with its own
            // mask.
            assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            // The first child of the content view holds the game view as its own first child.
            ViewGroup root = (ViewGroup) ((ViewGroup) h.launcher.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("Game Screen", root.getChildAt(0).getContentDescription());
            assertSame(h.launcher, GameUtils.config);
            assertTrue(h.screen() instanceof LoadingScreen);

            // the rewarded ad was loaded at start: showing it rewards at once
            Got ad = new Got();
            // The callback is set before the ad is shown; an immediate reward arrives as onSuccess
            // with an empty string, giving exactly "ok:".
            GameUtils.serverMenu.callback = ad;
            h.launcher.showInterstitialAd();
            // One frame lets the posted callback run before the results are read.
            h.frame();
            assertEquals(List.of("ok:"), ad.results);
            // billing is connected and knows the products: a purchase reaches the store (unpaid here)
            Got buy = new Got();
            GameUtils.stageManager.callback = buy;
            // Buying the first product id reaches the store, which leaves it unpaid, so the
            // callback gets onFailure with the localized error.fail text.
            h.launcher.purchaseItem(GameUtils.stageManager.skuIds[0]);
            h.frame();
            assertEquals(List.of("fail:" + GameUtils.localize("error.fail")), buy.results);
        }
    }

    @Test
    @Config(qualifiers = "ko")
    public void job2KoreanFirstRunAsksForPrivacyConsent() throws Exception {
        try (GameHarness h = new GameHarness().launch()) {
            // The ko qualifier gives a first run in Korean, where the consent prompt blocks the
            // sign-in button until answered.
            h.await("동의", 10);
            assertNull("no sign-in before consent", h.find("btn_google_signin_light_normal_web"));
            h.tap("보기");
            // The view button starts an ACTION_VIEW intent for the privacy page; Robolectric
            // records it instead of opening it.
            Intent view = shadowOf(h.launcher).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://docs.example/privacy", view.getDataString());

            h.tap("동의");
            // Consent is saved as "Y" in the isPrivacy preference, the prompt closes and the
            // sign-in button then appears.
            assertEquals("Y", GameSave.getInstance().getPreference("isPrivacy"));
            assertNull(h.find("동의"));
            h.await("btn_google_signin_light_normal_web", 10);
            assertEquals("ko", GameSave.getInstance().getLanguage());
        }
    }

    @Test
    @Config(qualifiers = "ko")
    public void job2QuitLeavesTheGameWithoutConsent() throws Exception {
        try (GameHarness h = new GameHarness().launch()) {
            // The quit button finishes the activity and leaves isPrivacy at anything but "Y".
            h.tap(h.await("종료", 10));
            h.frame();
            assertTrue(h.launcher.isFinishing());
            assertFalse("Y".equals(GameSave.getInstance().getPreference("isPrivacy")));
        }
    }

    @Test
    public void job3And4NewPlayerSignsInToGoogleThenPlayGames() throws Exception {
        try (GameHarness h = new GameHarness().launch()) {
            h.await("btn_google_signin_light_normal_web", 10);
            assertNull(h.find("Play Games Signin"));
            h.signInGoogle();
            // Google sign-in first removes its button and only then shows the Play Games prompt,
            // so the two waits run in that order.
            h.await(() -> h.find("btn_google_signin_light_normal_web") == null, 5, "the Google button to go");
            h.await("Google Play Games Signin.", 5);

            h.signInPlayGames();
            // After Play Games sign-in the session key is the harness player id.
            assertEquals(h.player, GameUtils.saveData.sessionKey);
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
        }
    }

    @Test
    public void job3CancelledGoogleSignInKeepsTheGate() throws Exception {
        try (GameHarness h = new GameHarness().launch()) {
            h.tap(h.await("btn_google_signin_light_normal_web", 10));
            // no account on the device: Google's screen comes back cancelled
            Intent signIn = shadowOf(h.launcher).getNextStartedActivityForResult().intent;
            shadowOf(h.launcher).receiveResult(signIn, android.app.Activity.RESULT_CANCELED, new Intent());
            h.frame();
            assertEquals("Google login cancel.", GameHarness.toast());
            // After a second the Google gate is still there and the Play Games prompt never
            // showed.
            h.idle(1);
            assertNotNull(h.find("btn_google_signin_light_normal_web"));
            assertNull(h.find("Play Games Signin"));
        }
    }

    @Test
    public void job4PlayGamesGateStaysWhileNobodyIsSignedIn() throws Exception {
        try (GameHarness h = new GameHarness().launch()) {
            h.signInGoogle();
            h.tap(h.await("Play Games Signin", 10));
            h.idle(1);
            // With no Play Games player on the device the prompt stays and loading never moves on.
            assertNotNull("no Play Games player on the device", h.find("Play Games Signin"));
            assertTrue(h.screen() instanceof LoadingScreen);
        }
    }

    @Test
    public void job5LoadsToOneHundredPercentAndOpensTheMainScreen() throws Exception {
        try (GameHarness h = new GameHarness().launchSignedIn()) {
            LoadingScreen loading = (LoadingScreen) h.screen();
            List<String> shown = new ArrayList<>();
            h.await(() -> {
                // Each poll looks for a label ending in "%" on the loading stage and records its
                // text only when it differs from the last one recorded, so shown is the sequence
                // of distinct progress readings.
                Actor label = GameHarness.find(loading.stage2.getRoot(), a -> String.valueOf(GameHarness.text(a)).endsWith("%"));
                String text = label == null ? null : GameHarness.text(label);
                if (text != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) {
                    shown.add(text);
                }
                return h.screen() instanceof MainScreen;
            }, 30, "the main screen");
            // The last reading before the main screen must be exactly "100%".
            assertEquals("100%", shown.get(shown.size() - 1));
            assertEquals(1f, Assets.manager.getProgress(), 0f);
            assertEquals(0, Assets.manager.getQueuedAssets());
            assertNull("no loading error", GameHarness.toast());
            assertEquals("en", GameSave.getInstance().getLanguage());
            // Outside Korean the consent is stored as "Y" without a prompt.
            assertEquals("consent without asking outside Korean", "Y", GameSave.getInstance().getPreference("isPrivacy"));
            assertEquals("Retry", GameUtils.localize("other.retry"));
            assertTrue(GameSave.getInstance().isOption("music"));
        }
    }

    @Test
    public void job6WithoutANetworkTimeThePlayerRetries() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is saved and then cleared before launch, so the first time request
        // fails and the retry button shows.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try (GameHarness h = new GameHarness().launchSignedIn()) {
            h.tap(h.await(GameUtils.localize("other.retry"), 10));
            assertEquals("Internet connection is required.\nPlease try again.", GameHarness.toast());
            assertTrue(h.screen() instanceof LoadingScreen);

            // With the network back, the same retry button reaches the main screen and a positive
            // server time offset.
            shadowOf(cm).setActiveNetworkInfo(wifi);
            h.tap(GameUtils.localize("other.retry"));
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            assertTrue(GameUtils.getServerTimeOffset() > 0);
        }
    }

    @Test
    public void job7PrefetchesTheServerPostsAndCoupons() throws Exception {
        try (GameHarness h = new GameHarness()) {
            // The post runs from today to a far end date, so it is active at launch; the harness
            // is built without launching so the fake server is filled first.
            String today = GameUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
            h.server.addPost("welcome", today, "29991231", "gem", 100, null);
            h.server.addCoupon("cpwelcome", 0, 0, 0, "gem", 50);
            h.launchSignedIn();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            // The prefetched JSON strings must contain the quoted post and coupon ids, showing
            // both lists were fetched before the main screen.
            assertTrue(GameUtils.eventListJson.contains("\"welcome\""));
            assertTrue(GameUtils.lastNotice.contains("\"cpwelcome\""));
            assertTrue("an unseen running post lights the message mark", GameUtils.hasActiveEvent());
        }
    }

    @Test
    public void job13EntersTheMainGameInLoginMode() throws Exception {
        try (GameHarness h = new GameHarness()) {
            MainScreen main = h.toMainScreen();
            // The six main buttons are named btn1 to btn6.
            for (int i = 1; i <= 6; i++) {
                assertNotNull(h.find("btn" + i));
            }
            // Entering the main game stores a positive battleDRewardDate value.
            assertTrue(Long.parseLong(GameSave.getInstance().getValue("battleDRewardDate")) > 0);
            h.idle(1);
            // A second later the same main screen object is still current.
            assertSame(main, h.screen());
        }
    }
}
