/*
 * Robolectric tests that drive the shop screens through GameHarness taps and then check the saved
 * gems, stones, mileage, owned items and quest counters. Each test opens its own harness in
 * try-with-resources; start and shop put a fresh player on the main screen with an exact gem
 * balance, which all later arithmetic starts from. The tap helpers first clear the idle battle's
 * defeat tip, because the battle keeps running behind the shop. Real-money taps succeed only after
 * BillingClient.setNextPurchasePaid(true), a static flag that unpaid resets after every test.
 */
package com.zalnerex.dh.game.amg;

import static com.zalnerex.dh.game.amg.GameHarness.gems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.asset.GameUtils;
import app.battle.ui.ItemRevealPanel;
import app.battle.ui.NoticeActor;
import app.grow.ShopPanel;
import app.pet.SummonPanel;
import app.sound.GameData;
import app.sound.GameSave;
import app.ui2.MainScreen;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 80-88: summons, the item shop, purchases with real money, ads, mileage, costumes and timed offers. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    @After
    public void unpaid() {
        // The flag is static, so a paid purchase set up but not used would otherwise make billing
        // succeed in the next test; unpaidOrOfflineActionsChangeNothing relies on the unpaid
        // default.
        BillingClient.setNextPurchasePaid(false);
    }

    /** A new player with these gems on the main screen. */
    static void start(GameHarness h, int gems) {
        h.toMainScreen();
        h.awaitLoaded();
        h.closePopups();
        // Popups are closed before the gems are granted, and every expected total in the tests
        // starts from exactly this balance.
        GameSave.getInstance().changeGem(true, gems);
    }

    /** ... who opens the shop tab (btn6). */
    static ShopPanel shop(GameHarness h, int gems) {
        start(h, gems);
        h.tap("btn6");
        // Takes the first ShopPanel anywhere under the stage root; if the tab did not open this is
        // null and the test fails at its first use.
        return (ShopPanel) GameHarness.find(h.stage().getRoot(), a -> a instanceof ShopPanel);
    }

    static void tap(GameHarness h, String key) {
        // A defeat tip left on screen would take the tap meant for the shop, so it is cleared
        // first.
        dismissDefeat(h);
        h.tap(key);
    }

    static void tap(GameHarness h, Actor actor) {
        dismissDefeat(h);
        h.tap(actor);
    }

    /** Taps the button with this name or text, inside root (where the screen shows it twice). */
    static void tap(GameHarness h, Actor root, String key) {
        dismissDefeat(h);
        // Matches either the actor name or its shown text, so both ids such as buyBtn2_s and
        // localized tab labels work; scrollTo brings a button in a scrolled list into view so the
        // tap hits it.
        Actor a = GameHarness.find(root, b -> b instanceof Button && (key.equals(b.getName()) || key.equals(GameHarness.text(b))));
        assertNotNull("nothing shows " + key, a);
        h.tap(h.scrollTo(a));
    }

    /** The idle battle goes on meanwhile; when it is lost, the player taps its tip away. */
    static void dismissDefeat(GameHarness h) {
        Actor guide = (Actor) GameUtils.dialogs.get("guideDialog");
        // Dialogs stay cached in GameUtils.dialogs after closing, so only a non-null stage means
        // the tip is on screen now.
        if (guide != null && guide.getStage() != null) {
            h.tap(guide, 5, 5);
        }
    }

    /** The reward popup once its cards are revealed. */
    static SummonPanel result(GameHarness h) {
        SummonPanel p = (SummonPanel) GameUtils.dialogs.get("boxRewardDialog");
        // The popup is read once and then polled; if it was never created the condition stays
        // false and the wait fails after 10 seconds, and busy stays true until the cards finish
        // revealing.
        h.await(() -> p != null && p.getStage() != null && !p.busy, 10, "the revealed rewards");
        return p;
    }

    /** Closes the reward popup with a touch, as the player does. */
    static void close(GameHarness h, SummonPanel p) {
        dismissDefeat(h);
        h.tap(p, 5, 600);
        // A touch that closes the popup removes it from the stage, which the null stage confirms.
        assertNull(p.getStage());
    }

    static int cards(Actor panel) {
        int[] n = {0};
        // The predicate counts each ItemRevealPanel and then returns false (the count is never
        // negative), so find never stops early and visits the whole tree; with 11 cards shown n
        // ends at 11.
        GameHarness.find(panel, a -> a instanceof ItemRevealPanel && ++n[0] < 0);
        return n[0];
    }

    static int value(String key) {
        String v = GameSave.getInstance().getValue(key);
        // A key that was never stored reads as empty and counts as 0, so a new player's mileage or
        // keys give 0.
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    static int stones() {
        // The stone count is stored as a string and parsed here; a non-numeric value would throw.
        return Integer.parseInt(GameSave.getInstance().getItemShopStone(false));
    }

    /** The summed exp (column col) of the rows whose id matches. */
    static int exp(Map<String, String[]> rows, String id, int col) {
        int sum = 0;
        for (Map.Entry<String, String[]> e : rows.entrySet()) {
            // String.matches needs the whole key to match, so "s\\d+" takes s1 and s12 but not a
            // key with other letters after the s.
            sum += e.getKey().matches(id) ? GameUtils.parseIntSafe(e.getValue()[col]) : 0;
        }
        return sum;
    }

    /** The weapons of a kind owned, less those that kills in the idle battle behind the shop dropped. */
    static int weapons(String kind) {
        // Drops are kept in item_weaponR plus the kind, so subtracting them leaves only what the
        // shop gave; with 15 owned and 3 dropped this returns 12.
        return exp(GameData.getInstance().getWeaponMap(), kind + "\\d+", 1) - (int) GameData.getInstance().getDouble("item_weaponR" + kind);
    }

    static int skills() {
        // Column 2 of every skill row is summed, so one more skill from any summon raises the
        // total by one.
        return exp(GameData.getInstance().getSkillMap(), ".*", 2);
    }

    static int heroes(String[] ids) {
        int sum = 0;
        for (String id : ids) {
            // Column 2 of each hero's data is added up; job83 checks this same column reaching 2
            // after a pack.
            sum += GameUtils.parseIntSafe(GameData.getInstance().getHeroData(id)[2]);
        }
        return sum;
    }

    @Test
    public void job80SummonsWeaponsAndSkillsForGemsOrForAnAd() throws Exception {
        try (GameHarness h = new GameHarness()) {
            ShopPanel shop = shop(h, 10000);
            int sWeapons = weapons("s");
            // Eleven weapons for 500 gems, taking 10000 to 9500.
            tap(h, shop, "buyBtn2_s");
            SummonPanel result = result(h);
            assertEquals(11, cards(result));
            assertEquals(9500, gems());
            assertEquals(sWeapons + 11, weapons("s"));
            // Index 1 of the QAs quest data counts the weapons summoned.
            assertEquals(11, (int) GameData.getInstance().getQuestData("QAs")[1]);
            assertTrue("the repeat buttons", h.shown().containsAll(List.of("X 33", "1,500", "X 220", "10,000")));
            close(h, result);

            int k = skills();
            // A single skill summon costs 150 gems, 9500 to 9350.
            tap(h, shop, "buyBtn1_k");
            assertEquals(1, cards(result(h)));
            assertEquals(9350, gems());
            assertEquals(k + 1, skills());
            close(h, result);

            int c = weapons("c");
            tap(h, shop, "adsBtn_c");
            // The ad offer waits for its confirmation text, filled with 10 and 20, before the
            // player accepts.
            h.await(GameUtils.localizeWithArgs("confirm.ads2", "10", "20"), 5);
            tap(h, GameUtils.localize("ads.show"));
            assertEquals("base 10 summons for the ad", 10, cards(result(h)));
            assertEquals(c + 10, weapons("c"));
            // The ad summon spends no gems, so the balance stays at 9350.
            assertEquals(9350, gems());
            double[] ads = GameData.getInstance().getActiveTime("adsShopC");
            assertEquals(1, (int) ads[0]);
            assertEquals("the next ad grants one more", 1, (int) ads[2]);
            close(h, result);
            Button adsButton = shop.findActor("adsBtn_c");
            assertTrue("cooling down", adsButton.isDisabled());
            // The disabled button shows the cooldown as minutes and seconds, starting with 04 or
            // 05.
            assertTrue(GameHarness.text(adsButton).matches("0[45]:\\d\\d"));
        }
    }

    @Test
    public void job81SummonLevelRewardsAreClaimedAndRatesShown() throws Exception {
        try (GameHarness h = new GameHarness()) {
            // 16500 gems pays for the 11-summon and then the 110 repeat exactly, leaving 0.
            ShopPanel shop = shop(h, 16500);
            tap(h, shop, "buyBtn2_k");
            SummonPanel result = result(h);
            tap(h, "X 110");
            result(h);
            assertEquals(0, gems());
            close(h, result);
            // 11 plus 110 summons gives 121 in index 1 of QAk, enough for summon level 2.
            assertEquals(121, (int) GameData.getInstance().getQuestData("QAk")[1]);
            assertEquals(GameUtils.localize("other.summon.level") + " 2", GameHarness.text(shop.findActor("summonLb_k")));
            NoticeActor marker = shop.findActor("summonPerActor_k");
            assertTrue("a reward is ready", marker.animating);

            int k = skills();
            tap(h, marker);
            result = result(h);
            assertTrue(h.shown().contains(GameUtils.localize("other.reward")));
            // The level reward lists two entries: 100 gems and one skill, both checked below.
            assertEquals(2, result.resultList.size);
            assertEquals(100, gems());
            assertEquals(k + 1, skills());
            // Index 0 of QAk counts claimed level rewards, so the same reward cannot be claimed
            // twice.
            assertEquals(1, (int) GameData.getInstance().getQuestData("QAk")[0]);
            assertFalse(marker.animating);
            close(h, result);

            // With no reward waiting, the same marker opens the rate table instead, which shows
            // percentages and costs nothing.
            tap(h, marker);
            h.await(GameUtils.localize("shop.summon.info.k"), 5);
            assertTrue(h.shown().contains(GameUtils.localize("other.summon.level") + " 2"));
            assertTrue(h.shown().stream().anyMatch(t -> t.matches("\\d+\\.\\d+%")));
            h.closePopups();
            assertEquals("the rates cost nothing", 100, gems());
        }
    }

    @Test
    public void job82ItemShopStonesDrawTenOrAHundredItems() throws Exception {
        try (GameHarness h = new GameHarness()) {
            start(h, 0);
            // 1100 stones pay for one draw of ten (100 stones) and one draw of a hundred (1000
            // stones), ending at 0.
            GameSave.getInstance().changeItemShopStone(true, 1100);
            tap(h, "btn_money_f");
            Actor itemShop = (Actor) GameUtils.dialogs.get("itemShopDialog");
            h.await("1100", 5);
            tap(h, itemShop, "btn1");
            SummonPanel result = result(h);
            assertEquals(1000, stones());
            assertTrue(h.shown().contains(GameUtils.localize("other.itemShopList2")));
            // The player started with 0 gems, so the balance must equal the gems the popup lists.
            assertEquals(gemsIn(result), gems());
            close(h, result);

            long before = gems();
            tap(h, itemShop, "btn3");
            result = result(h);
            assertEquals(0, stones());
            // The hundred draws add exactly the gems listed in their merged popup.
            assertEquals("a hundred draws are shown merged", before + gemsIn(result), gems());
            close(h, result);
        }
    }

    /** The gems a reward popup lists. */
    static long gemsIn(SummonPanel p) {
        long sum = 0;
        for (String r : p.resultList) {
            String[] f = r.split("=");
            // Each entry is split on "="; when the third field is gem, the fourth is its amount
            // with thousands commas removed, so 1,000 adds 1000.
            sum += f[2].equals("gem") ? Long.parseLong(f[3].replace(",", "")) : 0;
        }
        return sum;
    }

    @Test
    public void job83GemsAndPacksAreBoughtWithRealMoney() throws Exception {
        try (GameHarness h = new GameHarness()) {
            ShopPanel shop = shop(h, 0);
            tap(h, shop, GameUtils.localize("other.product"));
            // The paid flag is set just before the tap that starts the purchase.
            BillingClient.setNextPurchasePaid(true);
            tap(h, shop, "shopGemBuyBtn_0");
            SummonPanel result = result(h);
            assertEquals("the first purchase pays double", 4000, gems());
            // The gem pack also grants 11 mileage.
            assertEquals(11, value("mileage"));
            assertTrue(GameSave.getInstance().hasShop("shopgem1"));
            assertTrue(GameSave.getInstance().getValue("userOrderNo").startsWith("GPA."));
            close(h, result);
            // After the first purchase the gem button's label shows the amount plus the same
            // amount again.
            assertTrue(h.shown().contains("1,000 + 1,000"));

            // pack 4 asks for a grade 6 hero first
            tap(h, shop, GameUtils.localize("shop.tab.pack1"));
            // buyBtn_3 is pack 4, since buttons count from 0.
            tap(h, shop, "buyBtn_3");
            h.await(GameUtils.localize("other.hero.grade6.select"), 5);
            tap(h, "heroBtn_kingNightHero");
            BillingClient.setNextPurchasePaid(true);
            tap(h, GameUtils.localize("other.buy"));
            result(h);
            // Pack 4 adds 60000 gems (4000 to 64000) and 330 mileage (11 to 341).
            assertEquals(64000, gems());
            assertEquals(341, value("mileage"));
            assertEquals(2, GameUtils.parseIntSafe(GameData.getInstance().getHeroData("kingNightHero")[2]));
            // The buy counter reads 1 of 3.
            assertTrue(h.shown().contains(GameUtils.localizeWithArgs("shop.buyTypeO", "1", "3")));

            // After a relaunch the values are read again from the saved game, so they prove that
            // the purchase was written to the save.
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            assertEquals("the purchases are saved", 64000, gems());
            assertEquals(341, value("mileage"));
            assertTrue(GameSave.getInstance().hasShop("shoppackb4"));
            assertEquals(2, GameUtils.parseIntSafe(GameData.getInstance().getHeroData("kingNightHero")[2]));
        }
    }

    @Test
    public void job84AnAdOrTheDailyFreeGemsGiveGems() throws Exception {
        try (GameHarness h = new GameHarness()) {
            ShopPanel shop = shop(h, 0);
            tap(h, shop, GameUtils.localize("other.product"));
            tap(h, shop, "shopGemBtn_adsGemFree");
            // The daily free gems give 100 and then disable the button at its limit of one.
            assertEquals(100, gems());
            Button free = shop.findActor("shopGemBtn_adsGemFree");
            assertEquals("(1 / 1)", GameHarness.text(free));
            assertTrue(free.isDisabled());

            tap(h, shop, "shopGemBtn_adsGem");
            // One frame runs before the balance is read; the ad adds 50 gems, 100 to 150.
            h.frame();
            assertEquals(150, gems());
            assertEquals(1, (int) GameData.getInstance().getActiveTime("adsGem")[0]);
            Button ad = shop.findActor("shopGemBtn_adsGem");
            // Idling lets the cooldown label show before it is checked; tapping the disabled
            // button then grants nothing.
            h.idle(1.2f);
            assertTrue("cooling down", ad.isDisabled() && GameHarness.text(ad).matches("0[45]:\\d\\d"));
            tap(h, ad);
            assertEquals(150, gems());
        }
    }

    @Test
    public void job85GeneralItemsForGemsOrAds() throws Exception {
        try (GameHarness h = new GameHarness()) {
            ShopPanel shop = shop(h, 1500);
            tap(h, shop, GameUtils.localize("other.item"));
            tap(h, shop, "shopItemBuyBtn_0");
            // The first item is bought with an ad and gives 50 stones, with two ad buys left
            // today.
            assertEquals("item 1 for an ad", 50, stones());
            assertEquals("( 1 / 3 )", GameHarness.text(((Group) shop.findActor("shopItemBuyBtn_0")).findActor("shopItemBuyBtnDesLb")));
            tap(h, shop, "shopItemBuyBtn_3");
            // Item 4 costs 1000 gems (1500 to 500) and gives 100 keyR; index 1 of its record
            // counts today's buys.
            assertEquals(500, gems());
            assertEquals(100, value("keyR"));
            assertEquals(1, GameUtils.parseIntSafe(GameData.getInstance().getRecord("shopItem4")[1]));
        }
    }

    @Test
    public void job86MileageIsTradedForItems() throws Exception {
        try (GameHarness h = new GameHarness()) {
            ShopPanel shop = shop(h, 0);
            GameSave.getInstance().changeMileage(true, 850);
            tap(h, shop, GameUtils.localize("other.product"));
            tap(h, shop, GameUtils.localize("other.mileage"));
            h.await("850", 5);
            // Item 1 costs 50 mileage for one keyC, three times a day.
            tap(h, shop, "mBuyBtn_1");
            assertEquals(800, value("mileage"));
            assertEquals(1, value("keyC"));
            assertTrue(h.shown().contains(GameUtils.localize("other.period.day") + " ( 1 / 3 )"));
            tap(h, shop, "mBuyBtn_0");
            // Item 0 costs 500 mileage (800 to 300) for 20000 gems.
            assertEquals(300, value("mileage"));
            assertEquals(20000, gems());

            // heroIdsByGrade counts from 0, so index 4 lists the grade 5 heroes.
            int grade5 = heroes(GameData.getInstance().heroIdsByGrade[4]);
            tap(h, shop, "mBuyBtn_7");
            close(h, result(h));
            // Item 7 spends the last 300 mileage on one random grade 5 hero, once a week.
            assertEquals(0, value("mileage"));
            assertEquals("a grade 5 hero", grade5 + 1, heroes(GameData.getInstance().heroIdsByGrade[4]));
            assertTrue("once a week", ((Button) shop.findActor("mBuyBtn_7")).isDisabled());
        }
    }

    @Test
    public void job87CostumesAreBoughtAndEquipped() throws Exception {
        try (GameHarness h = new GameHarness()) {
            ShopPanel shop = shop(h, 60000);
            tap(h, shop, GameUtils.localize("other.costume"));
            tap(h, shop, "cBuyBtn_1");
            // Costume A costs 20000 gems and is equipped at once.
            assertEquals(40000, gems());
            assertTrue(GameSave.getInstance().hasShop("shopcostumea"));
            assertEquals("A", GameSave.getInstance().getValue("equipCostume"));
            tap(h, shop, "cBuyBtn_0");
            // Costume 0 unequips, leaving equipCostume empty.
            assertEquals("", GameSave.getInstance().getValue("equipCostume"));
            tap(h, shop, "cBuyBtn_1");
            assertEquals("owned: equipped for free", 40000, gems());
            assertEquals("A", GameSave.getInstance().getValue("equipCostume"));

            BillingClient.setNextPurchasePaid(true);
            tap(h, shop, "cBuyBtn_2");
            close(h, result(h));
            assertTrue(GameSave.getInstance().hasShop("shopcostumeh"));
            assertEquals("H", GameSave.getInstance().getValue("equipCostume"));
            // The paid costume H adds 60 mileage and 15000 gems (40000 to 55000) and replaces A as
            // the equipped costume.
            assertEquals(60, value("mileage"));
            assertEquals("the costume comes with gems", 55000, gems());

            tap(h, shop, GameUtils.localize("other.transform"));
            tap(h, shop, "cBuyBtn_1");
            // The transform costume costs 40000 gems and fills equipTrCostume, a separate slot, so
            // costume H stays equipped.
            assertEquals(15000, gems());
            assertEquals("FA", GameSave.getInstance().getValue("equipTrCostume"));
            assertEquals("H", GameSave.getInstance().getValue("equipCostume"));
        }
    }

    @Test
    public void job88StageMilestonesOpenTimedOffers() throws Exception {
        try (GameHarness h = new GameHarness()) {
            start(h, 0);
            // the battle clears stage 100: offer 1 for 6 hours
            GameSave.getInstance().updateWave(GameUtils.encodeInt(100));
            GameData.getInstance().battle.handleStageUnlock(GameUtils.encodeInt(101));
            h.await(GameUtils.localize("shop.shoptime1"), 5);
            // The six-hour timer may already have ticked to 359 minutes when it is read.
            assertTrue(h.shown().contains("360m") || h.shown().contains("359m"));
            Actor offers = (Actor) GameUtils.dialogs.get("shopTimeDialog");
            dismissDefeat(h);
            // A touch near the dialog corner closes it.
            h.tap(offers, 5, 5);
            assertNull(offers.getStage());

            // stage 200 cleared: offer 2 opens, and the arrows page between the two
            GameSave.getInstance().updateWave(GameUtils.encodeInt(200));
            GameData.getInstance().battle.handleStageUnlock(GameUtils.encodeInt(201));
            h.await(GameUtils.localize("shop.shoptime2"), 5);
            h.idle(0.5f);
            tap(h, GameHarness.find(offers, a -> "left".equals(a.getName())));
            h.await(GameUtils.localize("shop.shoptime1"), 5);
            BillingClient.setNextPurchasePaid(true);
            // Buying offer 1 adds 30000 gems and 55 mileage.
            tap(h, "buyBtn_0");
            close(h, result(h));
            assertEquals(30000, gems());
            assertEquals(55, value("mileage"));
            assertTrue(GameSave.getInstance().hasShop("shoptime1"));
            assertTrue("sold", ((Button) h.find("buyBtn_0")).isDisabled());
            tap(h, GameHarness.find(offers, a -> "right".equals(a.getName())));
            h.await(GameUtils.localize("shop.shoptime2"), 5);
            // Sold state is kept per offer, so offer 2's button stays enabled.
            assertFalse(((Button) h.find("buyBtn_0")).isDisabled());
            dismissDefeat(h);
            h.tap(offers, 5, 5);

            // the countdown button reopens the offer still running
            tap(h, "btn_shop");
            // btn_shop on the main screen reopens the offer that is still running.
            h.await(GameUtils.localize("shop.shoptime2"), 5);
        }
    }

    @Test
    public void withoutEnoughCurrencyNothingIsSpent() throws Exception {
        try (GameHarness h = new GameHarness()) {
            start(h, 1400);
            tap(h, "btn_money_f");
            // The stones are granted after the item shop opens; 90 is below the 100 a draw needs.
            GameSave.getInstance().changeItemShopStone(true, 90);
            tap(h, (Actor) GameUtils.dialogs.get("itemShopDialog"), "btn1");
            assertTrue(h.shown().contains(GameUtils.localize("error.no.itemShopStone")));
            assertEquals(90, stones());
            h.closePopups();

            int s = weapons("s");
            tap(h, "btn6");
            ShopPanel shop = (ShopPanel) GameHarness.find(h.stage().getRoot(), a -> a instanceof ShopPanel);
            // buyBtn3_s costs more than the 1400 gems held, so no reward popup opens and no weapon
            // is added.
            tap(h, shop, "buyBtn3_s");
            assertTrue(h.shown().contains(GameUtils.localize("error.buy.gem")));
            assertNull(GameUtils.dialogs.get("boxRewardDialog"));
            assertEquals(s, weapons("s"));

            tap(h, shop, GameUtils.localize("other.item"));
            tap(h, shop, "shopItemBuyBtn_5");
            assertTrue(h.shown().contains(GameUtils.localize("error.buy.gem")));
            assertEquals(0, value("keyA"));

            tap(h, shop, GameUtils.localize("other.product"));
            tap(h, shop, GameUtils.localize("other.mileage"));
            // The player has no mileage, so even the cheapest mileage item is refused.
            tap(h, shop, "mBuyBtn_1");
            assertTrue(h.shown().contains(GameUtils.localize("error.buy.mileage")));
            assertEquals(0, value("keyC"));

            tap(h, shop, GameUtils.localize("other.costume"));
            tap(h, shop, "cBuyBtn_1");
            assertTrue(h.shown().contains(GameUtils.localize("error.buy.gem")));
            assertFalse(GameSave.getInstance().hasShop("shopcostumea"));
            // Every refusal left the 1400 gems untouched.
            assertEquals(1400, gems());
        }
    }

    @Test
    public void locksAndLimitsRefuseMore() throws Exception {
        try (GameHarness h = new GameHarness()) {
            ShopPanel shop = shop(h, 10000);
            // R weapons open after chapter 1 (best wave above 200)
            Actor lock = h.scrollTo(shop.findActor("weaponTblRLock"));
            Actor rButton = shop.findActor("buyBtn1_r");
            tap(h, lock);
            // The lock is checked by hit-testing a point inside the R button, which must land on
            // the lock or one of its children.
            Vector2 p = rButton.localToStageCoordinates(new Vector2(60, 35));
            assertTrue("the lock covers the buttons", h.stage().hit(p.x, p.y, true).isDescendantOf(lock));
            assertEquals(10000, gems());

            // item 4 three times a day
            tap(h, shop, GameUtils.localize("other.item"));
            for (int i = 0; i < 3; i++) {
                tap(h, shop, "shopItemBuyBtn_3");
            }
            // Three buys of item 4 cost 3000 (10000 to 7000); after that the button is disabled
            // and a fourth tap spends nothing.
            assertEquals(7000, gems());
            assertTrue(((Button) shop.findActor("shopItemBuyBtn_3")).isDisabled());
            tap(h, shop.findActor("shopItemBuyBtn_3"));
            assertEquals(7000, gems());

            // a costume that opens with the 4th promotion
            tap(h, shop, GameUtils.localize("other.costume"));
            Actor costumeLock = h.scrollTo(shop.findActor("costumeTblLock_4"));
            assertTrue(h.shown().contains(GameUtils.localizeWithArg("other.unlock.promotion", "[TAN]" + GameUtils.localize("promotion4") + "[WHITE]")));
            // Tapping the locked costume spends nothing and leaves it unowned.
            tap(h, costumeLock);
            assertEquals(7000, gems());
            assertFalse(GameSave.getInstance().hasShop("shopcostumeb"));

            // pack 1 once
            tap(h, shop, GameUtils.localize("other.product"));
            tap(h, shop, GameUtils.localize("shop.tab.pack1"));
            BillingClient.setNextPurchasePaid(true);
            tap(h, shop, "buyBtn_0");
            close(h, result(h));
            assertTrue(h.shown().contains(GameUtils.localizeWithArgs("shop.buyTypeO", "1", "1")));
            assertTrue(((Button) shop.findActor("buyBtn_0")).isDisabled());
            // Pack 1 adds 15000 gems (7000 to 22000) and can be bought only once, as the 1 of 1
            // counter shows.
            assertEquals(22000, gems());
        }
    }

    @Test
    public void unpaidOrOfflineActionsChangeNothing() throws Exception {
        try (GameHarness h = new GameHarness()) {
            ShopPanel shop = shop(h, 1000);
            tap(h, shop, GameUtils.localize("other.product"));
            // The paid flag is not set here, so billing reports the purchase as unpaid and no
            // gems, mileage or ownership are recorded.
            tap(h, shop, "shopGemBuyBtn_1");
            assertTrue("billing answers unpaid", h.shown().contains(GameUtils.localize("error.fail")));
            assertEquals(1000, gems());
            assertFalse(GameSave.getInstance().hasShop("shopgem2"));
            assertEquals(0, value("mileage"));

            int c = weapons("c");
            ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            NetworkInfo wifi = cm.getActiveNetworkInfo();
            // A null active network makes the device look offline to the game.
            shadowOf(cm).setActiveNetworkInfo(null);
            try {
                tap(h, shop, "shopGemBuyBtn_2");
                assertTrue(h.shown().contains(GameUtils.localize("error.connection")));
                tap(h, shop, "shopGemBtn_adsGem");
                // Offline, the ad gem button grants nothing.
                assertEquals(1000, gems());
                tap(h, shop, GameUtils.localize("other.summon"));
                tap(h, shop, "buyBtn2_c");
                assertTrue(h.shown().contains(GameUtils.localize("error.connection")));
                assertEquals(1000, gems());
                assertEquals(c, weapons("c"));
            } finally {
                // The saved Wi-Fi network is restored even when an assertion fails, so the harness
                // closes with a network present.
                shadowOf(cm).setActiveNetworkInfo(wifi);
            }
        }
    }
}
