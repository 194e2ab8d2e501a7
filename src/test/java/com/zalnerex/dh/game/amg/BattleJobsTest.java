/*
 * Drives the main screen's idle battle end to end under Robolectric. Each test opens a
 * GameHarness, taps, waits and then asserts on the live battle in GameData and on values in
 * GameSave. Every test reaches the main screen first, and most also call firstSteps before acting.
 * The helpers at the top read the shared battle, the current stage number and the gold amount.
 * Outcomes that depend on time, such as kills, boss fights, cooldowns and the clock, are polled
 * with await and a limit rather than assumed.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.battle.ui.SkillSlot;
import app.grow.HeroPanel;
import app.pet.StageSelectScreen;
import app.sound.BattleStage;
import app.sound.GameData;
import app.sound.GameSave;
import app.ui2.MainScreen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import game.skill.FireHurricaneSkill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 14-18, 21 and 22: the idle battle of the main screen and the controls around it. */
@RunWith(RobolectricTestRunner.class)
public class BattleJobsTest {
    /**
     * Every test reads this one GameData instance, which is the same battle object the screen
     * updates.
     */
    static BattleStage battle() {
        return GameData.getInstance().battle;
    }

    static int stage() {
        // The stage id is stored as text, and parsing it lets tests compare it with plain ints
        // such as 1, 2, 60 or 400.
        return Integer.parseInt(GameUtils.orEmptyString(battle().getStageId()));
    }

    static double gold() {
        // The false form of getGold is parsed as a number, so it can be compared with 1000 at zero
        // delta. The true form is the text the test looks for on screen.
        return Double.parseDouble(GameSave.getInstance().getGold(false));
    }

