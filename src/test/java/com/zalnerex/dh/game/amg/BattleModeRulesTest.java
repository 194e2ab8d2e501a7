/*
 * Checks that three battle-mode actions refuse a player who lacks a key, a best round or ancient
 * coins, and that each refusal leaves the saved values as they were. It borrows the veteran setup
 * and mode helpers of BattleModeJobsTest, registers a nickname, then drives each case with
 * GameHarness taps and waits for the localized error text.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;

import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the battle menu jobs rest on: keys, best rounds and prices are checked before anything is spent. */
@RunWith(RobolectricTestRunner.class)
public class BattleModeRulesTest {
    @Test
    public void modeActionsWithoutKeysRoundsOrCurrencyAreRefusedAndSpendNothing() throws Exception {
        try (GameHarness h = BattleModeJobsTest.veteran()) {
            h.register("Rules24");
            h.idle(1);
            h.closePopups();

            // play without a key starts nothing
            GameSave.getInstance().putInt("keyC", 0);
            BattleModeJobsTest.openMode(h, "C");
            h.tap(GameUtils.localize("other.play"));
            h.awaitShown(GameUtils.localize("error.no.key"), 2);
            h.idle(1);
            assertEquals('W', GameData.getInstance().mode);
            h.closePopups();

            // a sweep needs a best round above 1: the keys stay
            BattleModeJobsTest.openMode(h, "R");
            h.tap(GameUtils.localize("other.play.pass"));
            h.idle(1);
            // The first tap opens the pass popup and this one goes to the button lastButton
            // returns for the same text.
            h.tap(BattleModeJobsTest.lastButton(h, GameUtils.localize("other.play.pass")));
            h.awaitShown(GameUtils.localize("error.battle.best"), 2);
            // The R key count is still 3, so the refused sweep took none.
            assertEquals(3, BattleModeJobsTest.key("R"));
            h.tap(BattleModeJobsTest.lastButton(h, GameUtils.localize("other.close")));
            h.idle(0.5f);
            h.closePopups();

            // the ancient shop sells only for enough coins
            BattleModeJobsTest.openMode(h, "D");
            h.tap(GameUtils.localize("other.shopAncient"));
            h.idle(1);
            h.tap("shopItemBuyBtn_1");
            h.awaitShown(GameUtils.localize("error.buy.ancientCoin"), 2);
            // Gems and ancient coins both stay at zero after the refused buy.
            assertEquals(0, GameHarness.gems());
            assertEquals("0", GameSave.getInstance().getAncientCoin(false));
        }
    }
}
