package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.asset.AesCipher;
import app.asset.GameUtils;
import app.grow.HeroScreen;
import app.sound.GameData;
import app.sound.GameSave;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 40-48: the hero tab (roster, slots, detail, training, skill enhance, summon board, shop, merge, slot levels). */
@RunWith(RobolectricTestRunner.class)
public class HeroJobsTest {
    /** A new player on the main screen, the welcome popups closed, with the currencies given; then the hero tab. */
    static HeroScreen openHeroes(GameHarness h, int gems, long crystals, long stones) {
        h.toMainScreen();
        h.awaitLoaded();
        h.closePopups();
        GameSave.getInstance().changeGem(true, gems);
        GameSave.getInstance().changeCrystal(true, crystals);
        GameSave.getInstance().changeSkillStone(true, stones);
        GameData.getInstance().refreshResources();
        h.tap("btn4");
        return (HeroScreen) h.find(h.stage().getRoot(), a -> a instanceof HeroScreen);
    }

    static long gems() {
        return Long.parseLong(GameSave.getInstance().getGemFormatted(false));
    }

    static long crystals() {
        return Long.parseLong(GameSave.getInstance().getCrystal(false));
    }

    static long stones() {
        return Long.parseLong(GameSave.getInstance().getSkillStone(false));
    }

    /** A column of a save row (by the row's plain id), as plain text. */
    static String saved(String table, String column, String id) {
        String value = GameSave.getInstance().queryField(table, column, GameUtils.getTranslation(id));
        try {
            return AesCipher.getInstance().decrypt(value);
        } catch (Throwable plain) {
            return value;
        }
    }

    /** A cached (encoded) column of a hero row, as plain text. */
    static String hero(String id, int column) {
        return GameUtils.orEmptyString(GameData.getInstance().getHeroData(id)[column]);
    }

    /** The slot of the hero tab's five equip slots with this index. */
    static Actor slot(GameHarness h, int index) {
        return GameHarness.find(h.stage().getRoot(), a -> a instanceof Table && Integer.toString(index).equals(a.getName()));
    }

    @Test
    public void job40RosterAndTheFiveEquipSlots() throws Exception {
        try (GameHarness h = new GameHarness()) {
            HeroScreen heroes = openHeroes(h, 0, 0, 0);
            // owned heroes show their level, the others none; the team heroes carry the E mark
            assertEquals("Lv 1", GameHarness.text(h.find("heroLevelLb_barbarianHero")));
            assertEquals("", GameHarness.text(h.find("heroLevelLb_knightHero")));
            assertNotNull(h.find("heroExpBarActor_knightHero"));
            assertEquals("barbarianHero", GameData.getInstance().getTeamNames()[1]);
            assertNotNull(GameHarness.find(h.find("heroBtn_barbarianHero"), a -> "equipLb".equals(a.getName())));
            assertNotNull("slots 4 and 5 open at player levels 10 and 20", h.find("Player level 20"));

            // a team hero leaves its slot
            h.tap("heroBtn_barbarianHero");
            h.tap(h.await(GameUtils.localize("equip2"), 5));
            assertEquals("", GameData.getInstance().getTeamNames()[1]);
            assertNull(GameHarness.find(h.find("heroBtn_barbarianHero"), a -> "equipLb".equals(a.getName())));
            assertEquals("", saved("hero", "batch1", "barbarianHero"));

            // equip: the slots to pick from show arrows, the picked slot takes the hero
            h.tap("heroBtn_barbarianHero");
            h.tap(h.await(GameUtils.localize("equip1"), 5));
            h.idle(0.5f);
            assertNotNull("arrows over the open slots", GameHarness.find(slot(h, 2), a -> "arrow2".equals(GameHarness.region(a))));
            h.tap(slot(h, 2));
            assertEquals("barbarianHero", GameData.getInstance().getTeamNames()[2]);
            assertEquals("2", saved("hero", "batch1", "barbarianHero"));
            assertNotNull(GameHarness.find(slot(h, 2), a -> "barbarianHero".equals(a.getName())));

            // a slot hero opens its detail
            h.tap(slot(h, 0));
            h.await(GameUtils.localize("hero.arunSwordHero"), 5);
        }
    }

