/*
 * Builds a monster-hunter popup: a scrollable four-column grid of monster cards, a detail panel
 * for the selected monster, and a monster-food counter that pays for every action. selectMonster
 * is the hub. Card clicks, openPopup and each successful purchase call it to copy the monster's
 * saved row into the detail labels and to choose whether the enhance button, the challenge button
 * or the locked hint is shown. The enhance listener works on selectedIndex and that row: it rolls
 * a capture, raises the level or raises the level cap, deducting food, saving through GameSave and
 * refreshing the view. The challenge button starts a battle for the saved hunt round.
 */
package app.pet;

import app.battle.BattleUnit;
import app.battle.Monster;
import app.ui.SkillEffectActor;
import com.badlogic.gdx.graphics.Color;
import controls.BattleMenu;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.asset.Assets;
import app.asset.GameUtils;

public class MonsterHunterScreen extends BasePopup {

  float animTime = 0f;

  Label infoLabel;
  Label helpLabel2;
  Table detailPanel;
  Label optionLabel;
  Label rateLabel;
  Table popupPanel;
  BattleMenu listener;
  Label costLabel;
  Image panelLine;
  ScrollPane scrollPane;
  Animation<TextureRegion> effectAnim;
  TextButton challengeButton;
  int selectedIndex = 0;
  int maxRound = 0;
  /**
   * Read during field initialisation, before the constructor body runs, so its length can size
   * monsterSprites and levelLabels. Columns used here: [0] unit id, [1] and [2] the x and y where
   * the sprite is spawned.
   */
  String[][] monsterTable = GameData.getInstance().monsterRows;
  Label nextRateLabel;
  TextButton enhanceButton;
  Table tableContent;
  /**
   * A single preview sprite that is reused for every selection. selectMonster reconfigures and
   * respawns it on each call instead of creating a new unit.
   */
  BattleUnit selectedMonster = new Monster();
  /**
   * Filled by buildMonsterCard, one entry per card, so the enhance listener can retint a card's
   * sprite and update its level text after a capture or upgrade without rebuilding the grid.
   */
  BattleUnit[] monsterSprites;
  Label[] levelLabels;
  Label goldLabel;
  /**
   * Indexed by a monster's saved fail count (row[7]). The value is added to the capture chance and
   * shown as the bonus. For example, two failed captures give index 2, which adds 5.
   */
  final float[] goldCosts = new float[]{0, 2, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 60, 70, 80, 90, 100, 100, 100, 100, 100};

  final int tabCount = 2;
  final int pageSize = 10;

