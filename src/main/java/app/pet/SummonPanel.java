/*
 * Draws random rewards of several kinds, charges the matching currency, records the gains in the
 * save data and reveals the results one card at a time on a scrolling grid. Each summon method
 * sets mode and kind, the three tier sizes and prices, fills slots or the counts map, calls
 * resetState to clear the board, adds cards to cardGroup and collects statement text in sqlBuffer
 * before paying and saving. draw runs the reveal frame by frame through index; when the reveal
 * ends it shows the tier buttons, repeats purchases while auto-buy is on, or drives an auto-merge
 * target. Button presses come back through onSummonClick, which checks the balance for the current
 * mode before calling the matching summon method again. showResult, showMessage and
 * showMergeResult reuse the same grid for entries queued with addKey.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.battle.ui.ItemRevealPanel;
import app.grow.GrowthScreen;
import app.grow.HeroScreen;
import app.grow.ShopPanel;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.Shaker;
import app.sound.SoundManager;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class SummonPanel extends BasePopup {
    /**
     * Supplies the price table through getSummonCosts for skill and weapon draws and receives
     * updateSummonLevel after them. summonSkill and summonWeapon read it without a null check, so
     * setHolder must run before either is used.
     */
    ShopPanel gameHolder;
    /**
     * Receives refreshSummonBar after a paid crystal draw and refreshNotices when a board of kind
     * "h" closes.
     */
    HeroScreen summonCallback;
    GrowthScreen summonHandler;
    PetSummonDialog petPanel;
    /**
     * Receives updateSummon after each altar draw and refreshAllLevels when a board of kind "t"
     * closes.
     */
    AltarDialog summonListener;
    /**
     * While true, a click outside the buttons does not close the popup. After a reveal ends, draw
     * calls mergeTarget.onOpen and onStart every 0.5 seconds until mergeCancelled is set or
     * mergeTarget is null.
     */
    public boolean merging = false;
    public boolean mergeCancelled = false;
    /**
     * Built once by showAutoButton on the board and hidden by its own close button.
     */
    public Table mergeRoot;
    BasePopup mergeTarget;
    Label mergeHelpLabel;
    /**
     * Cleared by resetState and set at the end of a summon. summonWeapon returns it, so that
     * method reports false when it built no statement.
     */
    boolean done = false;
    /**
     * The constructor overwrites boardWidth and boardHeight with the board's starting x and y,
     * both 0. resetState puts the board back there, and draw adds shake offsets to them.
     */
    int boardWidth = 20;
    int boardHeight = 100;
    Image lineBar = null;
    Label messageLabel = null;
    /**
     * Entries have the form type=code=index=name=level, built by addKey. showMessage and
     * showMergeResult split them on "=", and clearPending empties the list.
     */
    public Array<String> resultList = new Array<String>();
    /**
     * Holds the drawn keys for draws that are not tallied. Each summon blanks all 50 entries and
     * fills the first count. The cards array has the same length, with one reusable card per slot.
     */
    String[] slots = new String[50];
    ItemRevealPanel[] cards = new ItemRevealPanel[slots.length];
    /**
     * Collects the update and insert statements of one draw so they reach execScript in a single
     * call. resetState empties it, and the pet, skill, weapon and crystal draws charge the player
     * only when it is non-empty.
     */
    StringBuffer sqlBuffer = new StringBuffer();
    /**
     * Number of cards the reveal walks through. In tallied draws it becomes the number of distinct
     * keys, not the number drawn.
     */
    int count = 1;
    /**
     * Keeps the number actually drawn for quest progress. Example: a 100-pet draw that yields 12
     * different pets leaves count at 12 and groupCount at 100.
     */
    int groupCount = 1;
    /**
     * Draw sizes behind the three buttons; each summon method sets its own, for example 10, 30 and
     * 100 for pets.
     */
    int tier1Count = 1;
    int tier2Count = 1;
    int tier3Count = 1;
    /**
     * Prices of the three tiers in the current currency. resetState prints them, and each summon
     * disables a button whose price exceeds the new balance.
     */
    int tier1Cost = 1;
    int tier2Cost = 1;
    int tier3Cost = 1;
    /**
     * Stored by onSummonClick; draw's auto-buy only repeats "2" or "3".
     */
    private String lastButton = "";
    String artifactType = "";
    /**
     * Picks the currency and the summon method that onSummonClick calls. 'g', 'p', 'k', 'a', 'h'
     * and 't' are purchases, while 'r' marks a reward list, for which draw never shows the tier
     * buttons.
     */
    char mode = 'g';
    /**
     * Appended to quest keys such as "QA" + kind and to the sound name "box" + kind, and it
     * decides what hide refreshes.
     */
    String kind = "";
    int level = 0;
    /**
     * Created on the first tallied draw and cleared before each reuse. Because it is a
     * LinkedHashMap, keys keep the order in which they were first drawn, so the cards appear in
     * that order.
     */
    private LinkedHashMap<String, Integer> counts = null;
    /**
     * openPopup clears it. The first purchase board after that keeps the auto checkbox hidden and
     * sets it, and later boards show the checkbox.
     */
    public boolean autoOn = false;
    /**
     * Shared by the 0.5-second auto-merge delay and the 0.2-second auto-buy delay in draw;
     * openPopup resets it.
     */
    float timer = 0;
    /**
     * True while auto-buy should fire again after the next reveal. onSummonClick also reads it to
     * suppress the not-enough-currency dialog during repeated purchases.
     */
    public boolean waiting = false;
    /**
     * One reused event, fired as touchDown and then touchUp on a tier button so the button reacts
     * as if it had been pressed.
     */
    InputEvent touch = new InputEvent();
    /**
     * Set by a first-time pet whose column 12 is "Y" and by any weapon not yet in the weapon map.
     * It brackets stat updates with setStatUpdateMode and can trigger the upgrade message.
     */
    boolean hasNewPet = false;
    /**
     * Comma-prefixed list such as ",a,b". Splitting it gives an empty first entry, which the loops
     * skip.
     */
    String newKeys = "";
    /**
     * Card currently being revealed; draw moves it forward when that card reports finished.
     */
    int index = 0;
    /**
     * Seconds since the current card was due. resetState starts it at 0.5, above every interval,
     * so the first card appears on the first frame.
     */
    float elapsed = 0;
    /**
     * Delay before each card is shown. resetState sets it from count, from 0.035 for up to 5 cards
     * down to 0.022 above 30, and artifact draws override it with 0.02.
     */
    float interval = 0.025f;
    /**
     * Set by resetState and cleared by draw once every card is revealed; while it is set, outside
     * clicks do not close the popup.
     */
    public boolean busy = false;
    /**
     * Cycles from 0 to 1.6 seconds to blink a trailing dot on the merge help text.
     */
    float helpTimer = 0;
    /**
     * Values from before the draw, shown by buildInfoPanel on the left of the arrow; the right
     * side reads the current values from GameData. openPopup zeroes both.
     */
    public int playerLevel = 0;
    public double percent = 0;
    /**
     * Set by buildInfoPanel and cleared by resetState; draw shows infoPanel once when the reveal
     * ends.
     */
    boolean showInfo = false;
    /**
     * Lets draw hide the popup only once per board after an exception; resetState clears it.
     */
    boolean errorShown = false;

    Table board;
    Table cardGroup;
    ScrollPane scrollView;
    Table bottomPanel;
    Label valueLabel;
    Image iconImage;
    TextButton tier1Button;
    TextButton tier2Button;
    TextButton tier3Button;

    Label cost1Label;
    Label cost2Label;
    Label cost3Label;
    Image icon1;
    Image icon2;
    Image icon3;

    ImageButton autoCheck;
    Table infoPanel;
    Label levelLabel;
    Label nextLevelLabel;
    Label percentLabel;
    Label percentLabel2;

    /**
     * Builds the fixed widgets and the fifty reveal cards in design coordinates. The auto
     * checkbox, the info panel and the merge bar are created later, on first use. Cards start
     * hidden and are only attached to cardGroup by the summon and result methods.
     */
    public SummonPanel(String style, Window.WindowStyle cfg) {
        super(style, cfg);

        // Default position only; resetState and the result methods move lineBar and messageLabel
        // vertically according to the number of cards.
        lineBar = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        lineBar.setBounds(160, 700, 400, 20);
        getContentTable().addActor(lineBar);

        messageLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        messageLabel.setAlignment(1);
        messageLabel.setBounds(190, 700, 340, 75);
        getContentTable().addActor(messageLabel);

        // The board fills the design area and holds the scroll view; its starting x and y are
        // stored so the shake can offset from them.
        board = new Table();
        board.setBounds(0, 0, Assets.designWidth, Assets.designHeight);
        boardWidth = (int) board.getX();
        boardHeight = (int) board.getY();
        getContentTable().addActor(board);

        bottomPanel = new Table();
        bottomPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
        // Currency readout near the top right corner, hidden by resetState and shown again by
        // updateCurrency.
        bottomPanel.setBounds(Assets.designWidth - 160, Assets.designHeight - 57, 140, 40);
        bottomPanel.setTouchable(Touchable.enabled);
        iconImage = new Image();
        iconImage.setName("");
        iconImage.setBounds(5, 6, 28, 28);
        bottomPanel.addActor(iconImage);

        valueLabel = new Label("", GameUtils.getPanelButtonStyle());
        valueLabel.setAlignment(16);
        valueLabel.setBounds(50,5, 80, 30);
        valueLabel.setFontScale(0.9f);
        bottomPanel.addActor(valueLabel);
        getContentTable().addActor(bottomPanel);

        cardGroup = new Table();
        scrollView = new ScrollPane(cardGroup, new ScrollPane.ScrollPaneStyle());
        scrollView.setFadeScrollBars(false);
        // The scroll view leaves 50 units free below and above the card grid.
        scrollView.setBounds(0, 50, board.getWidth(), board.getHeight() - 100);
        board.addActor(scrollView);

        // Each card receives its own index, and setVisible(false) keeps it hidden until draw
        // reaches it.
        for(int i =0; i < cards.length; i++) {
            cards[i] = new ItemRevealPanel(i);
            cards[i].setVisible(false);
        }

        tier1Button = new TextButton("", GameUtils.getDarkButton());
        tier1Button.setBounds(205, 100, 150, 80);
        tier1Button.getLabelCell().pad(30);

        tier2Button = new TextButton("", GameUtils.getDarkButton());
        tier2Button.setBounds(365, 100, 150, 80);
        tier2Button.getLabelCell().pad(30);

        // Starts at the same bounds as tier2Button and hidden. For purchase modes, resetState
        // moves all three buttons into one row.
        tier3Button = new TextButton("", GameUtils.getDarkButton());
        tier3Button.setBounds(365, 100, 150, 80);
        tier3Button.getLabelCell().pad(30);
        tier3Button.setVisible(false);

        // The icons start with empty names, so the first resetState with any currency sees a
        // different name and loads a drawable. After that, a drawable is replaced only when the
        // currency changes.
        icon1 = new Image();
        icon1.setBounds(15,15,28,28);
        icon1.setName("");
        tier1Button.addActor(icon1);
        cost1Label = new Label("", GameUtils.getPanelButtonStyle());
        cost1Label.setBounds(20, 15, 140, 28);
        cost1Label.setAlignment(1);
        tier1Button.addActor(cost1Label);

        icon2 = new Image();
        icon2.setBounds(15,15,28,28);
        icon2.setName("");
        tier2Button.addActor(icon2);
        cost2Label = new Label("", GameUtils.getPanelButtonStyle());
        cost2Label.setBounds(20, 15, 140, 28);
        cost2Label.setAlignment(1);
        tier2Button.addActor(cost2Label);

        icon3 = new Image();
        icon3.setBounds(15,15,28,28);
        icon3.setName("");
        tier3Button.addActor(icon3);
        cost3Label = new Label("", GameUtils.getPanelButtonStyle());
        cost3Label.setBounds(20, 15, 140, 28);
        cost3Label.setAlignment(1);
        tier3Button.addActor(cost3Label);

        getContentTable().addActor(tier1Button);
        getContentTable().addActor(tier2Button);
        getContentTable().addActor(tier3Button);

        // The three buttons differ only in the string passed to onSummonClick, which picks the
        // tier's count and price.
        tier1Button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onSummonClick("1");
            }
        });

        tier2Button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onSummonClick("2");
            }
        });

        tier3Button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onSummonClick("3");
            }
        });

        // a touch outside the buttons closes the popup once the reveal is over
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click counts as outside only if it misses every visible tier button and the
                // auto checkbox. Each test excludes the left and bottom edges and includes the
                // right and top ones.
                boolean ok = true;
                if (tier1Button.isVisible() &&
                        x > tier1Button.getX() && x <= tier1Button.getX() + tier1Button.getWidth() &&
                        y > tier1Button.getY() && y <= tier1Button.getY() + tier1Button.getHeight()) {
                    ok = false;
                } else if (tier2Button.isVisible() &&
                        x > tier2Button.getX() && x <= tier2Button.getX() + tier2Button.getWidth() &&
                        y > tier2Button.getY() && y <= tier2Button.getY() + tier2Button.getHeight()) {
                    ok = false;
                } else if (tier3Button.isVisible() &&
                        x > tier3Button.getX() && x <= tier3Button.getX() + tier3Button.getWidth() &&
                        y > tier3Button.getY() && y <= tier3Button.getY() + tier3Button.getHeight()) {
                    ok = false;
                } else if (autoCheck != null && autoCheck.isVisible() &&
                        x > autoCheck.getX() && x <= autoCheck.getX() + autoCheck.getWidth() &&
                        y > autoCheck.getY() && y <= autoCheck.getY() + autoCheck.getHeight()) {
                    ok = false;
                }
                // Even outside the buttons, the popup stays open during a reveal (busy), during
                // auto-merge, and when the touched actor carries a user object.
                if (ok && !busy && !merging &&
                        event.getTarget().getUserObject() == null) {
                    hide(null);
                }
            }
        });
    }

    /**
     * Before closing, does follow-up work by kind: "k" stops all sound clips, "h" refreshes the
     * hero notices and "t" refreshes the altar levels. Kinds "h" and "p" also play their box
     * sound.
     */
    @Override
    public void hide(Action evt) {
        if (kind.equals("k")) {
            SoundManager.getInstance().stopAllClips();
        } else if (kind.equals("h")) {
            if (summonCallback != null) summonCallback.refreshNotices();
        } else if (kind.equals("t")) {
            if (summonListener != null) summonListener.refreshAllLevels();
        }

        if (kind.equals("h") || kind.equals("p"))
            SoundManager.getInstance().playSound("box" + kind);

        super.hide(evt);
    }

    /**
     * Resets auto-buy and merge state for a fresh opening and zeroes GameData.summonTime. Card
     * content is left for the next summon or result call to replace.
     */
    @Override
    public void openPopup() {
        waiting = false;
        autoOn = false;
        timer = 0;
        if (autoCheck != null) autoCheck.setChecked(false);
        playerLevel = 0;
        percent = 0;

        hasNewPet = false;
        merging = false;
        mergeCancelled = false;
        mergeTarget = null;

        GameData.getInstance().summonTime = 0L;
    }

    /**
     * Queues one reward for showMessage or showMergeResult. Example: addKey("item", "2", "x1",
     * "500", "") stores "item=2=x1=500=". String.split drops the trailing empty field, so the
     * reader sees four parts and uses "" for the fifth.
     */
    public void addKey(String type, String code, String index, String name, String level) {
        resultList.add(type + "=" + code + "=" + index + "=" + name + "=" + level);
    }

    /**
     * Draws count altar items, adds one to index 3 of each drawn record and writes it to the etc1
     * column of dataInfos through updateRow, then charges price altar stones and refreshes the
     * buttons. Prices scale with level: level 3 gives 15, 30 and 90 for draws of 5, 10 and 30.
     * Unlike the pet, skill and weapon draws, it charges without testing sqlBuffer.
     */
    public boolean summonAltar(int price, int count, int level)
    {
        kind = "t";
        mode = 't';
        this.count = count;
        this.level = level;
        this.tier1Count = 5;
        this.tier2Count = 10;
        this.tier3Count = 30;
        this.tier1Cost = level * 5;
        this.tier2Cost = level * 10;
        this.tier3Cost = level * 30;

        // resetState runs after count is set, so its layout and interval match this draw.
        resetState();        
        messageLabel.setText(GameUtils.localize("shop.summon.t"));
        messageLabel.setVisible(true);
        lineBar.setVisible(true);

        int idx = 0;

        for(int i =0; i < slots.length; i++) {
            slots[i] = "";
        }
        // Index 1 of the "QAt" quest entry feeds getSummonLevel, and the resulting value goes to
        // getTowerRank for each of the count draws.
        int level1 = (int) GameData.getInstance().getQuestData("QA" + kind)[1];
        int value = GameData.getInstance().getSummonLevel(kind, level1);
        for(int i =0; i < this.count; i++) {
            idx = GameSave.getInstance().getTowerRank(value);
            String key = GameData.getInstance().pickAltarItem(idx);
            slots[i] = key;
        }

        for(int i =0; i < this.count; i++) {
            ItemRevealPanel card = cards[i];
            if (card == null) continue;
            String key = slots[i];
            // Empty keys and missing records are skipped, so such a slot gets no card on the grid.
            if (key == null || key.length() <= 0) continue;
            String[] item = GameData.getInstance().getRecord(key);

            if (item == null) continue;
            // Column 2 must parse as an integer. A parse failure throws, and when the call came
            // from onSummonClick, that exception hides the popup.
            int grade = Integer.parseInt(item[2]);
            // Example: a record whose index 3 holds 2 is saved as 3, and item[3] receives the same
            // value in its encoded form.
            int currLevel = GameUtils.parseIntSafe(item[3]) + 1;
            String updated = GameSave.getInstance().encodeValue(currLevel);
            String trans_id = GameUtils.getTranslation(key);
            GameSave.getInstance().updateRow("dataInfos", "etc1", updated, trans_id);
            item[3] = GameUtils.encodeInt(currLevel);

            card.setItem("altar", grade, key, 0, 1);
            // Every fifth card ends a row, and the last card gets no right padding. Example with
            // count 7: cards 1 to 4 pad right by 15, card 5 ends the row, card 6 pads by 15 and
            // card 7 by 0.
            if ((i+1) % 5 == 0) {
                cardGroup.add(card).width(100).height(100).pad(15).row();
            } else {
                cardGroup.add(card).width(100).height(100).pad(15).padRight((this.count == (i+1)) ? 0 : 15);
            }
        }
        // Payment happens after the records are written. The balance is then read back as text and
        // parsed to decide which tiers are still affordable.
        GameSave.getInstance().changeAltarStone(false, price);
        GameData.getInstance().refreshResources();

        String data = GameSave.getInstance().getAltarStone(false);
        long price2 = Long.parseLong(data);
        updateCurrency("altarStone", price2);
        // Example: with 40 stones at level 3 the tiers cost 15, 30 and 90, so only tier3Button is
        // disabled.
        if (price2 < tier1Cost) {tier1Button.setDisabled(true);}
        else tier1Button.setDisabled(false);
        if (price2 < tier2Cost) {tier2Button.setDisabled(true);}
        else tier2Button.setDisabled(false);
        if (price2 < tier3Cost) {tier3Button.setDisabled(true);}
        else tier3Button.setDisabled(false);

        // Quest progress and the altar dialog are updated with the draw size.
        GameData.getInstance().addQuestProgress("QC23", this.count, "QAt", this.count);
        if (summonListener != null) summonListener.updateSummon();

        this.done = true;
        return true;
    }

    /**
     * Draws count magic stones when artifactType is "artifact1" and gems for any other non-empty
     * type. It adds one to index 3 of each existing record and saves it through updateRow, then
     * charges the matching currency. An empty type or an empty pool hides the popup and returns
     * false before anything is charged. Prices scale with level as for the altar: level 2 gives
     * 10, 20 and 60.
     */
    public boolean summonArtifact(String artifactType, int price, int count, int level)
    {
        kind = "a";
        mode = 'a';
        this.count = count;
        this.level = level;
        this.artifactType = artifactType;
        if (artifactType.equals("")) {
            this.hide(null);
            return false;
        }
        this.tier1Count = 5;
        this.tier2Count = 10;
        this.tier3Count = 30;
        this.tier1Cost = this.level * 5;
        this.tier2Cost = this.level * 10;
        this.tier3Cost = this.level * 30;

        resetState();
        messageLabel.setText(GameUtils.localize("shop.summon.a"));
        messageLabel.setVisible(true);
        lineBar.setVisible(true);
        // Set after resetState, which would otherwise have chosen the interval from count.
        interval = 0.02f;

        for(int i =0; i < slots.length; i++) {
            slots[i] = "";
        }

        if (artifactType.equals("artifact1")) { // magicStone
            if (GameData.getInstance().magicStoneInfo.size <= 0) {
                this.hide(null);
                return false;
            }
            for(int i =0; i < this.count; i++) {
                String key = GameData.getInstance().randomMagicStone();
                slots[i] = key;
            }
        } else {
            if (GameData.getInstance().gemInfo.size <= 0) {
                this.hide(null);
                return false;
            }
            for(int i =0; i < this.count; i++) {
                String key = GameData.getInstance().randomGem();
                slots[i] = key;
            }
        }

        for(int i =0; i < this.count; i++) {
            ItemRevealPanel card = cards[i];
            if (card == null) continue;
            String key = slots[i];
            if (key == null || key.length() <= 0) continue;
            String[] item = GameData.getInstance().getRecord(key);

            // A drawn key with no record still gets a card; only the saved value is skipped.
            if (item != null) {
                int currLevel = GameUtils.parseIntSafe(item[3]) + 1;
                String updated = GameSave.getInstance().encodeValue(currLevel);
                String trans_id = GameUtils.getTranslation(key);
                GameSave.getInstance().updateRow("dataInfos", "etc1", updated, trans_id);
                item[3] = GameUtils.encodeInt(currLevel);
            }
            // Artifact cards are shown with grade 1 whatever the item.
            card.setItem("artifact", 1, key, 1, 1);
            if ((i+1) % 5 == 0) {
                cardGroup.add(card).width(100).height(100).pad(15).row();
            } else {
                cardGroup.add(card).width(100).height(100).pad(15).padRight((this.count == (i+1)) ? 0 : 15);
            }

        }

        String data;
        long price2;
        // The currency follows the same split as the draw: magic stones for "artifact1", gems
        // otherwise.
        if (artifactType.equals("artifact1")) {
            GameSave.getInstance().changeMagicStone(false, price);
            GameData.getInstance().refreshResources();
            data = GameSave.getInstance().getMagicStone(false);
            price2 = Long.parseLong(data);
            updateCurrency("magicStone", price2);
        } else {
            GameSave.getInstance().changeGem(false, price);
            GameData.getInstance().refreshResources();
            data = GameSave.getInstance().getGemFormatted(false);
            price2 = Long.parseLong(data);
            updateCurrency("gem", price2);
        }
        if (price2 < tier1Cost) {tier1Button.setDisabled(true);}
        else tier1Button.setDisabled(false);
        if (price2 < tier2Cost) {tier2Button.setDisabled(true);}
        else tier2Button.setDisabled(false);
        if (price2 < tier3Cost) {tier3Button.setDisabled(true);}
        else tier3Button.setDisabled(false);

        // The second quest key depends on the type: "QM11" for "artifact1" and "QM11a3" for the
        // rest.
        GameData.getInstance().addQuestProgress("QAa", this.count);
        if (this.artifactType.equals("artifact1"))
            GameData.getInstance().addQuestProgress("QM11", this.count);
        else
            GameData.getInstance().addQuestProgress("QM11a3", this.count);
        if (summonHandler != null) summonHandler.refreshButtons(this.artifactType);

        this.done = true;
        return true;
    }

    /**
     * Handles a tier button press, whether manual or a synthetic one from draw's auto-buy. It
     * requires a network connection, picks the tier's price and count, checks the balance of the
     * currency for the current mode, and calls the summon method that matches mode. Any exception
     * is printed and closes the popup.
     */
    public void onSummonClick(String btn)
    {
        this.lastButton = btn;
        try {
            if (!GameUtils.config.isNetworkAvailable()) {
                if (this.getStage() != null)
                    GameUtils.showMessage(this.getStage(), GameUtils.localize("error.connection"));
                this.waiting = false;
                return;
            }
            // The defaults are tier 1, so an unknown button string buys tier 1.
            int price = tier1Cost;
            int cnt = tier1Count;
            if (btn.equals("1")) {
                price = tier1Cost; cnt = tier1Count;
            } else if (btn.equals("2")) {
                price = tier2Cost; cnt = tier2Count;
            } else if (btn.equals("3")) {
                price = tier3Cost; cnt = tier3Count;
            }

            // Modes 'g', 'p' and 'k' all pay in gems. summonWeapon receives the current kind, so a
            // repeat stays on the same weapon kind.
            if (mode == 'g' || mode == 'p' || mode == 'k') {
                String data = GameSave.getInstance().getGemFormatted(false);
                long price2 = Long.parseLong(data);
                if (price2 < price) {
                    // When the balance is short, the dialog appears only for a manual press. With
                    // waiting set, the auto-buy loop simply stops because waiting is cleared.
                    if (!this.waiting) {
                        DamageDialog dlg = GameUtils.getMessageDialog();
                        dlg.showTitleFor(GameUtils.localize("error.buy.gem"), 1.0f);
                        this.getStage().addActor(dlg);
                    }
                    this.waiting = false;
                    return;
                }
                if (mode == 'g') summonWeapon(mode, kind, price, cnt);
                else if (mode == 'p') summonPet(price, cnt);
                else if (mode == 'k') summonSkill(mode, price, cnt);
            } else if (mode == 'a') {
                // Only "artifact1" and "artifact3" are handled; any other type in mode 'a' buys
                // nothing.
                if (artifactType.equals("artifact1")) {
                    String data = GameSave.getInstance().getMagicStone(false);
                    long price2 = Long.parseLong(data);
                    if (price2 < price) {
                        if (!this.waiting) {
                            DamageDialog dlg = GameUtils.getMessageDialog();
                            dlg.showTitleFor(GameUtils.localize("error.buy." + "magicStone"), 1.0f);
                            this.getStage().addActor(dlg);
                        }
                        this.waiting = false;
                        return;
                    }
                    this.summonArtifact(this.artifactType, price, cnt, this.level);
                } else if (artifactType.equals("artifact3")) {
                    String data = GameSave.getInstance().getGemFormatted(false);
                    long price2 = Long.parseLong(data);
                    if (price2 < price) {
                        if (!this.waiting) {
                            DamageDialog dlg = GameUtils.getMessageDialog();
                            dlg.showTitleFor(GameUtils.localize("error.buy." + "gem"), 1.0f);
                            this.getStage().addActor(dlg);
                        }
                        this.waiting = false;
                        return;
                    }
                    this.summonArtifact(this.artifactType, price, cnt, this.level);
                }
            } else if (mode == 'h') {
                String data = GameSave.getInstance().getCrystal(false);
                long price2 = Long.parseLong(data);
                if (price2 < price) {
                    if (!this.waiting) {
                        DamageDialog dlg = GameUtils.getMessageDialog();
                        dlg.showTitleFor(GameUtils.localize("error.buy." + "crystal"), 1.0f);
                        this.getStage().addActor(dlg);
                    }
                    this.waiting = false;
                    return;
                }
                this.summonCrystal(price, cnt);
            } else if (mode == 't') {
                String data = GameSave.getInstance().getAltarStone(false);
                long price2 = Long.parseLong(data);
                if (price2 < price) {
                    if (!this.waiting) {
                        DamageDialog dlg = GameUtils.getMessageDialog();
                        dlg.showTitleFor(GameUtils.localize("error.buy." + "altarStone"), 1.0f);
                        this.getStage().addActor(dlg);
                    }
                    this.waiting = false;
                    return;
                }
                this.summonAltar(price, cnt, this.level);
            }

            // After a purchase, tier 1 ends auto-buy. Tiers 2 and 3 arm it again when the checkbox
            // is on, so draw repeats the press once the reveal ends.
            if (btn.equals("1")) waiting = false;
            else if (this.autoCheck != null && this.autoCheck.isChecked()) this.waiting = true;
        } catch(Exception ex) {
            ex.printStackTrace();
            this.hide(null);
        }
    }

    /**
     * Draws count heroes with getRandomSkillGradeId(0) and adds one to each hero's column 2. When
     * at least one statement was built, it charges crystals, runs the statements, saves the hero
     * map and advances quests. Prices are fixed at 5000, 10000 and 30000 for 5, 10 and 30 heroes.
     */
    public boolean summonCrystal(int price, int cnt)
    {
        kind = "h";
        mode = 'h';
        this.count = cnt;
        this.tier1Count = 5;
        this.tier2Count = 10;
        this.tier3Count = 30;
        this.tier1Cost = 5000;
        this.tier2Cost = 10000;
        this.tier3Cost = 30000;

        resetState();
        messageLabel.setText(GameUtils.localize("shop.summon.h"));
        messageLabel.setVisible(true);
        lineBar.setVisible(true);

        for(int i =0; i < slots.length; i++) {
            slots[i] = "";
        }

        for(int i =0; i < this.count; i++) {
            String key = GameSave.getInstance().getRandomSkillGradeId(0);
            slots[i] = key;
        }

        // During the tutorial step "QM8F1", the first slot is replaced with "cultistHero".
        if (GameData.getInstance().tutorialStep.length() > 0 &&
                GameData.getInstance().tutorialStep.equals("QM8F1")) {
            slots[0] = "cultistHero";
        }

        // HashMap.clone copies only the map, so each String[] row is the same array as in the map
        // that getHeroMap returned. Changing item[2] changes that array before saveHeroMap runs.
        HashMap<String, String[]> heroMap = (HashMap<String, String[]>) GameData.getInstance().getHeroMap().clone();

        for(int i =0; i < this.count; i++) {
            ItemRevealPanel card = cards[i];
            if (card == null) continue;
            String key = slots[i];
            if (key == null || key.length() <= 0) continue;
            String[] item = heroMap.get(key);

            String trans_id = GameUtils.getTranslation(key);

            // Example: a hero whose column 2 holds 4 becomes 5, and the card shows column 3 as its
            // level. A hero drawn twice gains two, because the second draw reads the row already
            // updated in place and its later statement carries the higher value.
            int exp = GameUtils.parseIntSafe(item[2]) + 1;
            int level = GameUtils.parseIntSafe(item[3]);
            String updated = GameSave.getInstance().encodeValue(exp);
            item[2] = GameUtils.encodeInt(exp);
            sqlBuffer.append("update hero set exp ='").append(updated).append("'");
            sqlBuffer.append(" where id='").append(trans_id).append("';");
            heroMap.put(key, item);

            card.setItem("hero", level, key, level, 1);
            if ((i+1) % 5 == 0) {
                cardGroup.add(card).width(100).height(100).pad(15).row();
            } else {
                cardGroup.add(card).width(100).height(100).pad(15).padRight((this.count == (i+1)) ? 0 : 15);
            }
        }
        // Nothing is charged when no card was produced.
        if (sqlBuffer.length() > 0) {
            GameSave.getInstance().changeCrystal(false, price);
            GameData.getInstance().refreshResources();
            String data = GameSave.getInstance().getCrystal(false);
            long price2 = Long.parseLong(data);
            updateCurrency("crystal", price2);
            if (price2 < tier1Cost) {tier1Button.setDisabled(true);}
            else tier1Button.setDisabled(false);
            if (price2 < tier2Cost) {tier2Button.setDisabled(true);}
            else tier2Button.setDisabled(false);
            if (price2 < tier3Cost) {tier3Button.setDisabled(true);}
            else tier3Button.setDisabled(false);

            GameSave.getInstance().execScript(sqlBuffer.toString());
            GameData.getInstance().saveHeroMap(heroMap);

            // Quest keys advance by the number of heroes drawn; the event quests advance only
            // while an event is active.
            GameData.getInstance().addQuestProgress("QB8", this.count, "QD8", this.count, "QW8", this.count);
            GameData.getInstance().addQuestProgress("QC8", this.count, "QAh", this.count);

            GameData.getInstance().addQuestProgress("QM8", this.count);

            if (GameData.getInstance().isEventActive()) {
                GameData.getInstance().addQuestProgress("QE8a", this.count);
                GameData.getInstance().addQuestProgress("QE8b", this.count);
            }

            if (summonCallback != null) summonCallback.refreshSummonBar();
        }

        this.done = true;
        return true;

    }

    /**
     * Draws cnt pets through getPriestRank and getPetIdByIndex, adds exp in column 2 and marks
     * first-time pets. It then pays gems, runs the statements, saves the pet map and applies the
     * buffs of new pets through petPanel. Prices are 2000, 6000 and 20000 for 10, 30 and 100 pets.
     */
    public boolean summonPet(int price, int cnt)
    {
        kind = "p";
        mode = 'p';
        this.count = cnt;
        this.groupCount = cnt;

        this.tier1Count = 10;
        this.tier2Count = 30;
        this.tier3Count = 100;
        this.tier1Cost = 2000;
        this.tier2Cost = 6000;
        this.tier3Cost = 20000;

        this.newKeys = "";

        int idx = 0;
        for(int i =0; i < slots.length; i++) {
            slots[i] = "";
        }

        int level = (int) GameData.getInstance().getQuestData("QA" + kind)[1];
        int value = GameData.getInstance().getSummonLevel(kind, level);
        boolean summaryMode = false;

        // large draws are grouped into one card per distinct result
        if (this.count > 33) {
            // Draws over 33, which here means the 100-pet tier, are tallied per key instead of
            // filling slots, and count becomes the number of distinct pets. Example: 100 draws
            // spread over 9 pets give 9 cards, each showing its tally.
            if (this.counts == null) this.counts = new LinkedHashMap<String, Integer>();
            this.counts.clear();
            for(int i =0; i < this.count; i++) {
                idx = GameSave.getInstance().getPriestRank(value);
                String key = GameData.getInstance().getPetIdByIndex(idx);
                if (this.counts.get(key) != null) this.counts.put(key, this.counts.get(key) + 1);
                else this.counts.put(key, 1);
            }
            this.count = this.counts.size();
            summaryMode = true;
        } else {
            for(int i =0; i < this.count; i++) {
                idx = GameSave.getInstance().getPriestRank(value);
                String key = GameData.getInstance().getPetIdByIndex(idx);
                slots[i] = key;
            }
        }

        // resetState comes after drawing, so its layout uses the final, possibly reduced, count.
        // It also empties sqlBuffer before the statements are built.
        this.resetState();
        messageLabel.setText(GameUtils.localize("shop.summon.p"));
        messageLabel.setVisible(true);
        lineBar.setVisible(true);

        hasNewPet = false;
        HashMap<String, String[]> petMap = (HashMap<String, String[]>)GameData.getInstance().getPetMap().clone();

        // Both branches keep the same books. The tallied branch adds the whole tally at once and
        // shows it on the card; the other adds one per card.
        if (summaryMode) {
            int i = 0;
            for (Iterator<String> it = this.counts.keySet().iterator(); it.hasNext();) {
                ItemRevealPanel card = cards[i];
                if (card == null) continue;
                String key = it.next();
                if (key == null || key.length() <= 0) {
                    i++;
                    continue;
                }
                String[] item = petMap.get(key);

                String trans_id = GameUtils.getTranslation(key);

                // When column 0 parses to 0 or less, it is set to 1, the statement also writes
                // level as GameSave.one, the key joins newKeys, and a "Y" in column 12 sets
                // hasNewPet.
                int curr = GameUtils.parseIntSafe(item[0]);
                int cnt2 = this.counts.get(key);
                // Example: a pet with exp 3 drawn 20 times in a tallied draw is saved with exp 23.
                int exp = GameUtils.parseIntSafe(item[2]) + cnt2;
                int grade = GameUtils.parseIntSafe(item[3]);
                String good = item[12];

                String updated = GameSave.getInstance().encodeValue(exp);
                item[2] = GameUtils.encodeInt(exp);
                if (curr <= 0) {
                    item[0] = GameUtils.encodeInt(1);
                    sqlBuffer.append("update pet set exp ='").append(updated).append("' ");
                    sqlBuffer.append(",level='").append(GameSave.getInstance().one).append("'");
                    sqlBuffer.append(" where id='").append(trans_id).append("';");
                    if (newKeys.indexOf(key) < 0) newKeys += "," + key;
                    if (good.equals("Y")) this.hasNewPet = true;
                } else {
                    sqlBuffer.append("update pet set exp ='").append(updated).append("'");
                    sqlBuffer.append(" where id='").append(trans_id).append("';");
                }
                petMap.put(key, item);

                // Tallied cards use setItemDetailed with the count. Pet rows pad right by 15 even
                // after the last card.
                card.setItemDetailed("pet", grade, key, grade, cnt2, true);
                if ((i+1) % 5 == 0) {
                    cardGroup.add(card).width(100).height(100).pad(15).row();
                } else {
                    cardGroup.add(card).width(100).height(100).pad(15).padRight(15);
                }
                i++;
            }
        } else {
            for (int i = 0; i < this.count; i++) {
                ItemRevealPanel card = cards[i];
                if (card == null) continue;
                String key = slots[i];
                if (key == null || key.length() <= 0) continue;
                String[] item = petMap.get(key);

                String trans_id = GameUtils.getTranslation(key);

                int curr = GameUtils.parseIntSafe(item[0]);
                int cnt2 = 1;
                int exp = GameUtils.parseIntSafe(item[2]) + cnt2;
                int grade = GameUtils.parseIntSafe(item[3]);
                String good = item[12];

                String updated = GameSave.getInstance().encodeValue(exp);
                item[2] = GameUtils.encodeInt(exp);
                if (curr <= 0) {
                    item[0] = GameUtils.encodeInt(1);
                    sqlBuffer.append("update pet set exp ='").append(updated).append("' ");
                    sqlBuffer.append(",level='").append(GameSave.getInstance().one).append("'");
                    sqlBuffer.append(" where id='").append(trans_id).append("';");
                    if (newKeys.indexOf(key) < 0) newKeys += "," + key;
                    if (good.equals("Y")) this.hasNewPet = true;
                } else {
                    sqlBuffer.append("update pet set exp ='").append(updated).append("'");
                    sqlBuffer.append(" where id='").append(trans_id).append("';");
                }
                petMap.put(key, item);

                card.setItem("pet", grade, key, grade, cnt2);
                if ((i + 1) % 5 == 0) {
                    cardGroup.add(card).width(100).height(100).pad(15).row();
                } else {
                    cardGroup.add(card).width(100).height(100).pad(15).padRight(15);
                }
            }
        }

        // Gems are charged only if at least one statement was built; the tiers are then enabled or
        // disabled from the new balance.
        if (sqlBuffer.length() > 0) {
            GameSave.getInstance().changeGem(false, price);
            GameData.getInstance().refreshResources();
            String data = GameSave.getInstance().getGemFormatted(false);
            long price2 = Long.parseLong(data);
            updateCurrency("gem", price2);
            if (price2 < tier1Cost) {tier1Button.setDisabled(true);}
            else tier1Button.setDisabled(false);
            if (price2 < tier2Cost) {tier2Button.setDisabled(true);}
            else tier2Button.setDisabled(false);
            if (price2 < tier3Cost) {tier3Button.setDisabled(true);}
            else tier3Button.setDisabled(false);

            GameSave.getInstance().execScript(sqlBuffer.toString());

            GameData.getInstance().savePetMap(petMap);

            // Quests count groupCount, the number drawn, not the number of cards.
            GameData.getInstance().addQuestProgress("QAp", groupCount, "QB15", groupCount);

            GameData.getInstance().addQuestProgress("QM12sp", groupCount);

            // New pets' buffs and slot resets are applied only when petPanel has been set; the map
            // is saved either way.
            if (petPanel != null) {
                petPanel.refreshSummonInfo();
                petPanel.refreshPetExpBars();
                // Each newly gained pet adds its buff (column 10) at its rate (column 11) and has
                // its slot reset. When a flagged pet is among them, setStatUpdateMode brackets the
                // loop with 0 and 1.
                if (newKeys.length() > 0) {
                    if (hasNewPet) GameData.getInstance().setStatUpdateMode(0);
                    String[] list = newKeys.split(",");
                    for (int i = 0; i < list.length; i++) {
                        String key = list[i];
                        if (key.length() <= 0) continue;
                        String[] pet = GameData.getInstance().getPetData(key);
                        String buff = GameUtils.orEmptyString(pet[10]);
                        float rate = GameUtils.parseFloatSafe(pet[11]);
                        GameData.getInstance().setOptionValue(buff, rate);
                        petPanel.resetPetSlot(key);
                    }

                    if (hasNewPet) {
                        GameData.getInstance().setStatUpdateMode(1);
                        if (this.count == 1 && this.getStage() != null)
                            GameUtils.showUpgradeMessage(this.getStage(), 210);
                    }
                }
            }
        }

        this.done = true;
        return true;
    }

    /**
     * Draws cnt skills through getKnightRank and getSkillIdByIndex and adds exp in column 2, per
     * draw or per tally. It then pays gems, runs the statements, saves the skill map, sets
     * skillsDirty and advances quests. Draw sizes are 11, 33 and 110.
     */
    public boolean summonSkill(char mode, int price, int cnt)
    {
        kind = "k";
        this.mode = mode;
        this.count = cnt;
        this.groupCount = cnt;

        this.tier1Count = 11;
        this.tier2Count = 33;
        this.tier3Count = 110;
        // Tier 1 and 2 prices come from row 2 of gameHolder's cost table, and tier 3 costs ten
        // times tier 1. Example: a tier 1 price of 300 makes tier 3 cost 3000.
        this.tier1Cost = gameHolder.getSummonCosts()[2][1];
        this.tier2Cost = gameHolder.getSummonCosts()[2][2];
        this.tier3Cost = this.tier1Cost * 10;

        int exp = 0;
        int level = 0;
        int idx = 0;
        int grade;
        for(int i =0; i < slots.length; i++) {
            slots[i] = "";
        }
        // Index 1 of the "QAk" quest entry gives the level, which getSummonLevel turns into the
        // value passed to getKnightRank.
        level = (int) GameData.getInstance().getQuestData("QA" + kind)[1];
        int value = GameData.getInstance().getSummonLevel(kind, level);
        boolean summaryMode = false;

        // Only the 110 tier exceeds 33 and is tallied per key.
        if (this.count > 33) {
            if (this.counts == null) this.counts = new LinkedHashMap<String, Integer>();
            this.counts.clear();
            for (int i = 0; i < this.count; i++) {
                idx = GameSave.getInstance().getKnightRank(value);
                String key = GameData.getInstance().getSkillIdByIndex(idx);
                if (this.counts.get(key) != null) this.counts.put(key, this.counts.get(key) + 1);
                else this.counts.put(key, 1);
            }
            this.count = this.counts.size();
            summaryMode = true;
        } else {
            for (int i = 0; i < this.count; i++) {
                idx = GameSave.getInstance().getKnightRank(value);
                String key = GameData.getInstance().getSkillIdByIndex(idx);
                slots[i] = key;
            }
        }

        this.resetState();
        messageLabel.setText(GameUtils.localize("shop.summon.k"));
        messageLabel.setVisible(true);
        lineBar.setVisible(true);

        // When the summon value is 0 or less, the first slot is fixed by level: "heroSkill9" at
        // level 0 or below, "heroSkill8" at 1 and "heroSkillC1" at 2, with no change above that.
        // Slots are read only in the untallied path.
        if (value <= 0) {
            if (level <= 0) {
                this.slots[0] = "heroSkill9";
            } else if (level <= 1) {
                this.slots[0] = "heroSkill8";
            } else if (level <= 2) {
                this.slots[0] = "heroSkillC1";
            }
        }

        HashMap<String, String[]> skillsMap = (HashMap<String, String[]>)GameData.getInstance().getSkillMap().clone();

        if (summaryMode) {
            int i = 0;
            for (Iterator<String> it = this.counts.keySet().iterator(); it.hasNext();) {
                ItemRevealPanel card = cards[i];
                if (card == null) continue;
                String key = it.next();
                if (key == null || key.length() <= 0) {
                    i++;
                    continue;
                }
                String[] skill = skillsMap.get(key);

                String trans_id = GameUtils.getTranslation(key);
                int cnt2 = this.counts.get(key);
                // Example: a skill at exp 10 that appears 4 times in a tallied draw is saved with
                // exp 14; column 3 gives the grade shown on the card.
                exp = GameUtils.parseIntSafe(skill[2]) + cnt2;
                grade = GameUtils.parseIntSafe(skill[3]);
                String updated = GameSave.getInstance().encodeValue(exp);
                skill[2] = GameUtils.encodeInt(exp);
                sqlBuffer.append("update skill set exp ='").append(updated).append("'");
                sqlBuffer.append(" where id='").append(trans_id).append("';");
                skillsMap.put(key, skill);

                card.setItemDetailed("skill", grade, key, grade, cnt2, true);
                if ((i+1) % 5 == 0) {
                    cardGroup.add(card).width(100).height(100).pad(15).row();
                } else {
                    cardGroup.add(card).width(100).height(100).pad(15).padRight((this.count == (i+1)) ? 0 : 15);
                }
                i++;
            }
        } else {
            String key = "";
            for (int i = 0; i < this.count; i++) {
                ItemRevealPanel card = cards[i];
                if (card == null) continue;
                key = slots[i];
                if (key == null || key.length() <= 0) continue;
                String[] skill = skillsMap.get(key);

                String trans_id = GameUtils.getTranslation(key);

                exp = GameUtils.parseIntSafe(skill[2]) + 1;
                grade = GameUtils.parseIntSafe(skill[3]);
                String updated = GameSave.getInstance().encodeValue(exp);
                skill[2] = GameUtils.encodeInt(exp);
                sqlBuffer.append("update skill set exp ='").append(updated).append("'");
                sqlBuffer.append(" where id='").append(trans_id).append("';");
                skillsMap.put(key, skill);

                card.setItem("skill", grade, key, grade, 1);
                if ((i+1) % 5 == 0) {
                    cardGroup.add(card).width(100).height(100).pad(15).row();
                } else {
                    cardGroup.add(card).width(100).height(100).pad(15).padRight((this.count == (i+1)) ? 0 : 15);
                }
            }
        }

        // Same gate as the other draws: with no statements there is no charge and no quest
        // progress.
        if (sqlBuffer.length() > 0) {
            GameSave.getInstance().changeGem(false, price);
            GameData.getInstance().refreshResources();
            String data = GameSave.getInstance().getGemFormatted(false);
            long price2 = Long.parseLong(data);
            updateCurrency("gem", price2);
            if (price2 < tier1Cost) {tier1Button.setDisabled(true);}
            else tier1Button.setDisabled(false);
            if (price2 < tier2Cost) {tier2Button.setDisabled(true);}
            else tier2Button.setDisabled(false);
            if (price2 < tier3Cost) {tier3Button.setDisabled(true);}
            else tier3Button.setDisabled(false);

            GameSave.getInstance().execScript(sqlBuffer.toString());

            GameData.getInstance().saveSkillMap(skillsMap);
            GameData.getInstance().skillsDirty = true;

            GameData.getInstance().addQuestProgress("QB5", groupCount, "QD5", groupCount, "QW5", groupCount);

            GameData.getInstance().addQuestProgress("QA" + kind, groupCount);
            GameData.getInstance().addQuestProgress("QM5" + kind, groupCount);

            if (GameData.getInstance().isEventActive()) {
                GameData.getInstance().addQuestProgress("QE5a", groupCount);
                GameData.getInstance().addQuestProgress("QE5b", groupCount);
            }

            // The holder update and the box sound follow only a paid draw; for kind "k", hide
            // stops clips instead of playing a box sound.
            if (gameHolder != null)
                gameHolder.updateSummonLevel(kind);
            SoundManager.getInstance().playSound("box" + kind);
        }

        this.done = true;
        return true;
    }

    /**
     * Draws cnt weapons of the given kind with getRandomWeaponId. Owned weapons gain exp in column
     * 1, and weapons missing from the map get an inserted row. In mode 'g' it then pays gems; in
     * every mode it runs the statements, saves the map, registers new weapons and advances quests.
     * It returns false when no statement was built.
     */
    public boolean summonWeapon(char mode, String kind, int price, int cnt)
    {
        this.mode = mode;
        this.kind = kind;
        // level receives the price here; onSummonClick passes this.level only to the artifact and
        // altar draws.
        this.level = price;
        this.count = cnt;
        this.groupCount = cnt;

        this.newKeys = "";

        for(int i =0; i < slots.length; i++) {
            slots[i] = "";
        }

        // Draw sizes are 11, 33 and 220. Kind "r" takes its prices from row 3 of the cost table
        // and every other kind from row 0, and tier 3 costs twenty times tier 1. Example: a tier 1
        // price of 150 gives tier 3 a price of 3000.
        this.tier1Count = 11;
        this.tier2Count = 33;
        if (kind.equals("r")) {
            this.tier1Cost = gameHolder.getSummonCosts()[3][1];
            this.tier2Cost = gameHolder.getSummonCosts()[3][2];
        } else {
            this.tier1Cost = gameHolder.getSummonCosts()[0][1];
            this.tier2Cost = gameHolder.getSummonCosts()[0][2];
        }
        this.tier3Cost = this.tier1Cost * 20;
        this.tier3Count = 220;

        // The quest entry "QA" + kind supplies the level passed to getSummonLevel, so each weapon
        // kind has its own draw value.
        int level = (int) GameData.getInstance().getQuestData("QA" + this.kind)[1];
        int value = GameData.getInstance().getSummonLevel(this.kind, level);

        boolean summaryMode = false;

        // The 220 tier is tallied per key, as in the pet and skill draws.
        if (this.count > 33) {
            if (this.counts == null) this.counts = new LinkedHashMap<String, Integer>();
            this.counts.clear();
            for(int i =0; i < this.count; i++) {
                String key = GameSave.getInstance().getRandomWeaponId(this.kind, value);
                if (this.counts.get(key) != null) this.counts.put(key, this.counts.get(key) + 1);
                else this.counts.put(key, 1);
            }
            this.count = this.counts.size();
            summaryMode = true;
        } else {
            for (int i = 0; i < this.count; i++) {
                String key = GameSave.getInstance().getRandomWeaponId(this.kind, value);
                slots[i] = key;
            }
        }

        this.resetState();
        messageLabel.setText(GameUtils.localize("shop.summon." + this.kind));
        messageLabel.setVisible(true);
        lineBar.setVisible(true);

        this.hasNewPet = false;
        HashMap<String, String[]> weaponMap = (HashMap<String, String[]>) GameData.getInstance().getWeaponMap().clone();

        if (summaryMode) {
            int i = 0;
            for (Iterator<String> it = this.counts.keySet().iterator(); it.hasNext();) {
                ItemRevealPanel card = cards[i];
                if (card == null) continue;
                String key = it.next();
                if (key == null || key.length() <= 0) {
                    i++;
                    continue;
                }

                int cnt2 = this.counts.get(key);
                // The weapon id is the key after its first character. Example: a key whose
                // remaining text is "27" gives id 27, whose grade comes from getWeaponGrade. A
                // non-numeric remainder throws NumberFormatException.
                int weaponId = Integer.parseInt(key.substring(1, key.length()));
                int grade = GameData.getInstance().getWeaponGrade(weaponId);

                card.setItemDetailed("weapon", grade, key, weaponId, cnt2, true);

                if ((i+1) % 5 == 0) {
                    cardGroup.add(card).width(100).height(100).pad(15).row();
                } else {
                    cardGroup.add(card).width(100).height(100).pad(15).padRight((this.count == (i+1)) ? 0 : 15);
                }

                String trans_id = GameUtils.getTranslation(key);

                // An owned weapon gains the tally in column 1. An unknown one gets an insert with
                // level and levelLimit at zero and exp equal to the tally, plus a nine-entry row
                // in the map, a place in newKeys and hasNewPet set.
                if (weaponMap.get(key) != null) {
                    String[] data = weaponMap.get(key);
                    int exp = GameUtils.parseIntSafe(data[1]) + cnt2;
                    String updated = GameSave.getInstance().encodeValue(Integer.valueOf(exp));
                    data[1] = GameUtils.encodeInt(exp);
                    sqlBuffer.append("update weapon set exp ='").append(updated).append("'");
                    sqlBuffer.append(" where id='").append(trans_id).append("';");

                    weaponMap.put(key, data);

                } else {
                    sqlBuffer.append("insert into weapon (id,level,levelLimit,exp,opData1,opData2,opData3) values ('");
                    sqlBuffer.append(trans_id).append("','");
                    sqlBuffer.append(GameSave.getInstance().zero).append("','");
                    sqlBuffer.append(GameSave.getInstance().zero).append("','");
                    sqlBuffer.append(GameSave.getInstance().encodeValue(Integer.valueOf(cnt2))).append("','','','');");

                    weaponMap.put(key, new String[] {
                            GameUtils.encodeString("0"),
                            GameUtils.encodeInt(cnt2),
                            GameUtils.encodeString("0"),
                            "","","","","","" });

                    if (this.newKeys.indexOf(key) < 0) this.newKeys += "," + key;
                    this.hasNewPet = true;
                }
                i++;
            }
        } else {
            for (int i = 0; i < this.count; i++) {
                ItemRevealPanel card = cards[i];
                if (card == null) continue;
                String key = slots[i];
                if (key == null || key.length() <= 0) continue;

                int weaponId = Integer.parseInt(key.substring(1, key.length()));
                int grade = GameData.getInstance().getWeaponGrade(weaponId);

                card.setItem("weapon", grade, key, weaponId, 1);
                if ((i + 1) % 5 == 0) {
                    cardGroup.add(card).width(100).height(100).pad(15).row();
                } else {
                    cardGroup.add(card).width(100).height(100).pad(15).padRight((this.count == (i + 1)) ? 0 : 15);
                }

                String trans_id = GameUtils.getTranslation(key);

                if (weaponMap.get(key) != null) {
                    String[] data = weaponMap.get(key);
                    int exp = Integer.parseInt(GameUtils.orEmptyString(data[1])) + 1;
                    String updated = GameSave.getInstance().encodeValue(Integer.valueOf(exp));
                    data[1] = GameUtils.encodeInt(exp);
                    sqlBuffer.append("update weapon set exp ='").append(updated).append("'");
                    sqlBuffer.append(" where id='").append(trans_id).append("';");

                    weaponMap.put(key, data);

                } else {
                    sqlBuffer.append("insert into weapon (id,level,levelLimit,exp,opData1,opData2,opData3) values ('");
                    sqlBuffer.append(trans_id).append("','");
                    sqlBuffer.append(GameSave.getInstance().zero).append("','");
                    sqlBuffer.append(GameSave.getInstance().zero).append("','");
                    sqlBuffer.append(GameSave.getInstance().one).append("','','','');");

                    // Because this row is stored in the map, a second copy of the same weapon in
                    // this draw takes the update branch instead of a second insert.
                    weaponMap.put(key, new String[] {
                            GameUtils.encodeString("0"),
                            GameUtils.encodeString("1"),
                            GameUtils.encodeString("0"),
                            "","","","","","" });

                    if (this.newKeys.indexOf(key) < 0) this.newKeys += "," + key;
                    this.hasNewPet = true;
                }
            }
        }

        if (sqlBuffer.length() > 0) {
            String data;
            long price2;

            // Only mode 'g' pays here; the statements and saves below run in every mode.
            if (this.mode == 'g') {
                GameSave.getInstance().changeGem(false, price);
                GameData.getInstance().refreshResources();
                data = GameSave.getInstance().getGemFormatted(false);
                price2 = Long.parseLong(data);
                updateCurrency("gem", price2);
                if (price2 < tier1Cost) {tier1Button.setDisabled(true);}
                else tier1Button.setDisabled(false);
                if (price2 < tier2Cost) {tier2Button.setDisabled(true);}
                else tier2Button.setDisabled(false);
                if (price2 < tier3Cost) {tier3Button.setDisabled(true);}
                else tier3Button.setDisabled(false);
            }

            GameSave.getInstance().execScript(sqlBuffer.toString());

            GameData.getInstance().saveWeaponMap(weaponMap);
            GameData.getInstance().weaponsDirty = true;

            // Each new weapon key is passed to registerWeapon. For kinds "c" and "r", timeCounter is
            // also set back to 0.
            if (this.newKeys.length() > 0) {
                if (hasNewPet) GameData.getInstance().setStatUpdateMode(0);
                String[] list = newKeys.split(",");
                for (int i = 0; i < list.length; i++) {
                    String key = list[i];
                    if (key.length() <= 0) continue;

                    GameData.getInstance().registerWeapon(key);
                }
                if (this.kind.equals("c") || this.kind.equals("r"))
                    GameData.getInstance().hero.restoreHp(0);
            }

            GameData.getInstance().addQuestProgress("QB5", groupCount, "QD5", groupCount, "QW5", groupCount);

            GameData.getInstance().addQuestProgress("QA" + this.kind, groupCount);
            GameData.getInstance().addQuestProgress("QM5" + this.kind, groupCount);

            if (GameData.getInstance().isEventActive()) {
                GameData.getInstance().addQuestProgress("QE5a", groupCount);
                GameData.getInstance().addQuestProgress("QE5b", groupCount);
            }

            if (gameHolder != null)
                gameHolder.updateSummonLevel(this.kind);

            // This closes the stat-update mode opened before registration. A one-card draw of a
            // new weapon also shows the upgrade message at once.
            if (this.hasNewPet) {
                GameData.getInstance().setStatUpdateMode(1);
                if (this.count == 1 && this.getStage() != null)
                    GameUtils.showUpgradeMessage(this.getStage(), 210);
            }

            SoundManager.getInstance().playSound("box" + this.kind);
            this.done = true;
        }

        // True only when statements were built, since resetState cleared done earlier in this
        // call.
        return this.done;
    }

    /**
     * Starts auto-merge for target. It builds the merge bar on the first call, shows the help text
     * and sets merging, so that draw calls target.onOpen and onStart 0.5 seconds after each reveal
     * ends. The close button only sets mergeCancelled and hides the bar; draw then clears merging.
     */
    public void showAutoButton(BasePopup target) {
        mergeTarget = target;
        merging = true;
        mergeCancelled = false;

        if (mergeRoot == null) {
            mergeRoot = new Table();
            mergeRoot.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("title_btn_start")));
            mergeRoot.setBounds(board.getWidth() / 2 - 220, 175, 440, 80);
            board.addActor(mergeRoot);

            mergeHelpLabel = new Label("", GameUtils.getPrimaryButtonStyle());
            mergeHelpLabel.setBounds(mergeRoot.getWidth() / 2 - 50,
                    mergeRoot.getHeight() / 2 - 10, 100, 20);
            mergeHelpLabel.setAlignment(1);
            mergeRoot.addActor(mergeHelpLabel);

            ImageButton quitCheck = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("top_btn_close")));
            quitCheck.setBounds(mergeRoot.getWidth() - 80, 10, 60, 60);
            mergeRoot.addActor(quitCheck);

            quitCheck.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    mergeCancelled = true;
                    mergeRoot.setVisible(false);
                }
            });
        }

        mergeHelpLabel.setText(GameUtils.localize("other.merge.auto.help"));

        mergeRoot.setVisible(true);
    }

    /**
     * Shows the queued reward list under title without the upgrade message.
     */
    public void showResult(String title) {
        showMessage(title, false);
    }

    /**
     * Shows each resultList entry as a reward card in queue order, with text as the header. When
     * update is true and the popup is on a stage, the upgrade message 200 follows.
     */
    public void showMessage(String text, boolean update) {
        this.resetState();
        // Mode 'r' is set after resetState, so draw treats this board as a reward list and leaves
        // the tier buttons hidden.
        mode = 'r';
        this.count = resultList.size;

        messageLabel.setVisible(true);
        lineBar.setVisible(true);
        messageLabel.setText(text);
        // resetState placed the bar using the previous count, so it is placed again from the list
        // size. Example: 12 entries put it at 860.
        if (this.count <= 5)
            lineBar.setY(750);
        else if (this.count <= 10)
            lineBar.setY(810);
        else if (this.count <= 15)
            lineBar.setY(860);
        else if (this.count <= 20)
            lineBar.setY(930);
        else if (this.count <= 25)
            lineBar.setY(1000);
        else if (this.count <= 30)
            lineBar.setY(1040);
        else if (this.count <= 35)
            lineBar.setY(1070);
        else
            lineBar.setY(1140);
        messageLabel.setY(lineBar.getY());

        for(int i =0; i < slots.length; i++) {
            slots[i] = "";
        }

        for(int i =0; i < this.count; i++) {
            ItemRevealPanel card = cards[i];
            if (card == null) continue;
            String res = resultList.get(i);
            String[] list = res.split("=");

            // Field 1 must parse as an integer; missing fields 3 and 4 become "".
            card.setRewardItem(list[0], Integer.parseInt(list[1]), list[2],
                list.length > 3 ? list[3] : "", list.length > 4 ? list[4] : "");

            if ((i+1) % 5 == 0) {
                cardGroup.add(card).width(100).height(100).pad(15).row();
            } else {
                cardGroup.add(card).width(100).height(100).pad(15).padRight((this.count == (i+1)) ? 0 : 15);
            }
        }

        if (update && this.getStage() != null) {
            GameUtils.showUpgradeMessage(this.getStage(), 200);
        }
    }

    /**
     * Empties the queue. addKey only appends, so entries stay until this runs.
     */
    public void clearPending() {
        if (resultList.size > 0) resultList.clear();
    }

    /**
     * Works like showMessage, but entries with the same type, code and key are combined into one
     * card. That card's amount is the sum of their fourth fields, each taken as 1 when absent.
     */
    public void showMergeResult(String text) {
        this.resetState();
        mode = 'r';
        this.count = resultList.size;

        messageLabel.setVisible(true);
        lineBar.setVisible(true);
        messageLabel.setText(text);

        for(int i =0; i < slots.length; i++) {
            slots[i] = "";
        }

        // merge identical results and sum their amounts
        if (this.counts == null) this.counts = new LinkedHashMap<String, Integer>();
        this.counts.clear();
        for(int i =0; i < this.count; i++) {

            String res = resultList.get(i);
            String[] list = res.split("=");
            String kind = list[0];
            String group = list[1];
            String key = list[2];
            // Example: "a=1=k=500" and "a=1=k=250" become the single key "a=1=k" with 750, which
            // formatLargeNumber shows with a limit of 6.
            int cnt = Integer.parseInt(list.length > 3 ? list[3] : "1");
            String info = kind + "=" + group + "=" + key;
            if (this.counts.get(info) != null) this.counts.put(info, this.counts.get(info) + cnt);
            else this.counts.put(info, cnt);
        }
        // count shrinks to the number of distinct entries before the cards are placed.
        this.count = this.counts.size();

        int i =0;
        for(Iterator<String> it = this.counts.keySet().iterator(); it.hasNext();) {
            ItemRevealPanel card = cards[i];
            if (card == null) continue;
            String key = it.next();
            String[] list = key.split("=");
            if (list == null || list.length <= 0) continue;

            card.setRewardItem(list[0], Integer.parseInt(list[1]), list[2],
                    GameUtils.formatLargeNumber(this.counts.get(key), 6), "");

            if ((i+1) % 5 == 0) {
                cardGroup.add(card).width(100).height(100).pad(15).row();
            } else {
                cardGroup.add(card).width(100).height(100).pad(15).padRight((this.count == (i+1)) ? 0 : 15);
            }
            i++;
        }

        // The bar is placed after combining, from the combined count; above 30 cards the heights
        // are 1075 and 1120.
        if (this.count <= 5)
            lineBar.setY(750);
        else if (this.count <= 10)
            lineBar.setY(810);
        else if (this.count <= 15)
            lineBar.setY(860);
        else if (this.count <= 20)
            lineBar.setY(930);
        else if (this.count <= 25)
            lineBar.setY(1000);
        else if (this.count <= 30)
            lineBar.setY(1040);
        else if (this.count <= 35)
            lineBar.setY(1075);
        else
            lineBar.setY(1120);
        messageLabel.setY(lineBar.getY());
    }

    /**
     * Prepares the board for a new set of cards. It clears the reveal state, starts a shake, hides
     * the header, currency panel and buttons, and sets the header height and reveal interval from
     * count. For purchase modes it also sets the currency icons, tier labels and auto checkbox. It
     * empties cardGroup and sqlBuffer, so summon methods set count and mode before calling it and
     * add cards and statements only afterwards.
     */
    public void resetState() {
        done = false;
        // closing comes from the base popup and is cleared so the board counts as open again.
        closing = false;
        busy = true;
        errorShown = false;

        index = 0;
        elapsed = 0.5f;
        showInfo = false;

        this.newKeys = "";
        this.hasNewPet = false;

        if (infoPanel != null) infoPanel.setVisible(false);

        board.setPosition(boardWidth, boardHeight);
        Shaker.shake(10f, 0.35f);

        lineBar.setVisible(false);
        messageLabel.setVisible(false);
        bottomPanel.setVisible(false);
        tier1Button.setVisible(false);
        tier2Button.setVisible(false);
        tier3Button.setVisible(false);

        // Example: 11 cards put the header at 860 with an interval of 0.025, while 40 cards put it
        // at 1090 with 0.022.
        int cnt = this.count;
        if (cnt <= 5) {
            lineBar.setY(750);
            messageLabel.setY(lineBar.getY());
            interval = 0.035f;
        } else if (cnt <= 10) {
            lineBar.setY(810);
            messageLabel.setY(lineBar.getY());
            interval = 0.03f;
        } else if (cnt <= 15) {
            lineBar.setY(860);
            messageLabel.setY(lineBar.getY());
            interval = 0.025f;
        } else if (cnt <= 20) {
            lineBar.setY(920);
            messageLabel.setY(lineBar.getY());
            interval = 0.025f;
        } else if (cnt <= 25) {
            lineBar.setY(980);
            messageLabel.setY(lineBar.getY());
            interval = 0.025f;
        } else if (cnt <= 30) {
            lineBar.setY(1040);
            messageLabel.setY(lineBar.getY());
            interval = 0.025f;
        } else {
            lineBar.setY(1090);
            messageLabel.setY(lineBar.getY());
            interval = 0.022f;
        }

        // Artifact draws pay in magic stones for "artifact1" and in gems otherwise, crystal draws
        // pay in crystals, altar draws in altar stones, and the remaining purchase modes in gems.
        if (mode == 'g' || mode == 'p' || mode == 'k' || mode == 'a' || mode == 'h' || mode == 't') {
            String currency;
            if (mode == 'a') {
                if (this.artifactType.equals("artifact1")) {
                    currency = "magicStone";
                    if (!icon1.getName().equals(currency))
                        icon1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
                    if (!icon2.getName().equals(currency))
                        icon2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
                    if (!icon3.getName().equals(currency))
                        icon3.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
                } else {
                    currency = "gem";
                    if (!icon1.getName().equals(currency))
                        icon1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
                    if (!icon2.getName().equals(currency))
                        icon2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
                    if (!icon3.getName().equals(currency))
                        icon3.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
                }
            } else if (mode == 'h') {
                currency = "crystal";
                if (!icon1.getName().equals(currency))
                    icon1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
                if (!icon2.getName().equals(currency))
                    icon2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
                if (!icon3.getName().equals(currency))
                    icon3.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
            } else if (mode == 't') {
                currency = "altarStone";
                if (!icon1.getName().equals(currency))
                    icon1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
                if (!icon2.getName().equals(currency))
                    icon2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
                if (!icon3.getName().equals(currency))
                    icon3.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
            } else {
                currency = "gem";
                if (!icon1.getName().equals(currency))
                    icon1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
                if (!icon2.getName().equals(currency))
                    icon2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
                if (!icon3.getName().equals(currency))
                    icon3.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(currency)));
            }

            // The icon names record which currency is loaded, so the next call skips reloading the
            // same drawable.
            icon1.setName(currency);
            icon2.setName(currency);
            icon3.setName(currency);

            tier1Button.setText("X " + tier1Count);
            tier2Button.setText("X " + tier2Count);
            tier3Button.setText("X " + tier3Count);
            // Prices are printed with grouping separators; example: 20000 shows as "20,000".
            cost1Label.setText(String.format(Locale.KOREA, "%,d", tier1Cost));
            cost2Label.setText(String.format(Locale.KOREA, "%,d", tier2Cost));
            cost3Label.setText(String.format(Locale.KOREA, "%,d", tier3Cost));

            // The checkbox is created once, on the first purchase board, and placed beside the
            // tier buttons.
            if (autoCheck == null) {
                ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
                style.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_check1"));
                style.checked = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_check2"));
                autoCheck = new ImageButton(style);
                autoCheck.setBounds(535, tier1Button.getY() + 10, 130, 50);
                this.getContentTable().addActor(autoCheck);
                Label buyLabel = new Label(GameUtils.localize("other.buy.auto"), GameUtils.getPrimaryButtonStyle());
                buyLabel.setBounds(50, 0, 60, autoCheck.getHeight());
                buyLabel.setAlignment(1);
                buyLabel.setColor(Color.GOLD);
                buyLabel.setFontScale(0.78f);
                autoCheck.addActor(buyLabel);

                autoCheck.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        ImageButton btn = (ImageButton) actor;
                        // Checking disables tier1Button, so auto-buy only repeats tiers 2 and 3.
                        // If the buttons are hidden because a reveal is running, waiting is set so
                        // the repeat starts when the reveal ends.
                        if (btn.isChecked()) {
                            tier1Button.setDisabled(true);
                            if (!tier1Button.isVisible()) {
                                waiting = true;
                            }
                        } else {
                            // Unchecking re-enables tier 1 only if the balance in the current
                            // mode's currency covers its price, and it stops the repeat.
                            String data = "";
                            long price2 = 0;
                            if (mode == 'g' || mode == 'p' || mode == 'k') {
                                data = GameSave.getInstance().getGemFormatted(false);
                                price2 = Long.parseLong(data);
                            } else if (mode == 'a') {
                                data = artifactType.equals("artifact1")
                                        ? GameSave.getInstance().getMagicStone(false)
                                        : GameSave.getInstance().getGemFormatted(false);
                                price2 = Long.parseLong(data);
                            } else if (mode == 'h') {
                                data = GameSave.getInstance().getCrystal(false);
                                price2 = Long.parseLong(data);
                            } else if (mode == 't') {
                                data = GameSave.getInstance().getAltarStone(false);
                                price2 = Long.parseLong(data);
                            }
                            if (price2 < tier1Cost) {
                                tier1Button.setDisabled(true);
                            } else
                                tier1Button.setDisabled(false);
                            waiting = false;
                        }
                    }
                });
            }

            // The checkbox stays hidden on the first purchase board after openPopup and is shown
            // on later ones.
            if (autoOn) {
                if (autoCheck != null) autoCheck.setVisible(true);
            } else {
                autoOn = true;
                if (autoCheck != null) {
                    autoCheck.setChecked(false);
                    autoCheck.setVisible(false);
                }
            }
        } else {
            if (autoCheck != null) {
                autoCheck.setChecked(false);
                autoCheck.setVisible(false);
            }
        }

        // Example of the row: tier 1 at 60, tier 2 at 215, tier 3 at 370 and the checkbox at 525,
        // each placed 5 units after the previous 150-wide button.
        if (mode == 'g' || mode == 'p' || mode == 'a' || mode == 'h' || mode == 'k' || mode == 't') {
            tier1Button.setX(60);
            tier2Button.setX(tier1Button.getX() + tier1Button.getWidth() + 5);
            tier3Button.setX(tier2Button.getX() + tier2Button.getWidth() + 5);
            if (autoCheck != null) autoCheck.setX(tier3Button.getX() + tier3Button.getWidth() + 5);
        } else {
            tier1Button.setX(205);
            tier2Button.setX(365);
            if (autoCheck != null) autoCheck.setX(tier2Button.getX() + tier2Button.getWidth() + 10);
        }

        // clearChildren detaches the previous cards so the grid can be rebuilt; the card objects
        // are kept for reuse.
        if (cardGroup.getCells().size > 0) {
            cardGroup.clearChildren();
        }

        sqlBuffer.setLength(0);
    }

    public void setListener(AltarDialog listener) {
        summonListener = listener;
    }

    public void setCallback(HeroScreen callback) {
        summonCallback = callback;
    }

    /**
     * Runs the reveal each frame after drawing the popup. While index is within count, it waits
     * interval seconds, shows the current card, shakes the board for high-grade cards, and moves
     * on when the current card reports finished. Afterwards it shows any requested info panel,
     * clears busy, and either drives auto-merge or handles auto-buy and button display. Errors are
     * printed and hide the popup once per board.
     */
    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);
        try {
            // With count 0 this test fails at once, so the board goes straight to the finished
            // state.
            if (index <= this.count - 1) {
                elapsed += Gdx.graphics.getDeltaTime();
                if (elapsed >= interval) {
                    // The last card is marked ready once, with finished cleared, and the upgrade
                    // message for a new pet or weapon appears at this point.
                    if (!cards[index].ready && index >= this.count - 1) {
                        cards[index].ready = true;
                        cards[index].finished = false;
                        if (this.hasNewPet && this.getStage() != null)
                            GameUtils.showUpgradeMessage(this.getStage(), 210);
                    }
                    cards[index].revealing = true;
                    cards[index].setVisible(true);
                    // Cards of grade 5 or more move the board by the shaker offset while they play
                    // after their clash sound; the next resetState puts the board back at its rest
                    // position.
                    if (cards[index].grade >= 5 && cards[index].playing && cards[index].clashSoundPlayed) {
                        Vector3 shake = Shaker.getOffset(Gdx.graphics.getDeltaTime());
                        float x = boardWidth + shake.x;
                        float y = boardHeight + shake.y;
                        board.setPosition(x, y);
                    }

                    // Pacing depends on the card: index advances only once finished is true, and
                    // each advance starts a new shake.
                    if (cards[index].finished) {
                        index++;
                        elapsed = 0f;
                        Shaker.shake(10f, 0.35f);
                    }
                }
            } else {
                if (showInfo) {
                    showInfo = false;
                    infoPanel.setVisible(true);
                }

                busy = false;
                // The merge target runs again every 0.5 seconds while merging lasts; a cancel or a
                // missing target ends it.
                if (merging) {
                    if (mergeCancelled || mergeTarget == null)
                        merging = false;
                    else {
                        timer += Gdx.graphics.getDeltaTime();
                        if (timer >= 0.5f) {
                            timer = 0;
                            mergeTarget.onOpen();
                            mergeTarget.onStart();
                        }
                    }
                } else {
                    if (mode == 'g' || mode == 'p' || mode == 'k' ||
                            mode == 'a' || mode == 'h' || mode == 't') {
                        if (autoCheck != null && autoOn)
                            autoCheck.setVisible(true);

                        // auto-buy: press the last used button again after a short delay
                        if (waiting && autoCheck.isChecked() &&
                                (lastButton.equals("2") && !tier2Button.isDisabled() ||
                                        lastButton.equals("3") && !tier3Button.isDisabled())) {
                            // The press repeats 0.2 seconds after the reveal ends, provided the
                            // last tier's button is still enabled. Tier 1 is excluded by the
                            // condition above.
                            timer += Gdx.graphics.getDeltaTime();
                            if (timer >= 0.2f) {
                                timer = 0;
                                if (lastButton.equals("2")) {
                                    // A touchDown followed by a touchUp on the button counts as a
                                    // click, so its ChangeListener calls onSummonClick just as a
                                    // manual press does.
                                    touch.setType(InputEvent.Type.touchDown);
                                    tier2Button.fire(touch);
                                    touch.setType(InputEvent.Type.touchUp);
                                    tier2Button.fire(touch);
                                } else if (lastButton.equals("3")) {
                                    touch.setType(InputEvent.Type.touchDown);
                                    tier3Button.fire(touch);
                                    touch.setType(InputEvent.Type.touchUp);
                                    tier3Button.fire(touch);
                                } else {
                                    waiting = false;
                                }
                            }
                        } else {
                            // With no repeat pending, the buttons are shown; tier 1 stays disabled
                            // while auto-buy is checked.
                            if (autoCheck.isChecked()) {
                                tier1Button.setDisabled(true);
                            }

                            tier1Button.setVisible(true);
                            tier2Button.setVisible(true);
                            tier3Button.setVisible(true);
                        }
                    }
                }
            }

            // The help text blinks a trailing dot: plain for the first 0.8 seconds of each
            // 1.6-second cycle, with "." for the rest.
            if (merging && !mergeCancelled && mergeHelpLabel != null && mergeHelpLabel.getStage() != null) {
                helpTimer += Gdx.graphics.getDeltaTime();
                if (helpTimer <= 0.8f) {
                    mergeHelpLabel.setText(GameUtils.localize("other.merge.auto.help"));
                } else {
                    mergeHelpLabel.setText(GameUtils.localize("other.merge.auto.help") + ".");
                    if (helpTimer >= 1.6f) {
                        helpTimer = 0;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            if (!this.errorShown) {
                this.errorShown = true;
                hide(null);
            }
        }
    }

    /**
     * petPanel refreshes pet info and exp bars after each paid pet draw and applies new pets'
     * buffs and slot resets.
     */
    public void setPetPanel(PetSummonDialog petPanel) {
        this.petPanel = petPanel;
    }

    public void setHandler(GrowthScreen targetScreen) {
        this.summonHandler = targetScreen;
    }

    /**
     * Must be set before any skill or weapon draw, since those read their prices from it.
     */
    public void setHolder(ShopPanel targetScreen) {
        this.gameHolder = targetScreen;
    }

    /**
     * Shows the balance in the top-right panel with the currency's icon. The icon is reloaded only
     * when key changes, and the value goes through formatLargeNumber with a limit of 6.
     */
    public void updateCurrency(String key, long value) {
        if (!iconImage.getName().equals(key)) {
            iconImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(key)));
        }
        iconImage.setName(key);

        valueLabel.setText(GameUtils.formatLargeNumber(value, 6));
        bottomPanel.setVisible(true);
    }

    /**
     * Creates the level panel once, then fills it with the stored playerLevel and percent on the
     * left and GameData's current level and exp percent on the right. It sets showInfo so draw
     * shows the panel after the cards. Because resetState clears showInfo and hides the panel,
     * this must be called after the summon method.
     */
    public void buildInfoPanel() {
        if (infoPanel == null) {
            infoPanel = new Table();
            infoPanel.setBounds(0, 520, board.getWidth(), 50);
            board.addActor(infoPanel);

            levelLabel = new Label("", GameUtils.getNavButtonStyle());
            levelLabel.setBounds(infoPanel.getWidth() / 2 - 80, 0, 40, 20);
            levelLabel.setAlignment(16);

            Image arrow = new Image(GameUtils.getAtlas("icon").findRegion("arrow"));
            arrow.setBounds(infoPanel.getWidth() / 2 - 9, levelLabel.getY() - 13, 18, 24);

            nextLevelLabel = new Label("", GameUtils.getNavButtonStyle());
            nextLevelLabel.setBounds(infoPanel.getWidth() / 2 + 40, levelLabel.getY(), 40, 20);
            nextLevelLabel.setAlignment(8);
            nextLevelLabel.setColor(Color.LIGHT_GRAY);

            percentLabel = new Label("", GameUtils.getPanelButtonStyle());
            percentLabel.setBounds(levelLabel.getX(), levelLabel.getY() - 20, levelLabel.getWidth(), 15);
            percentLabel.setAlignment(16);
            percentLabel.setColor(Color.GOLD);
            percentLabel.setFontScale(0.9f);

            percentLabel2 = new Label("", GameUtils.getPanelButtonStyle());
            percentLabel2.setBounds(nextLevelLabel.getX(), percentLabel.getY(), percentLabel.getWidth(), 15);
            percentLabel2.setAlignment(8);
            percentLabel2.setColor(Color.GOLD);
            percentLabel2.setFontScale(0.9f);

            infoPanel.addActor(levelLabel);
            infoPanel.addActor(nextLevelLabel);
            infoPanel.addActor(percentLabel);
            infoPanel.addActor(percentLabel2);
            infoPanel.addActor(arrow);
        }

        showInfo = true;
        levelLabel.setText("Lv " + playerLevel);
        nextLevelLabel.setText("Lv " + GameData.getInstance().getPlayerLevel());
        // Both percentages use the "float2" style and get a "%" suffix.
        percentLabel.setText(GameUtils.formatWithStyle(percent, "float2") + "%");
        percentLabel2.setText(GameUtils.formatWithStyle(GameData.getInstance().getExpPercent(), "float2") + "%");

    }

}