    @Test
    public void job41HeroDetailLevelsUpAndOpensSkillOptionsAndArtifact() throws Exception {
        try (GameHarness h = new GameHarness()) {
            openHeroes(h, 0, 1000, 100);
            // two copies of the knight from the recruitment board: one summons it, one levels it up
            h.tap(GameUtils.localize("other.hero.summon"));
            h.tap(h.await("slotBuyBtn2_heroSlot2", 5));
            h.tap("slotBuyBtn2_heroSlot2");
            h.tap(h.findTop(GameUtils.localize("other.hero")));
            h.tap("heroBtn_knightHero");
            h.tap(h.await(GameUtils.localize("other.summon"), 5));
            assertEquals("1", hero("knightHero", 0));
            assertEquals("Lv 1", GameHarness.text(h.find("heroLevelLb_knightHero")));

            h.tap(GameUtils.localize("other.enhance"));
            assertEquals("2", hero("knightHero", 0));
            assertEquals("0", hero("knightHero", 2));
            assertEquals(100 - GameUtils.calcTieredCost(1, 1), stones());
            assertEquals("2", saved("hero", "level", "knightHero"));
            assertEquals("Lv 2", GameHarness.text(h.find("heroLevelLb_knightHero")));

            h.tap(GameUtils.localize("other.enhance2"));
            h.await(GameUtils.localize("other.skill.en"), 5);
            h.closePopups();
            h.tap("heroBtn_knightHero");
            h.tap(h.await(GameUtils.localize("other.option.en"), 5));
            h.await(GameUtils.localize("other.hasInfo"), 5);
            h.closePopups();
            h.tap("heroBtn_knightHero");
            h.await("       " + GameUtils.localize("other.hero.artifact.equip3"), 5);
            h.tap(h.findTop("weapon1"));
            h.await(GameUtils.localize("error.no.heroItem1"), 5);
        }
    }

    @Test
    public void job42OptionTrainingSpendsCrystals() throws Exception {
        try (GameHarness h = new GameHarness()) {
            openHeroes(h, 0, 2000, 0);
            h.tap("heroBtn_barbarianHero");
            h.tap(h.await(GameUtils.localize("other.option.en"), 5));
            h.await(GameUtils.localize("other.hasInfo"), 5);
            h.tap(h.findTop("200"));
            h.idle(0.3f);
            assertEquals(1800, crystals());
            assertEquals(1, GameData.getInstance().getStarLevel("barbarianHero"));
            assertEquals("1 / 10", GameHarness.text(h.findTop("1 / 10")));

            // the rest of the block of ten at once
            h.tap(GameUtils.localize("other.enhance.max"));
            assertEquals(10, GameData.getInstance().getStarLevel("barbarianHero"));
            assertEquals(0, crystals());
            int total = 0;
            for (int i = 1; i <= 5; i++) {
                total += Integer.parseInt(saved("hero", "opData" + i, "barbarianHero"));
            }
            assertEquals(10, total);
        }
    }

    @Test
    public void job43SkillEnhanceSpendsSkillStones() throws Exception {
        try (GameHarness h = new GameHarness()) {
            openHeroes(h, 0, 0, 1000);
            // a hero of level 10 (hero level opens the first enhance step)
            GameSave.getInstance().updateRow("hero", "level", GameSave.getInstance().encodeValue(10), GameUtils.getTranslation("barbarianHero"));
            GameData.getInstance().getHeroData("barbarianHero")[0] = GameUtils.encodeInt(10);
            h.tap("heroBtn_barbarianHero");
            h.tap(h.await(GameUtils.localize("other.enhance2"), 5));
            int cost = GameData.getInstance().enhanceCosts[1][0];
            h.await(GameUtils.localize("other.skill.en"), 5);
            h.tap(h.findTop(GameUtils.localize("other.enhance2")));
            assertEquals("1", hero("barbarianHero", 11));
            assertEquals("1", saved("hero", "levelLimit", "barbarianHero"));
            assertEquals(1000 - cost, stones());
            assertEquals("+1", GameHarness.text(h.findTop("+1")));
        }
    }
}
