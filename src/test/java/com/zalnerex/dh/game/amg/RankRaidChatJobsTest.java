/*
 * Tests nicknames, rankings, raid and ancient-boss scores, the weekly raid reward and chat through
 * GameHarness. Its server field holds the state the tests set: users, chat messages, maintenance,
 * a minimum version, chat bans and stored raid teams. h.launcher calls reach that same server
 * directly, to seed a rival or a record or to read back what the game stored. The helpers share
 * one flow: openMode goes to a battle mode's Play button, fightAndLeave plays until the boss is
 * hit and then leaves so the damage counts, and rows reads a ranking as the shown texts from a
 * name on, in name and score pairs. Each test first saves a wave high enough for the feature,
 * since rankings and chat stay locked at low waves.
 */
package com.zalnerex.dh.game.amg;

import static com.zalnerex.dh.game.amg.GameHarness.gems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.pet.ChatWindow;
import app.pet.RankingPopup;
import app.sound.GameData;
import app.sound.GameSave;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 99-103: nicknames, rankings, raid scores and the weekly raid reward, chat; against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankRaidChatJobsTest {
    static String value(String key) {
        return GameSave.getInstance().getValue(key);
    }

    /** Types a nickname into the open nickname popup and presses its button (Enter or Change). */
    static void enterName(GameHarness h, String name, String button) {
        // Inset_Grey is awaited as the name of the popup's text field. Tapping it gives it focus
        // so that type goes there, and the button is then found by its label.
        h.tap(h.await("Inset_Grey", 5));
        h.type(name);
        h.tap(button);
    }

    /** The chat window has loaded the messages (its wait popup is gone). */
    static void awaitChat(GameHarness h) {
        // Done when the seeded message "hello" is shown and the help dialog has left the stage. It
        // therefore works only while a message with that text exists and its sender is not
        // blocked.
        h.await(() -> h.shown().contains("hello") && GameUtils.getHelpDialog().getStage() == null, 10, "the chat");
    }

    static RankingPopup ranking() {
        // Null until the ranking dialog has been built, which job100 checks while no nickname is
        // set.
        return (RankingPopup) GameUtils.dialogs.get("rankDialog");
    }

    /** The ranking's rows as the player reads them: the texts from the first name on. */
    static List<String> rows(GameHarness h, String firstName) {
        // Returns the shown texts from the first occurrence of firstName on. For texts ending
        // "Rival", "80", "Ranker", "80", the rows start at Rival and alternate name and score. If
        // the name is absent, indexOf gives -1 and subList throws.
        List<String> shown = h.shown();
        return shown.subList(shown.indexOf(firstName), shown.size());
    }

    /** Battle tab (unless open), the map scrolled to the mode's button, the button. */
    static void openMode(GameHarness h, String mode) {
        // btn5 is tapped only while battle_A is missing, so a battle tab that is already open is
        // left as it is.
        if (h.find("battle_A") == null) {
            h.tap("btn5");
        }
        h.await("battle_A", 5);
        // The mode button can lie outside the visible map, so it is scrolled into view before the
        // tap.
        h.tap(h.scrollTo(h.find("battle_" + mode)));
        h.await(GameUtils.localize("other.play"), 5);
    }

    /** Plays the mode from its Play button until the boss has taken damage, then leaves (the damage dealt counts). */
    static void fightAndLeave(GameHarness h, char mode) {
        h.tap(GameUtils.localize("other.play"));
        // controlKey holds the running mode's letter. A boss score above zero proves damage was
        // dealt before the boss button and the confirmation end the fight.
        h.await(() -> GameData.getInstance().battle.controlKey == mode, 15, "the battle " + mode);
        h.await(() -> GameData.getInstance().getDouble("M_bossScore") > 0, 20, "damage on the boss");
        h.tap(GameData.getInstance().battle.bossButton);
        h.tap(h.await(GameUtils.localize("other.confirm"), 5));
    }

    static long weekStart(long time) throws Exception {
        return GameUtils.getWeekStartTime(time);
    }

    @Test
    public void job99NicknameIsCheckedRegisteredAndChanged() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.awaitLoaded();
            // The launcher registers "Taken" on the server first, so that the duplicate name below
            // is refused.
            assertTrue(h.launcher.createOrChangeUser("N", "Taken").startsWith("true,"));
            h.closePopups();
            h.tap("71");
            h.tap(h.await(GameUtils.localize("other.regist"), 5));
            String enter = GameUtils.localize("other.input");
            // Each bad name shows its own message: one letter gets inputHelp2, a name with a space
            // and punctuation gets inputHelp1, the escaped string gets inputHelp3, and the third
            // name and the taken one both get useError. After all five, userId is still empty.
            enterName(h, "a", enter);
            h.awaitShown(GameUtils.localize("other.inputHelp2"), 10);
            enterName(h, "no spaces!", enter);
            h.awaitShown(GameUtils.localize("other.inputHelp1"), 10);
            enterName(h, "운영자", enter);
            h.awaitShown(GameUtils.localize("error.useError"), 10);
            enterName(h, "abc\uc528\ubc1c", enter);
            h.awaitShown(GameUtils.localize("other.inputHelp3"), 10);
            enterName(h, "Taken", enter);
            h.awaitShown(GameUtils.localize("error.useError"), 10);
            assertEquals("no name was given", "", value("userId"));

            // A valid name gets a user id from the server, saves userNm and shows the save
            // message.
            enterName(h, "First99", enter);
            h.await(() -> value("userId").length() > 0, 10, "the new user id");
            assertEquals("First99", value("userNm"));
            h.awaitShown(GameUtils.localize("other.save.success"), 10);

            // a change costs 1000 gems
            h.closePopups();
            h.tap("71");
            // On the profile, the refresh button opens the change popup, whose change button
            // carries the 1000 cost.
            h.tap(h.await("btn_refresh_n", 5));
            String change = GameUtils.localize("other.change");
            assertNotNull("the change button shows its cost", GameHarness.find(h.await(change, 5), "1000"));
            // Without enough gems the change is refused with the gem error and the old name stays.
            // 1500 gems are then added so the second try can pay.
            enterName(h, "Second99", change);
            h.awaitShown(GameUtils.localize("error.buy.gem"), 10);
            assertEquals("First99", value("userNm"));
            GameSave.getInstance().changeGem(true, 1500);
            long gems = gems();
            enterName(h, "Second99", change);
            h.await(() -> value("userNm").equals("Second99"), 10, "the new name");
            // The change takes exactly 1000 gems. The server's stage list then holds the new name
            // and the same user id in its second entry.
            assertEquals(gems - 1000, gems());
            h.await("Second99", 5); // the profile shows it
            JsonValue list = new JsonReader().parse(h.launcher.getStageList());
            assertEquals("Second99", list.get(1).getString("userNm"));
            assertEquals(value("userId"), list.get(1).getString("userId"));
        }
    }

    @Test
    public void job100RankingsOpenFromTheMenuAreCachedAndTheAncientStepsPay() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            // Outside the Korean locale there is no chat button.
            assertNull("chat is for the Korean build", h.find("btn_chat"));
            GameSave.getInstance().updateWave(GameUtils.encodeInt(59));
            h.awaitLoaded();
            h.closePopups();
            h.tap("btn_menu_f");
            h.tap(h.await("btn_rank_f", 5));
            // At wave 59 the ranking is locked, and the message names stage 60.
            h.awaitShown(GameUtils.localizeWithArg("label.stage.lock", "60"), 10);
            // at stage 80, as a rival who got there first
            GameSave.getInstance().updateWave(GameUtils.encodeInt(80));
            // The rival is created while the saved wave is 80 and before the player registers, so
            // at equal stages the rival ranks first.
            assertTrue(h.launcher.createOrChangeUser("N", "Rival").startsWith("true,"));
            h.tap("btn_rank_f");
            // Opening the ranking without a nickname asks for one and never builds the ranking
            // dialog.
            h.awaitShown(GameUtils.localize("other.setNickName"), 10);
            assertNull("no ranking without a nickname", ranking());
            enterName(h, "Ranker", GameUtils.localize("other.input"));
            h.await(() -> value("userId").length() > 0, 10, "the new user id");
            h.closePopups();

            // stage ranking: both at 80, the rival first
            h.tap("btn_rank_f");
            h.await(() -> h.shown().contains("Rival"), 10, "the stage ranking");
            // Both rows read 80 with the rival above the player, and the help line names stage 60.
            assertEquals(List.of("Rival", "80", "Ranker", "80"), rows(h, "Rival").subList(0, 4));
            assertTrue(h.shown().contains(GameUtils.localizeWithArg("other.rank.help", "60")));
            // the attack (DPS) ranking
            h.tap(GameUtils.localize("other.dps"));
            // The DPS tab counts as loaded once 80 is gone and the rival still shows. Both rows
            // carry the same formatted getDpsTotal value.
            h.await(() -> !h.shown().contains("80") && h.shown().contains("Rival"), 10, "the DPS ranking");
            String dps = GameUtils.formatNumber(GameData.getInstance().getDpsTotal());
            assertEquals(List.of("Rival", dps, "Ranker", dps), rows(h, "Rival").subList(0, 4));

            // the player passes the rival; within the hour the ranking is read from the cache
            GameSave.getInstance().updateWave(GameUtils.encodeInt(90));
            // Wave 90 is sent for the player, but an opening within the hour is served from the
            // cache and still lists the rival first.
            h.launcher.submitUserInfo(true);
            h.closePopups();
            h.tap("btn_rank_f");
            h.await(() -> h.shown().contains("Rival"), 10, "the stage ranking");
            assertEquals("Rival", rows(h, "Rival").get(0));
            h.closePopups();
            // Moving rankStageTime back by 3,601,000 ms, one hour and one second, makes the cache
            // stale. This opening therefore fetches the new order, with the player first at 90.
            GameSave.getInstance().setPreference("rankStageTime", Long.toString(System.currentTimeMillis() - 3_601_000));
            h.tap("btn_rank_f");
            h.await(() -> h.shown().contains("90"), 10, "the fresh ranking");
            assertEquals(List.of("Ranker", "90", "Rival", "80"), rows(h, "Ranker").subList(0, 4));
            h.closePopups();

            // ancient boss (A): its ranking and the step rewards reached (every 5 rounds, 100 gems)
            GameSave.getInstance().putInt("battleARound", 12);
            openMode(h, "A");
            h.tap("common_item_trophy");
            h.await(() -> ranking().getStage() != null && GameUtils.getHelpDialog().getStage() == null, 10, "the ancient ranking");
            h.tap(GameUtils.localize("other.reward.achieve"));
            long gems = gems();
            h.tap(h.await(GameUtils.localize("other.all.receive"), 5));
            assertEquals(gems + 200, gems());
            assertEquals("10", value("battleAReward"));
        }
    }

    @Test
    public void job100RulesARankingRefusedByTheServerIsNotCached() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            GameSave.getInstance().updateWave(GameUtils.encodeInt(80));
            h.awaitLoaded();
            h.register("Patient");
            h.closePopups();
            // With maintenance on, the ranking shows serverCheck and rankStageData stays empty, so
            // the refusal is not cached.
            h.server.setMaintenance(true);
            h.tap("btn_menu_f");
            h.tap(h.await("btn_rank_f", 5));
            h.awaitShown(GameUtils.localize("error.serverCheck"), 10);
            assertEquals("", GameSave.getInstance().getPreferenceOr("rankStageData", ""));
            // the next opening asks the server again
            h.closePopups();
            h.server.setMaintenance(false);
            h.tap("btn_rank_f");
            h.await(() -> h.shown().contains("Patient"), 10, "the stage ranking");
            // Once maintenance ends, the ranking loads with the player alone at 80.
            assertEquals(List.of("Patient", "80"), rows(h, "Patient").subList(0, 2));
        }
    }

    @Test
    public void job101TheRaidBestIsSentWithTheTeamAndRanked() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            GameSave.getInstance().updateWave(GameUtils.encodeInt(150));
            h.awaitLoaded();
            String id = h.register("Raider");
            h.closePopups();
            // One raid key at wave 150. The fight spends the key, so keyD reads 0 afterwards.
            GameSave.getInstance().putInt("keyD", 1);
            openMode(h, "D");
            fightAndLeave(h, 'D');
            // battleDBest is saved after leaving the fight and must be above zero.
            h.await(() -> Double.parseDouble(value("battleDBest")) > 0, 10, "the raid's best");
            double best = Double.parseDouble(value("battleDBest"));
            h.tap(h.await(GameUtils.localize("other.confirm"), 5)); // the raid's result
            assertEquals("0", value("keyD"));
            // battleDRewardDate, formatted as yyyyMMdd, names the week under which the server
            // keeps the raid team. The record must appear there and not be empty.
            String week = GameUtils.formatTime(Long.parseLong(value("battleDRewardDate")), "yyyyMMdd");
            h.await(() -> h.server.raidTeam(week, id) != null, 10, "the record on the server");
            assertTrue(h.server.raidTeam(week, id).length() > 0);

            // the raid ranking shows it
            h.closePopups();
            openMode(h, "D");
            h.tap("common_item_trophy");
            h.await(() -> h.shown().contains("Raider"), 10, "the raid ranking");
            // The second text of the player's row is the best score, formatted as the ranking
            // formats it.
            assertEquals(GameUtils.formatNumber(best), rows(h, "Raider").get(1));
        }
    }

    @Test
    public void job101RulesANicknameAndAKeyToPlayTheAncientRecordSentOnlyABetterRaidScoreSent() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            GameSave.getInstance().updateWave(GameUtils.encodeInt(150));
            h.awaitLoaded();
            h.closePopups();
            // the raid asks for a nickname first; the name is entered there
            h.tap("btn5");
            h.await("battle_A", 5);
            // Tapping the raid without a nickname asks for one, and the name entered there
            // registers the player.
            h.tap(h.scrollTo(h.find("battle_D")));
            h.awaitShown(GameUtils.localize("other.setNickName"), 5);
            enterName(h, "Ancient", GameUtils.localize("other.input"));
            h.await(() -> value("userId").length() > 0, 10, "the new user id");
            String id = value("userId");
            h.closePopups();
            // no key: no raid
            GameSave.getInstance().putInt("keyD", 0);
            // With keyD at 0, Play shows the no-key error and the battle mode stays 'W', so no
            // raid starts.
            openMode(h, "D");
            h.tap(GameUtils.localize("other.play"));
            h.awaitShown(GameUtils.localize("error.no.key"), 5);
            assertEquals('W', GameData.getInstance().battle.controlKey);

            // the ancient boss's record goes to the server and its ranking
            h.closePopups();
            // The ancient fight with one key saves a best above zero and spends keyA. The record
            // then shows in the ancient ranking.
            GameSave.getInstance().putInt("keyA", 1);
            openMode(h, "A");
            fightAndLeave(h, 'A');
            h.await(() -> Double.parseDouble(value("battleABest")) > 0, 10, "the ancient best");
            assertEquals("0", value("keyA"));
            h.tap(h.await(GameUtils.localize("other.confirm"), 5));
            h.closePopups();
            openMode(h, "A");
            h.tap("common_item_trophy");
            h.await(() -> h.shown().contains("Ancient"), 10, "the ancient ranking");
            assertEquals(GameUtils.formatNumber(Double.parseDouble(value("battleABest"))), rows(h, "Ancient").get(1));

            // a raid below this week's best keeps the best and sends nothing
            h.closePopups();
            // This week's start and a best of 1e15 put a record in the save that the fight cannot
            // beat. After the raid the best stays at 1e15, the key is spent and the server holds
            // no team for this week.
            GameSave.getInstance().putLong("battleDRewardDate", weekStart(GameUtils.getServerTimeOffset()));
            GameSave.getInstance().putString("battleDBest", "1.0E15");
            GameSave.getInstance().putInt("keyD", 1);
            openMode(h, "D");
            fightAndLeave(h, 'D');
            h.tap(h.await(GameUtils.localize("other.confirm"), 10)); // the raid's result
            assertEquals("0", value("keyD"));
            assertEquals(1e15, Double.parseDouble(value("battleDBest")), 0);
            String week = GameUtils.formatTime(weekStart(GameUtils.getServerTimeOffset()), "yyyyMMdd");
            assertNull(h.server.raidTeam(week, id));
        }
    }

    @Test
    public void job102LastWeeksRaidRewardIsPaidByRankOnce() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            GameSave.getInstance().updateWave(GameUtils.encodeInt(150));
            h.awaitLoaded();
            h.register("Claimer");
            h.closePopups();
            // last week the player raided for 5000 (the game sent the record then)
            long thisWeek = weekStart(GameUtils.getServerTimeOffset());
            // lastWeek is the week start of a moment three days before this week's start, a moment
            // that falls inside the previous week.
            long lastWeek = weekStart(thisWeek - 3 * 24 * 3600_000L);
            GameSave.getInstance().putLong("battleDRewardDate", lastWeek);
            GameSave.getInstance().putString("battleDBest", "5000");
            // The save holds last week's best of 5000, and the launcher sends the same score with
            // the team knightHero so the server has the record.
            assertEquals("true", h.launcher.submitRaid("D", 5000, "knightHero"));

            openMode(h, "D");
            long gems = gems();
            h.tap("common_item_trophy");
            // Opening the raid ranking pays the previous week's reward at once: 100000 gems, shown
            // under the first rank label.
            h.await(() -> gems() > gems, 10, "the reward");
            assertEquals(gems + 100000, gems());
            h.awaitShown(GameUtils.getRankLabels()[0], 10);
            h.idle(1.5f);
            // Tapping closes the reward cards. The claim has zeroed battleDBest, kept 5000 in
            // battleDBestHist and moved the reward date to this week.
            h.tap(GameUtils.dialogs.get("boxRewardDialog")); // the reward cards close on a tap
            assertEquals("0", value("battleDBest"));
            assertEquals(5000, Double.parseDouble(value("battleDBestHist")), 0);
            assertEquals(thisWeek, Long.parseLong(value("battleDRewardDate")));

            // the same week claimed again (an older copy of the save) pays nothing
            h.closePopups();
            // Putting back the old date and best, as an older save would, makes the next opening
            // fail with the reward error. It pays nothing and leaves the date at this week.
            GameSave.getInstance().putLong("battleDRewardDate", lastWeek);
            GameSave.getInstance().putString("battleDBest", "5000");
            openMode(h, "D");
            h.tap("common_item_trophy");
            h.awaitShown(GameUtils.localize("error.reward"), 10);
            assertEquals(gems + 100000, gems());
            assertEquals(thisWeek, Long.parseLong(value("battleDRewardDate")));
        }
    }

    @Test
    public void job102RulesAClaimRefusedByTheServerPaysNothingAndIsNotUsedUp() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            GameSave.getInstance().updateWave(GameUtils.encodeInt(150));
            h.awaitLoaded();
            h.register("Waiter");
            h.closePopups();
            long lastWeek = weekStart(weekStart(GameUtils.getServerTimeOffset()) - 3 * 24 * 3600_000L);
            GameSave.getInstance().putLong("battleDRewardDate", lastWeek);
            GameSave.getInstance().putString("battleDBest", "5000");
            assertEquals("true", h.launcher.submitRaid("D", 5000, "knightHero"));
            openMode(h, "D");
            long gems = gems();
            // the server under maintenance, then an outdated app: each claim is refused
            h.server.setMaintenance(true);
            h.tap("common_item_trophy");
            h.awaitShown(GameUtils.localize("error.serverCheck"), 10);
            h.server.setMaintenance(false);
            h.server.setMinimumVersion("9.0");
            h.tap("common_item_trophy");
            h.awaitShown(GameUtils.localize("error.version"), 10);
            assertEquals(gems, gems());
            assertEquals(lastWeek, Long.parseLong(value("battleDRewardDate")));
            assertEquals("5000", value("battleDBest"));

            // once the server answers, the week's reward is still there
            h.server.setMinimumVersion("");
            h.tap("common_item_trophy");
            h.await(() -> gems() == gems + 100000, 10, "the reward");
        }
    }

    @Test
    @Config(qualifiers = "ko")
    public void job103ChatReadsSendsFiltersAndBlocks() throws Exception {
        try (GameHarness h = new GameHarness()) {
            // The message from Friend is on the server before launch. The first-launch button is
            // tapped by its label before the main screen.
            h.server.addChat("Friend", "a", 5, "hello");
            h.launch();
            h.tap(h.await("동의", 10));
            h.toMainScreen();
            GameSave.getInstance().updateWave(GameUtils.encodeInt(60));
            h.awaitLoaded();
            h.closePopups();
            h.tap("btn_chat");
            // At wave 60 chat is still locked. At 61 it opens and reads the messages.
            h.awaitShown(GameUtils.localizeWithArg("label.stage.lock", "60"), 10);

            // past stage 60 the chat opens and reads; writing needs a nickname
            GameSave.getInstance().updateWave(GameUtils.encodeInt(61));
            h.tap("btn_chat");
            awaitChat(h);
            ChatWindow chat = (ChatWindow) GameUtils.dialogs.get("chatDialog");
            // The text input is the private dropdownBox field, read through ReflectionHelpers.
            Actor input = ReflectionHelpers.getField(chat, "dropdownBox");
            h.tap(input);
            // Tapping the input without a nickname shows no.nickName instead of letting the player
            // write.
            h.awaitShown(GameUtils.localize("error.no.nickName"), 10);
            h.closePopups();
            String id = h.register("Talker");
            h.closePopups();

            h.tap("btn_chat");
            awaitChat(h);
            h.tap(input);
            h.type("안녕하세요");
            h.tap(GameUtils.localize("other.send"));
            h.awaitShown("안녕하세요", 10);
            // The launcher's sendChat with empty arguments returns the server's chat text. The
            // test searches it for the sender followed by "|" and for the messages sent.
            assertTrue(h.launcher.sendChat("", "").contains("Talker|"));
            // a listed word is not sent
            h.tap(input);
            // A word on the filter list shows inputHelp3 and never reaches the server.
            h.type("ㅅㅂ");
            h.tap(GameUtils.localize("other.send"));
            h.awaitShown(GameUtils.localize("other.inputHelp3"), 10);
            assertFalse(h.launcher.sendChat("", "").contains("ㅅㅂ"));

            // blocking a player hides their messages; the block list unblocks
            h.tap(h.scrollTo(GameHarness.find(chat, a -> "Friend".equals(a.getName()))));
            h.tap(h.await(GameUtils.localize("other.confirm"), 5));
            assertEquals("Friend", value("blockUser"));
            h.await(() -> !h.shown().contains("hello"), 10, "the next poll");
            h.tap("btn_block");
            // btn_close_n2 in the block list unblocks, which empties blockUser.
            Actor unblock = h.await("btn_close_n2", 5);
            h.tap(unblock);
            assertEquals("", value("blockUser"));
            // more than ten blocked players: the list shows the first ten
            GameSave.getInstance().putString("blockUser", "B1,B2,B3,B4,B5,B6,B7,B8,B9,B10,B11");
            // exitBtn closes the top popup before the block list is opened again with eleven saved
            // names. The list shows up to B10 but not B11.
            h.tap(h.findTop("exitBtn"));
            h.tap("btn_block");
            h.awaitShown("B10", 5);
            assertFalse(h.shown().contains("B11"));

            // a player the server has banned from chat is told so
            h.closePopups();
            // A chat ban set on the server makes the send fail with chat.lock, and the message
            // never reaches the server.
            h.server.setChatBan(id, true);
            h.tap("btn_chat");
            awaitChat(h);
            h.tap(input);
            h.type("또 왔어요");
            h.tap(GameUtils.localize("other.send"));
            h.awaitShown(GameUtils.localize("error.chat.lock"), 10);
            assertFalse(h.launcher.sendChat("", "").contains("또 왔어요"));
        }
    }
}