  public MonsterHunterScreen(String uniqueId, Window.WindowStyle config, BattleMenu listener) {
    super(uniqueId, config);
    monsterSprites = new BattleUnit[monsterTable.length];
    levelLabels = new Label[monsterTable.length];
    this.listener = listener;
    popupPanel = new Table();
    popupPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
    popupPanel.setBounds(40, 200, Assets.designWidth - 80, Assets.designHeight - 400);
    getContentTable().addActor(popupPanel);

    Image promotionLabel = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
    promotionLabel.setBounds(popupPanel.getWidth() / 2 - 150, popupPanel.getHeight() - 50, 300, 60);
    popupPanel.addActor(promotionLabel);

    // Label alignment values follow libGDX Align: 1 is center, 8 is left and 16 is right.
    Label label = new Label(GameUtils.localize("other.monsterHunter"), GameUtils.getPrimaryButtonStyle());
    label.setBounds(promotionLabel.getX(), promotionLabel.getY(), promotionLabel.getWidth(), 55);
    label.setAlignment(1);
    popupPanel.addActor(label);

    Table statusPanel = new Table();
    statusPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
    statusPanel.setBounds(popupPanel.getWidth() - 150, popupPanel.getHeight(), 140, 40);
    statusPanel.setTouchable(Touchable.enabled);
    Actor bonusImage = new Image(GameUtils.getAtlas("icon").findRegion("monsterFood"));
    bonusImage.setBounds(5, 6, 28, 28);
    statusPanel.addActor(bonusImage);

    goldLabel = new Label("", GameUtils.getPanelButtonStyle());
    goldLabel.setAlignment(16);
    goldLabel.setBounds(50, 5, 80, 30);
    goldLabel.setFontScale(0.9f);
    statusPanel.addActor(goldLabel);
    popupPanel.addActor(statusPanel);
    // The status panel is made touchable so that a click anywhere on it, not only on the icon,
    // opens the monster-food popup.
    statusPanel.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        GameUtils.showPopup(getStage(), "monsterFood", 400, 1005);
      }
    });

    detailPanel = new Table();
    detailPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));
    detailPanel.setBounds(popupPanel.getWidth() / 2 - 280, 580, 560, 200);
    popupPanel.addActor(detailPanel);

    Table infoPanel = new Table();
    infoPanel.setBounds(190, 103, 360, 70);
    infoPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
    detailPanel.addActor(infoPanel);

    Actor tabImage = new Image(GameUtils.getAtlas("gui").findRegion("tab3"));
    tabImage.setBounds(5, detailPanel.getHeight() + 2, 150, 35);
    detailPanel.addActor(tabImage);

    infoLabel = new Label(GameUtils.localize("other.hasInfo"), GameUtils.getSecondaryButtonStyle());
    infoLabel.setBounds(tabImage.getX(), tabImage.getY(), tabImage.getWidth(), 30);
    infoLabel.setAlignment(1);
    infoLabel.setColor(Color.LIGHT_GRAY);
    detailPanel.addActor(infoLabel);

    optionLabel = new Label("", GameUtils.getSecondaryButtonStyle());
    optionLabel.setBounds(20, 26, 180, 20);
    rateLabel = new Label("", GameUtils.getPanelButtonStyle());
    rateLabel.setBounds(180, optionLabel.getY(), 50, 20);
    rateLabel.setAlignment(16);

    Actor remove = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
    remove.setPosition(250, 28.5f);
    nextRateLabel = new Label("", GameUtils.getPanelButtonStyle());
    nextRateLabel.setBounds(280, optionLabel.getY(), 50, 20);
    nextRateLabel.setAlignment(8);
    infoPanel.addActor(optionLabel);
    infoPanel.addActor(rateLabel);
    infoPanel.addActor(remove);
    infoPanel.addActor(nextRateLabel);

    // Layouts other than "ko" shift the current rate, the arrow and the next rate to the right,
    // leaving more room for the option name on its left.
    if (!GameSave.getInstance().getLanguage().equals("ko")) {
      rateLabel.setX(200);
      remove.setX(265);
      nextRateLabel.setX(290);
    }

    // Nine numbered regions at 1/25 s each give a loop of 0.36 s. draw() plays it continuously.
    TextureRegion[] frames = new TextureRegion[9];
    TextureAtlas atlas = GameUtils.getAtlas("effect");
    for (int i = 0; i < 9; ++i) {
      frames[i] = atlas.findRegion("effect256", i);
    }
    effectAnim = new Animation<TextureRegion>(1f / 25f, frames);

    enhanceButton = new TextButton("", GameUtils.getDarkBlueButton());
    enhanceButton.setBounds(detailPanel.getWidth() - 180, 10, 170, 75);
    enhanceButton.getLabel().setFontScale(0.76f);
    enhanceButton.getLabelCell().padBottom(28);
    enhanceButton.setVisible(false);
    detailPanel.addActor(enhanceButton);

    Actor bonusImage2 = new Image(GameUtils.getAtlas("icon").findRegion("monsterFood"));
    bonusImage2.setBounds(12, 13, 24, 24);
    enhanceButton.addActor(bonusImage2);

    costLabel = new Label("", GameUtils.getPanelButtonStyle());
    costLabel.setAlignment(1);
    costLabel.setBounds(50, 12, 90, 30);
    costLabel.setFontScale(0.9f);
    enhanceButton.addActor(costLabel);
    // One button serves three actions, chosen from the saved row: capture when level is 0, raising
    // the cap when level has reached the cap, and otherwise a normal level-up. selectMonster sets
    // the matching text, cost and disabled state beforehand.
    enhanceButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        try {
          String name = "monster" + selectedIndex;
          String[] monsterRow = GameData.getInstance().getRecord(name);
          int level = GameUtils.parseIntSafe(monsterRow[1]);
          // outMsg is the current food balance. Each branch compares its price against it before
          // spending anything, and returns with an error message when the balance is short.
          double outMsg = Double.parseDouble(GameSave.getInstance().getMonsterFood(false));
          if (level == 0) {
            int price = (int) GameUtils.calcStatValue(name, "mHunterBuy", selectedIndex, 0);
            if (price > outMsg) {
              if (getStage() != null) {
                GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.monsterFood"));
              }
              return;
            }
            // The number of earlier failed captures for this monster. Its bonus feeds the chance
            // below and grows with each failure.
            int goldIdx = GameUtils.parseIntSafe(monsterRow[7]);
            float goldValue = goldCosts[goldIdx];
            String encryptedField = GameSave.getInstance().encodeValue(name);
            // Food is taken before the roll, so a failed capture still costs its price. The
            // counter is refreshed at once.
            GameSave.getInstance().changeMonsterFood(false, price);
            refreshGold();
            float per = (float) GameUtils.calcStatValue(name, "mHunterPer", selectedIndex, 0);
            // The chance argument is (bonus + per) / 10. With goldIdx 2 (bonus 5) and per 3, it is
            // 0.8.
            if (!GameUtils.rollChance((goldValue + per) / 10f)) {
              goldValue = goldCosts[goldIdx + 1];
              GameSave.getInstance().updateRow("dataInfos", "etc2", GameSave.getInstance()
                .encodeValue(goldIdx + 1), encryptedField);
              // On failure the higher fail index is written both to the save ("etc2") and to the
              // in-memory row. The button text is rebuilt with the new bonus so the next attempt
              // shows its raised chance.
              monsterRow[7] = GameUtils.encodeInt(goldIdx + 1);
              String info = "[GOLD]+" + GameUtils.formatLargeNumber(goldValue, 6);
              enhanceButton.setText(GameUtils.localizeWithArg("other.monsterHunter.per", GameUtils.formatWithStyle(per, "float1") + info));
              enhanceButton.getLabel().setFontScale(0.76f);
              if (getStage() != null) {
                GameUtils.showMessage(getStage(), "[RED]" + GameUtils.localize("other.monsterHunter.fail"));
              }
              GameData.getInstance().setFlag("monsterHunter", true);
              return;
            }
            float statBase = GameUtils.parseFloatSafe(monsterRow[3]);
            String statName1 = monsterRow[4];
            String special = monsterRow[6];
            // A successful capture stores level 1 and then applies the row's stat value. Rows
            // flagged "Y" wrap the stat write between update modes 0 and 1, and only those rows
            // show the upgrade message.
            GameSave.getInstance().updateRow("dataInfos", "level", GameSave.getInstance().one, encryptedField);
            monsterRow[1] = GameUtils.encodeString("1");
            //Apply to GameState
            if (special.equals("Y")) {
              GameData.getInstance().setStatUpdateMode(0);
            }
            GameData.getInstance().setOptionValue(statName1, statBase);
            if (special.equals("Y")) {
              GameData.getInstance().setStatUpdateMode(1);
              GameUtils.showUpgradeMessage(getStage(), 230);
            }
            // selectMonster is called again so the detail panel switches from capture mode to
            // level-up mode. The card's tint and level label are then updated by hand, because the
            // card itself is not rebuilt.
            selectMonster(selectedIndex);
            monsterSprites[selectedIndex].tintHold = 1;
            levelLabels[selectedIndex].setText("Lv 1");
            SoundManager.getInstance().playSoundVolume("btnClick3", 0.3f);
            // The pooled effect is added both to popupPanel and to the shared overlay list when
            // that list exists. The pool may return null, and then no effect is shown.
            SkillEffectActor uEffect = Pools.obtain(SkillEffectActor.class);
            if (uEffect != null) {
              uEffect.startEffect("levelUp2", 60, 605, 150, 180);
              popupPanel.addActor(uEffect);
              Array curActor = GameUtils.overlayActors;
              if (curActor != null) curActor.add(uEffect);
            }
            if (listener != null) listener.refreshHunterMark();
          } else {
            // The cap is the base cap plus 10 for each time it has been raised. For example, a
            // base of 10 with isAuto 1 gives a cap of 20.
            int maxPoint = Integer.parseInt(monsterRow[2]);
            int isAuto = GameUtils.parseIntSafe(monsterRow[5]);
            int isMax = maxPoint + isAuto * 10;
            // tKeepDash is the level that will be saved: one above the current level, but never
            // above the cap.
            int tKeepDash = level + 1;
            if (tKeepDash > isMax) tKeepDash = isMax;
            // At the cap, with fewer than two raises, the click raises the cap instead of the
            // level. It costs the "mHunterTr" price, increments isAuto in the save ("etc1") and in
            // the row, grants one skill point, and leaves the level unchanged.
            if (level >= isMax && isAuto < 2) {
              int price = (int) GameUtils.calcStatValue(name, "mHunterTr", isAuto, selectedIndex);
              if (price > outMsg) {
                if (getStage() != null) {
                  GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.monsterFood"));
                }
                return;
              }
              isAuto++;
              String encryptedField = GameSave.getInstance().encodeValue(name);
              GameSave.getInstance().changeMonsterFood(false, price);
              refreshGold();
              GameSave.getInstance().updateRow("dataInfos", "etc1", GameSave.getInstance()
                .encodeValue(isAuto), encryptedField);
              monsterRow[5] = GameUtils.encodeInt(isAuto);
              GameSave.getInstance().changeSkillPoint(true, 1L);
              selectMonster(selectedIndex);
              if (getStage() != null) {
                GameUtils.showDetailMessage(getStage(), GameUtils.localize("other.skillPoint.get"), "skillPoint", "1", 2f, Assets.designHeight / 2 - 90);
              }
              SoundManager.getInstance().playSoundVolume("btnClick3", 0.3f);
              SkillEffectActor uEffect = Pools.obtain(SkillEffectActor.class);
              if (uEffect != null) {
                uEffect.startEffect("itemUp", 40, 610, 180, 180);
                popupPanel.addActor(uEffect);
                Array curActor = GameUtils.overlayActors;
                if (curActor != null) curActor.add(uEffect);
              }
              return;
            }
            // calcUpgradeCost reads selectedIndex, which is still the monster acted on here
            // because selectMonster set it before the button was shown.
            int price = calcUpgradeCost(name, level, isAuto);
            if (price > outMsg) {
              if (getStage() != null) {
                GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.monsterFood"));
              }
              return;
            }
            GameSave.getInstance().changeMonsterFood(false, price);
            refreshGold();
            float statBase = GameUtils.parseFloatSafe(monsterRow[3]);
            String statName1 = monsterRow[4];
            String special = monsterRow[6];
            String encryptedField = GameSave.getInstance().encodeValue(name);
            // The level and the row key are both passed through encodeValue before updateRow, just
            // as in the capture branch, and the in-memory row is rewritten with the same level.
            String encryptedLevel = GameSave.getInstance().encodeValue(tKeepDash);
            GameSave.getInstance().updateRow("dataInfos", "level", encryptedLevel, encryptedField);
            monsterRow[1] = GameUtils.encodeInt(tKeepDash);
            //Apply to GameState
            if (special.equals("Y")) {
              GameData.getInstance().setStatUpdateMode(0);
            }
            GameData.getInstance().setOptionValue(statName1, statBase);
            if (special.equals("Y")) {
              GameData.getInstance().setStatUpdateMode(1);
              GameUtils.showUpgradeMessage(getStage(), 230);
            }
            selectMonster(selectedIndex);
            levelLabels[selectedIndex].setText("Lv " + tKeepDash);
            SoundManager.getInstance().playSoundVolume("btnClick3", 0.3f);
            SkillEffectActor uEffect = Pools.obtain(SkillEffectActor.class);
            if (uEffect != null) {
              uEffect.startEffect("levelUp2", 55, 605, 150, 180);
              popupPanel.addActor(uEffect);
              Array curActor = GameUtils.overlayActors;
              if (curActor != null) curActor.add(uEffect);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    challengeButton = new TextButton(GameUtils.localize("other.challenge"), GameUtils.getGreenDarkButton());
    challengeButton.setBounds(detailPanel.getWidth() - 180, 12, 170, 70);
    challengeButton.setVisible(false);
    detailPanel.addActor(challengeButton);
    // The listener acts on the saved hunt round, not on selectedIndex. selectMonster shows this
    // button only when the selected index equals maxRound, which openPopup reads from the same
    // saved value.
    challengeButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        // Hunting stays locked until the best wave is above 200. Otherwise a lock message is shown
        // and nothing starts.
        if (GameSave.getInstance().getBestWave() <= 200) {
          if (getStage() != null) {
            GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("label.stage.lock2", GameUtils.localize("stage.type0")));
          }
          return;
        }
        int battleRound = Integer.parseInt(GameSave.getInstance().getValueOr("battleHRound", "0"));
        try {
          String[] monsterRow = GameData.getInstance().getRecord("monster" + battleRound);
          int level = GameUtils.parseIntSafe(monsterRow[1]);
          // A monster that is already captured (level above 0) cannot be challenged again, so the
          // click does nothing.
          if (level > 0) return;
          SoundManager.getInstance().playEffect("uiClick2");
          GameData.getInstance().battle.startUnitStage(Integer.toString(battleRound));
          GameData.getInstance().refreshResources();
          hide(null);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // top() keeps the grid's rows aligned to the top of the scroll pane when they are shorter than
    // its height.
    tableContent = new Table().top();
    scrollPane = new ScrollPane(tableContent, new ScrollPane.ScrollPaneStyle());
    scrollPane.setFadeScrollBars(false);
    scrollPane.setBounds(popupPanel.getWidth() / 2 - 330, 50, 660, 510);
    popupPanel.addActor(scrollPane);

    try {
      for (int i = 0; i < monsterTable.length; ++i) {
        Actor actor = buildMonsterCard(i);
        // Every fourth card (indices 3, 7, 11, ...) ends a row, giving four 130-wide cards per
        // row. Only cards that do not end a row get right padding.
        if (((i + 1) % 4) == 0 && i > 0) {
          tableContent.add(actor).width(130).height(140).padBottom(5).row();
        } else {
          tableContent.add(actor).width(130).height(140).padRight(10).padBottom(5);
        }
        // The sprite and the level label are made untouchable, so a click on a card reports the
        // card Table as its target. The card's name then yields its index.
        actor.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            try {
              if (event.getTarget() instanceof Table) {
                int index = Integer.parseInt(event.getTarget().getName().replace("mtTbl_", ""));
                selectMonster(index);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    Label helpLabel = new Label(GameUtils.localize("other.monsterHunter.help"), GameUtils.getSecondaryButtonStyle());
    helpLabel.setBounds(popupPanel.getWidth() / 2 - 200, -50, 400, 30);
    helpLabel.setColor(Color.TAN);
    helpLabel.setAlignment(1);
    popupPanel.addActor(helpLabel);

    // Clicking outside the popup panel closes the popup
    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // Only clicks whose target is the popup itself, not one of its children, are considered. A
        // click inside popupPanel's bounds is ignored, and any other click closes the popup.
        if (event.getTarget() instanceof MonsterHunterScreen) {
          if (x > popupPanel.getX() && x <= (popupPanel.getX() + popupPanel.getWidth()) && y > popupPanel.getY() && y <=
            (popupPanel.getY() + popupPanel.getHeight())) return;
          hide(null);
        }
      }
    });
  }

  @Override
  public void openPopup() {
    super.openPopup();
    refreshGold();
    // battleHRound is the saved hunt progress and defaults to 0. maxRound keeps the unclamped
    // value, and selectMonster uses it to decide which cards are unlocked.
    int battleRound = Integer.parseInt(GameSave.getInstance().getValueOr("battleHRound", "0"));
    maxRound = battleRound;
    try {
      boolean isGoal = false;
      // A round at or past the last row is clamped to that row and marked as the goal, so the step
      // back below is skipped.
      if (battleRound >= monsterTable.length - 1) {
        battleRound = monsterTable.length - 1;
        isGoal = true;
      }
      String[] monsterRow = GameData.getInstance().getRecord("monster" + battleRound);
      // If the current round's monster is not yet captured, the previous, already captured monster
      // is selected instead. Round 0 and the goal row are kept as they are.
      if (GameUtils.parseIntSafe(monsterRow[1]) == 0 && battleRound > 0 && !isGoal) {
        battleRound -= 1;
      }
      selectMonster(battleRound);
      // Each grid row is 145 high (a 140 card plus 5 padding), and scroll y counts up from the
      // bottom. For example, with 20 monsters there are 6 rows, and round 9 sits in row 2, giving
      // y = (6 - 2) * 145 = 580.
      int targetY = battleRound / 4;
      int totalTabIds = monsterTable.length / 4 + 1;
      scrollPane.scrollTo(0, (totalTabIds - targetY) * 145, scrollPane.getWidth(), scrollPane.getHeight());
      if (GameData.getInstance().getGuideQuestId().equals("QM12ht")) {
        GameData.getInstance().setTutorialStep("QM12ht", 1);
        GameData.getInstance().refreshResources();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * With no raises the price is the "mHunterUp" value. Each raise adds 40% of that value, or 20%
   * from index 40 onward, computed in integer arithmetic. For example, a base of 500 at index 10
   * costs 700 with one raise and 900 with two. It reads the selectedIndex field, not a parameter,
   * so selectedIndex must already point at the monster.
   */
  public int calcUpgradeCost(String monsterName, int level, int isAuto) {
    int basePrice = (int) GameUtils.calcStatValue(monsterName, "mHunterUp", level, selectedIndex);
    if (isAuto > 0) {
      return basePrice + ((selectedIndex >= 40 ? 20 : 40) * isAuto) * basePrice / 100;
    }
    return basePrice;
  }

  /**
   * Shows the balance in its display form, fetched with true. The purchase checks use the plain
   * form, fetched with false.
   */
  public void refreshGold() {
    goldLabel.setText(GameSave.getInstance().getMonsterFood(true));
  }

  /**
   * Sets selectedIndex first, because calcUpgradeCost and the enhance listener depend on it. The
   * detail panel, the preview sprite, the card highlight and the button state are then all rebuilt
   * from this monster's saved row.
   */
  public void selectMonster(int index) {
    selectedIndex = index;
    String baseName = "monster" + index;
    String[] monsterInfo = monsterTable[index];
    String id = monsterInfo[0];

    // The preview is spawned at the table position offset by (15, 10). Cards spawn at the same
    // position with no offset.
    float centerX = Float.parseFloat(monsterInfo[1]) + 15;
    float centerY = Float.parseFloat(monsterTable[index][2]) + 10;

    // The previous monster's level decides whether this card is unlocked. Index 0 has no
    // predecessor, so it reads its own row, but that value is not consulted for index 0.
    int pastVal = index - 1;
    if (pastVal < 0) pastVal = 0;
    String[] monsterPastRow = GameData.getInstance().getRecord("monster" + pastVal);
    int pastLevel = GameUtils.parseIntSafe(monsterPastRow[1]);

    //Detail Info
    String[] monsterRow = GameData.getInstance().getRecord(baseName);
    int level = GameUtils.parseIntSafe(monsterRow[1]);
    // The next-level value is capped the same way as in the enhance listener. At the cap, the
    // current and next percentages are therefore equal.
    int nextLevel = level + 1;
    int maxPoint = Integer.parseInt(monsterRow[2]);
    int isAuto = GameUtils.parseIntSafe(monsterRow[5]);
    int isMax = maxPoint + isAuto * 10;
    if (nextLevel > isMax) nextLevel = isMax;
    float statBase = GameUtils.parseFloatSafe(monsterRow[3]);

    double currentValue = GameUtils.calcSkillBonus(baseName, monsterRow[0], level, statBase);
    double nextValue = GameUtils.calcSkillBonus(baseName, monsterRow[0], nextLevel, statBase);
    String statName = monsterRow[4];

    selectedMonster.setUnitType(id, "B");
    selectedMonster.scale = 0.5f;
    selectedMonster.spawnAt(centerX, centerY, 'Z', GameData.getInstance().battle, null, GameUtils.encodeString("0"), GameUtils
      .encodeString("0"), GameUtils.encodeString("0"), 0, 0, 0, "1");
    selectedMonster.tintHold = level;
    selectedMonster.rank = 'T';
    selectedMonster.setTouchable(Touchable.disabled);
    // panelLine is null only on the first call. That call also attaches the shared preview sprite
    // to detailPanel, so the sprite is added exactly once.
    if (panelLine == null) {
      detailPanel.addActor(selectedMonster);
      panelLine = new Image(GameUtils.getAtlas("gui").findRegion("panelLine"));
      panelLine.setBounds(0, 0, 128, 140);
    }
    // Adding panelLine to another card moves it there, because a scene2d actor has one parent. The
    // highlight therefore follows the selection.
    Table action = (Table) tableContent.findActor("mtTbl_" + index);
    if (action != null) action.addActor(panelLine);

    // The option name's font is shrunk for some stat names. In languages other than "ko", some
    // names are shrunk further and the label wraps.
    if (statName.equals("htr")) {
      optionLabel.setFontScale(0.9f);
    } else if (statName.equals("htb3")) {
      optionLabel.setFontScale(0.82f);
    } else {
      optionLabel.setFontScale(1.0f);
    }

    if (!GameSave.getInstance().getLanguage().equals("ko")) {
      if (statName.equals("htg") || statName.equals("htx") || statName.equals("htb2")) {
        optionLabel.setFontScale(0.82f);
      } else if (statName.equals("htr")) {
        optionLabel.setFontScale(0.8f);
      }
      optionLabel.setWrap(true);
    }

    optionLabel.setText(GameUtils.localize("item.option." + statName));
    rateLabel.setText(GameUtils.formatWithStyle(currentValue, "float1") + "%");
    nextRateLabel.setText(GameUtils.formatWithStyle(nextValue, "float1") + "%");

    // A card is unlocked when its index is at most maxRound and it is either the first card or the
    // previous monster is captured. Locked cards hide both buttons and show the help hint.
    if (index <= maxRound && (!(index > 0) || !(pastLevel <= 0))) {
      // Indices below maxRound get the enhance button, and the index equal to maxRound gets the
      // challenge button. Each branch of the enhance button also sets its disabled state, so a
      // "Max" lock from an earlier selection never carries over.
      if (maxRound > index) {
        enhanceButton.setVisible(true);
        enhanceButton.getLabel().setColor(Color.WHITE);
        challengeButton.setVisible(false);
        if (level != 0) {
          enhanceButton.setText(GameUtils.localize("other.enhance"));
          enhanceButton.getLabel().setFontScale(0.9f);
          // At the cap, after two raises, the button is disabled and shows "Max". Before that it
          // offers a cap raise with red text and the "mHunterTr" price, matching the enhance
          // listener's branch.
          if (level >= isMax) {
            if (isAuto >= 2) {
              costLabel.setText("Max");
              enhanceButton.setDisabled(true);
            } else {
              int price = (int) GameUtils.calcStatValue(baseName, "mHunterTr", isAuto, selectedIndex);
              costLabel.setText(GameUtils.formatLargeNumber(price, 6));
              enhanceButton.setText(GameUtils.localize("other.skill.enhance2"));
              enhanceButton.getLabel().setColor(Color.RED);
              enhanceButton.setDisabled(false);
            }
          } else {
            int price = calcUpgradeCost(baseName, level, isAuto);
            costLabel.setText(GameUtils.formatLargeNumber(price, 6));
            enhanceButton.setDisabled(false);
          }
        } else {
          // Capture mode shows the chance and, when the fail index is above 0, the accumulated
          // bonus. The price shown is the one the listener later checks.
          float per = (float) GameUtils.calcStatValue(baseName, "mHunterPer", selectedIndex, 0);
          int price = (int) GameUtils.calcStatValue(baseName, "mHunterBuy", selectedIndex, 0);
          int etc7 = GameUtils.parseIntSafe(monsterRow[7]);
          float goldValue = goldCosts[etc7];
          String info = goldValue > 0 ? "[GOLD]+" + GameUtils.formatLargeNumber(goldValue, 6) : "";
          enhanceButton.setText(GameUtils.localizeWithArg("other.monsterHunter.per", GameUtils.formatWithStyle(per, "float1") + info));
          enhanceButton.getLabel().setFontScale(0.76f);
          enhanceButton.setDisabled(false);
          costLabel.setText(GameUtils.formatLargeNumber(price, 6));
        }
      } else {
        enhanceButton.setVisible(false);
        challengeButton.setVisible(true);
      }
      if (helpLabel2 == null) return;
      helpLabel2.setVisible(false);
    } else {
      // helpLabel2 is created only the first time a locked card is selected. The unlocked branch
      // returns early while it is still null.
      challengeButton.setVisible(false);
      enhanceButton.setVisible(false);

      if (helpLabel2 == null) {
        helpLabel2 = new Label(GameUtils.localize("other.monsterHunter.help2"), GameUtils.getSecondaryButtonStyle());
        helpLabel2.setBounds(180, 50, 370, 20);
        helpLabel2.setColor(Color.TAN);
        helpLabel2.setAlignment(1);
        detailPanel.addActor(helpLabel2);
      }
      helpLabel2.setVisible(true);
    }
  }

  /**
   * Builds one 130 by 140 grid card with a small sprite tinted by the saved level and a level
   * label. The sprite and label are stored by index for later updates.
   */
  public Table buildMonsterCard(int index) {
    Table panel = new Table();
    // This name is how both the click listener and selectMonster find the card, so the "mtTbl_"
    // prefix must stay the same in all three places.
    panel.setName("mtTbl_" + index);
    panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg2")));
    panel.setTouchable(Touchable.enabled);

    String baseName = "monster" + index;
    String[] monsterInfo = monsterTable[index];
    String id = monsterInfo[0];
    float centerX = Float.parseFloat(monsterInfo[1]);
    float centerY = Float.parseFloat(monsterTable[index][2]);

    String[] monsterRow = GameData.getInstance().getRecord(baseName);
    int level = GameUtils.parseIntSafe(monsterRow[1]);

    monsterSprites[index] = new Monster();
    monsterSprites[index].setUnitType(id, "B");
    monsterSprites[index].scale = 0.32f;
    monsterSprites[index].spawnAt(centerX, centerY, 'Z', GameData.getInstance().battle, null, GameUtils.encodeString("0"), GameUtils
      .encodeString("0"), GameUtils.encodeString("0"), 0, 0, 0, "1");
    monsterSprites[index].tintHold = level;
    monsterSprites[index].rank = 'T';
    monsterSprites[index].setTouchable(Touchable.disabled);
    panel.addActor(monsterSprites[index]);

    levelLabels[index] = new Label("", GameUtils.getPanelButtonStyle());
    levelLabels[index].setBounds(0, 15, 130, 15);
    levelLabels[index].setAlignment(1);
    levelLabels[index].setTouchable(Touchable.disabled);
    panel.addActor(levelLabels[index]);

    // Uncaptured monsters (level 0) keep an empty level label. The enhance listener fills it in
    // after a successful capture.
    if (level > 0) {
      levelLabels[index].setText("Lv " + level);
    }

    return panel;
  }

  /**
   * After the popup draws, the looping effect is drawn on top at a fixed spot. Its time advances
   * by the frame delta only while the popup is being drawn.
   */
  @Override
  public void draw(Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);
    if (effectAnim != null) {
      animTime += Gdx.graphics.getDeltaTime();
      batch.draw(effectAnim.getKeyFrame(animTime, true), 55, 810, 240, 80);
    }
  }
}