    @Test
    public void job14TheHeroFightsTheWavesOfTheStageForGold() throws Exception {
        // Try-with-resources closes the harness at the end of each test, even when an assertion
        // fails.
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            assertNotNull(h.find("Area 1 1-1"));
            assertEquals(1000, gold(), 0);
            // This wait treats GameUtils.pageSize as the kill count and polls until it reaches 3.
            h.await(() -> GameUtils.pageSize >= 3, 20, "three kills");
            assertTrue("kills pay gold", gold() > 1000);
            h.await(GameSave.getInstance().getGold(true), 2); // the gold counter follows
            // Only waves have run, so no boss battle is active, the stage stays at 1 and the best
            // wave stays at 1.
            assertFalse(battle().isBattleActive());
            assertEquals(1, stage());
            assertEquals("waves alone clear no stage", 1, GameSave.getInstance().getBestWave());
        }
    }

    @Test
    public void job14LosingRestartsTheStageWithATip() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.firstSteps();
            // encodeInt stores 400 as the saved wave, so the map's move-to-last jump lands on
            // stage 400, shown as Area 10 20-20.
            GameSave.getInstance().updateWave(GameUtils.encodeInt(400)); // a player who got that far
            h.tap("Area 1 1-1");
            h.tap(h.await(GameUtils.localize("other.move.last"), 5));
            h.await("Area 10 20-20", 5);
            h.await(GameUtils.localize("label.fail1"), 30); // the hero falls and the tip shows
            assertFalse("the stage starts over with the hero up", battle().hero.dead);
            assertEquals(400, stage());
            // After the defeat the kill count is back at 0 and the stage stays at 400.
            assertEquals(0, GameUtils.pageSize);
            h.tap(GameUtils.localize("label.fail1")); // the tip goes on a tap
            assertNull(h.find(GameUtils.localize("label.fail1")));
        }
    }

    @Test
    public void job15TheBossIsFoughtGivenUpAndBeatenForTheNextStage() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.firstSteps();
            h.tap("BOSS");
            // The first BOSS tap starts the boss battle and shows the versus image. The next tap
            // gives it up.
            assertTrue(battle().isBattleActive());
            assertTrue(battle().bossVsImage.isVisible());
            h.tap("BOSS"); // gives up: the waves of the same stage again
            assertFalse(battle().isBattleActive());
            assertEquals(1, stage());

            h.tap("BOSS");
            h.await(() -> battle().enemyGauge.isVisible(), 5, "the boss gauge");
            // The best wave goes from 1 to 2 only when the boss dies, and the area label then
            // moves to 1-2.
            h.await(() -> GameSave.getInstance().getBestWave() == 2, 40, "the boss beaten");
            h.await("Area 1 1-2", 5);
            assertEquals(2, GameSave.getInstance().getWave());
            h.idle(2);
            // With play-next left unchecked, stage 2 starts with waves, so no battle is active
            // after the idle.
            assertFalse("no auto next: the waves of stage 2", battle().isBattleActive());
        }
    }

    @Test
    public void job16AutoNextGoesFromBossToBoss() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.firstSteps();
            h.tap("BOSS");
            // Checking play-next during the boss fight makes the win start stage 2's boss at once,
            // which the active battle shows.
            h.tap(GameUtils.localize("other.play.next"));
            assertTrue(battle().playNextCheck.isChecked());
            h.await(() -> stage() == 2, 40, "the boss beaten");
            h.await(() -> battle().isBattleActive(), 5, "the boss of stage 2");
            assertEquals(2, GameSave.getInstance().getBestWave());
        }
    }

    @Test
    public void job17TheStageMapMovesTheBattleAndPaysProgressRewards() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.firstSteps();
            h.tap("Area 1 1-1");
            StageSelectScreen map = (StageSelectScreen) GameUtils.dialogs.get("stageInfoDialog");
            h.await(GameUtils.localizeWithArg("other.stage.clear.reward", "50"), 5);
            Actor reward = ReflectionHelpers.getField(map, "rewardButton");
            // The stage 50 row is not reached yet, so the gem count stays at 100.
            h.tap(reward); // the stage 50 reward, not reached yet
            assertEquals("100", GameSave.getInstance().getGemFormatted(false));
            h.back();
            // Going back closes the map, and its getStage then returns null.
            assertNull(map.getStage());

            // The saved wave goes up to 60 and then back to 1. The 60-reward row becomes claimable
            // while the battle stays near the start.
            GameSave.getInstance().updateWave(GameUtils.encodeInt(60)); // stage 60 reached meanwhile
            GameSave.getInstance().updateWave(GameUtils.encodeInt(1));
            h.tap("Area 1 1-1");
            h.tap(h.await("1-5", 5));
            h.tap(GameUtils.localize("other.move.stage"));
            h.await("Area 1 1-5", 5);
            // Moving through the map to 1-5 sets the saved wave to 5 and closes the map.
            assertEquals(5, GameSave.getInstance().getWave());
            assertNull(map.getStage());

            h.tap("Area 1 1-5");
            h.await(() -> map.getStage() != null, 5, "the map");
            h.tap(reward);
            // The claim adds 100 gems, taking 100 to 200, and the reward level goes from 0 to 1.
            assertEquals("200", GameSave.getInstance().getGemFormatted(false));
            assertEquals("1", GameSave.getInstance().getValue("stageRewardLevel"));
            h.await(GameUtils.localizeWithArg("other.stage.clear.reward", "100"), 2); // the next row
            h.tap(GameUtils.localize("other.move.last"));
            // Moving to the last stage goes to 60, shown as Area 3 3-20.
            h.await("Area 3 3-20", 5);
            assertEquals(60, stage());
        }
    }

    @Test
    public void job18TheControlPanelCastsSkillsAndKeepsItsToggles() throws Exception {
        try (GameHarness h = new GameHarness()) {
            MainScreen main = h.toMainScreen();
            h.firstSteps();
            HeroPanel panel = main.stagePanel;
            // Turning off auto skills and auto heroes means only the taps below cast anything.
            h.tap(GameUtils.localize("other.skill")); // auto skills and heroes off
            h.tap(GameUtils.localize("other.hero"));
            assertFalse(GameSave.getInstance().isOption("playAutoS"));
            assertFalse(GameSave.getInstance().isOption("playAutoH"));
            SkillSlot skill = panel.heroSlots[0];
            assertEquals("heroSkill1", skill.skillKey);
            // A cast is only tried once the slot is off cooldown, the hero isn't casting and the
            // battle isn't invincible.
            h.await(() -> !skill.active && !battle().hero.casting && !battle().invincible, 10, "the skill ready");
            h.tap(skill);
            assertTrue("the hero casts it and it cools down", skill.active);
            SkillSlot teamHero = panel.itemSlots[0];
            h.await(() -> !teamHero.active, 10, "the team hero ready");
            h.tap(teamHero);
            assertTrue(teamHero.active);

            h.tap(panel.dragonBox);
            // With no dragon owned, tapping the dragon box shows the help text instead.
            assertTrue(h.shown().contains(GameUtils.localize("other.dragon.help"))); // no dragon yet
            h.tap(panel.heroBox); // the transform gauge is not full: nothing happens
            assertFalse(battle().hero.hidden);

            boolean auto = GameSave.getInstance().isOption("playAutoT");
            h.tap(GameUtils.localize("other.transform"));
            // The transform label flips playAutoT whatever its starting value was.
            assertEquals(!auto, GameSave.getInstance().isOption("playAutoT"));
            h.tap(panel.heroSlots[2]); // an empty slot opens the skill tab
            assertEquals("btn3", main.menuGroup.getChecked().getName());

            // heroSkill7, learned and put in the first slot: its combo runs and ends, on the next cast too
            GameUtils.addSkillExp("heroSkill7", 3);
            // Scroll to the skill, learn it, dismiss the reward, equip it into the first drop
            // target, then go back to tab btn3.
            h.tap(h.scrollTo(h.find("skillBtn_heroSkill7")));
            h.tap(h.await(GameUtils.localize("other.learn"), 5));
            h.await(GameUtils.localize("other.skill.get"), 5);
            h.idle(3);
            h.dismiss();
            h.tap(h.await(GameUtils.localize("equip1"), 5));
            h.tap(SkillJobsTest.panel(h).dropTarget.getChildren().get(0));
            h.tap("btn3");
            // Two rounds check that the combo shows its name while running and clears it each
            // time, not only on the first cast.
            for (int cast = 0; cast < 2; cast++) {
                h.await(() -> !skill.active && !battle().hero.casting && !battle().invincible, 20, "the skill ready");
                h.tap(skill);
                assertEquals("heroSkill7", battle().hero.displayName);
                h.await(() -> battle().hero.displayName.isEmpty(), 3, "the combo's end");
            }
        }
    }

    @Test
    public void job18TheFireHurricaneBurstsHitWhereTheyAreDrawn() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.awaitLoaded();
            // A one-element array lets the anonymous subclass below count calls to startHit.
            int[] hits = {0};
            BattleUnit unit = new BattleUnit() {
                @Override
                public void startHit(String source, String code, String style, double damage, char type) {
                    hits[0]++;
                }
            };
            FireHurricaneSkill skill = new FireHurricaneSkill();
            // The stub unit is the only target, so every hit the skill deals lands in hits.
            skill.initWithSkill(battle().hero, new Array<BattleUnit>(new BattleUnit[] {unit}), "heroSkillF3");
            Batch batch = h.stage().getBatch();
            // 90 frames of 1/60 s give 1.5 s of skill time. The unit is moved each frame to 450
            // right of the skill's x.
            for (int i = 0; i < 90; i++) {
                skill.act(1 / 60f);
                unit.bounds.set(skill.getX() + 450, skill.bounds.y, 50, 50); // only the third burst reaches it
                batch.begin();
                skill.draw(batch, 1);
                batch.end();
            }
            // Exactly one hit means the earlier bursts miss and the third one hits once.
            assertEquals(1, hits[0]);
        }
    }

    @Test
    public void job21TheCameraCyclesThreeZoomLevels() throws Exception {
        try (GameHarness h = new GameHarness()) {
            MainScreen main = h.toMainScreen();
            h.firstSteps();
            // Each camera tap cycles the zoom 1, 2, 3, 1, and the zoomType preference and
            // levelSuffix char follow it.
            for (String zoom : new String[] {"2", "3", "1"}) {
                h.tap("btn_camera");
                assertEquals(zoom, GameSave.getInstance().getPreference("zoomType"));
                assertEquals(zoom.charAt(0), GameUtils.levelSuffix);
            }
            // At zoom 1 the button sits at x 6. One more tap, back to zoom 2, moves it to 16.
            assertEquals(6, main.zoomButton.getX(), 0);
            h.tap("btn_camera");
            assertEquals(16, main.zoomButton.getX(), 0);
        }
    }

    @Test
    public void job22TheDamageMeterCountsHeroesItemsAndTime() throws Exception {
        try (GameHarness h = new GameHarness()) {
            MainScreen main = h.toMainScreen();
            h.firstSteps();
            h.tap("btn_heroRank");
            assertTrue(main.idlePanel.isVisible());
            // While the damage meter is open the camera button is removed, not just hidden.
            assertNull("the side buttons give way", h.find("btn_camera"));
            // The pattern matches 00:00:03 through 00:00:59, which means the clock has run for at
            // least three seconds.
            h.await(() -> h.shown().stream().anyMatch(t -> t.matches("00:00:0[3-9]|00:00:[1-5]\\d")), 10, "the clock");
            h.tap(GameUtils.localize("rank.tab2"));
            h.await(() -> GameData.getInstance().getDouble("monsterHit_heroHero") > 0, 10, "the hero's damage");
            h.tap("btn_refresh_n");
            // Refresh resets the per-hero damage total to 0.
            assertEquals(0, GameData.getInstance().getDouble("monsterHit_heroHero"), 0);
            h.tap("btn_minus_n");
            // The minus button closes the meter, and the side buttons come back.
            assertFalse(main.idlePanel.isVisible());
            assertNotNull(h.find("btn_camera"));
        }
    }
}
