/*
 * Shows one weapon, identified by a one-letter type followed by its level number such as "s12",
 * and lets the player combine, enhance, equip or set options for it. showItem reads the weapon's
 * entry from GameData's weapon map and GameSave's weapon table, sets the fields weaponId, level,
 * weaponType and the stat types, and refreshes every label and button state; the hold and click
 * handlers rely on those fields, so showItem has to run before any of them. Holding the combine or
 * enhance button only raises a flag, which act() turns into repeated onStart or enhanceWeapon
 * calls. A successful step writes to the save store, updates the in-memory weapon map, relabels
 * the panel and notifies the WeaponPage listener. A completed merge step calls showSuccess, whose
 * panel and effect animation are timed in draw() through successShown and the inherited closing
 * flag.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.ProgressGauge;
import app.battle.ui.StateIcon;
import app.grow.WeaponPage;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;
import app.ui.WeaponEffectActor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;

/**
 * Popup used for weapon upgrades. It offers three actions:
 * combining 5 weapons into one weapon of the next level,
 * enhancing the main option of the weapon with enhance stones,
 * and equipping the weapon.
 */
public class WeaponEnhanceDialog extends BasePopup {
    
    /**
     * Created on the first tap of optionSetButton and kept for later taps; it is constructed with
     * this dialog and pointed at the current weaponId each time it opens.
     */
    public WeaponUpgradePopup skillDialog;
    /**
     * Created in onStart the first time a combine is held on a weapon of level 25 or more, then
     * reused for later weapons.
     */
    public WeaponUpgradePanel heroDialog;
    /**
     * The current weapon's entry from GameSave's weapon table, reloaded by showItem; its "opE"
     * list supplies the main stat and its "opH" list the rows of the lower option panel.
     */
    JsonValue itemData;
    /**
     * The six widgets from here through nextLevelLabel belong to the success panel and stay null
     * until showSuccess runs for the first time.
     */
    Image currentWeaponImage;
    Image currentWeaponIcon;
    Label currentLevelLabel;
    Image nextWeaponIcon;
    Image nextWeaponImage;
    Label nextLevelLabel;
    /**
     * Reused for each merge script; onStart empties it with setLength(0) before appending, so no
     * text carries over between steps.
     */
    StringBuffer sqlBuilder = new StringBuffer();
    /**
     * A type letter followed by the weapon level, such as "c7"; set by showItem and used as the
     * key into both the weapon map and the weapon table.
     */
    private String weaponId = "";
    /**
     * The first character of weaponId; the equipped-key lookup and the level 24 combine check send
     * any letter other than "s" and "c" to the "r" case.
     */
    private String weaponType = "";
    /**
     * Type and unit of the first "opE" entry, set in showItem and read again by enhanceWeapon to
     * relabel the main option after each step.
     */
    private String mainStatType = "";
    private String mainStatUnit = "";
    /**
     * Type and unit of the first "opH" entry, which enhanceWeapon also recalculates and passes as
     * a delta to GameData.setOptionValue.
     */
    private String subStatType = "";
    private String subStatUnit = "";
    /**
     * The weapon level parsed from the digits of weaponId, not the enhance level stored in the
     * weapon data; showItem declares a local named level for the latter, so the field is reached
     * there as this.level.
     */
    private int level = 1;
    /**
     * Derived from level by GameData.getWeaponGrade; it picks the "weapon"+grade frame and the
     * grade colour, and grades of 5 or more also get a background image.
     */
    private int grade = 1;
    /**
     * Highest weapon level: at 25 the combine button reads transcendence, the right page arrow
     * stops, and the enhance-stone popup opens higher because the panel is taller.
     */
    private int maxLevel = 25;
    private final int minMergeLevel = 5;
    
    /**
     * Set when showItem draws a star row into enhanceEffectTarget; stopEffect clears that target's
     * actions only while this is true and then resets it.
     */
    boolean needsEffectStop = false;
   
    Label titleLabel = null;
    Label enhanceLevelLabel = null;
    Image weaponImage;
    Image weaponIcon;
    Table titleBg;
    Table detailPanel;
    Table enhanceEffectTarget;
    Table successPanel;
    Image gradeBg;
    /**
     * Progress bar showing the merge count (0 to 5)
     */
    ProgressGauge enhanceBar;
    /**
     * Show if weapon is already equipped
     */
    Label equippedLabel = null;
    /**
     * Shows the localized grade name, coloured by GameUtils.getColorByTier(grade).
     */
    Label gradeLabel = null;
    /**
     * Shows the rank from GameUtils.getReverseSlot(level); emptied for level 25 and above.
     */
    Label rankLabel = null;
    TextButton equipButton = null;
    /**
     * True when the shown weapon is the one saved as equipped for its type, or after the equip
     * button succeeds; the equip guide branch at the end of showItem reads it.
     */
    boolean equipped = false;
    /**
     * Main panel
     */
    Table mainPanel;
    /**
     * Panel showing the main option of the weapon.
     */
    Table mainOptionPanel;
    /**
     * Hero skill panel, shown only for weapons of level 25 and above.
     */
    Table subOptionPanel;
    /**
     * Hero skill icon, chosen by weapon type.
     */
    Image heroSkillIcon;
    /**
     * Description of the Hero skill
     */
    Label heroSkillText;
    /**
     * Hold to combine 5 weapons into one weapon of the next level.
     */
    TextButton combineButton;
    /**
     * Button to enhance weapon. Will increase main option value by each level.
     */
    TextButton enhanceButton;
    /**
     * Shows the stone cost of the next enhance step, or "Max" once the cap is reached; a cost is
     * shown even for weapons not owned.
     */
    Label enhanceCostLabel;
    /**
     * Button to open the option setting popup.
     */
    TextButton optionSetButton;
    /**
     * Button to close this panel
     */
    ImageButton closeButton;
    /**
     * Set while the enhance or combine button is held down.
     */
    boolean enhancing;
    /**
     * Set while the combine button is held; cleared on release, when the button turns disabled, or
     * by onStart in the cases where no further step follows.
     */
    boolean merging = false;
    /**
     * Seconds counted toward the next repeated step. Both touchDown handlers set it to 0.4, above
     * the 0.07 and 0.2 thresholds in act, so the first step runs on the very next frame after the
     * press.
     */
    float holdTimer = 0;
    /**
     * Time into effectAnimation; showSuccess resets it to zero and draw advances it.
     */
    float effectTimer = 0;
    /**
     * Effect actors shown only for level 25 and above; the second one, added after the grade icon
     * and so drawn above it, is shown only when the weapon is owned.
     */
    WeaponEffectActor weaponSprite;
    WeaponEffectActor weaponSprite2;

    /**
     * The three stored option values data[3] to data[5]; an empty string means that option has not
     * been set yet, which shows the default in brackets together with the help label.
     */
    String subStatValues[] = new String[3];
    /**
     * One-element arrays; only index 0 is filled, with the main stat.
     */
    Label mainOptionNames[] = new Label[1];
    Label mainOptionValues[] = new Label[1];
    Label mainOptionMax = null;
    /**
     * Row 0 holds the first "opH" stat, computed from the enhance level like the main stat; rows 1
     * to 3 show the three stored options.
     */
    Label subOptionNames[] = new Label[4];
    Label subOptionValues[] = new Label[4];
    Label subOptionHelp[] = new Label[4];
    Label subOptionMax = null;
    /**
     * Effect animation played after combining
     */
    Animation<TextureRegion> effectAnimation;
    /**
     * successShown keeps the success panel up; draw hides it once successTimer reaches one second.
     */
    boolean successShown = false;
    float successTimer = 0.0f;

    /**
     * The page passed to the constructor; it is told about equips, merges and enhance levels so
     * its slots match this dialog.
     */
    WeaponPage listener;
    /**
     * Constructor for this popup
     */
    public WeaponEnhanceDialog(String name, Window.WindowStyle config, WeaponPage weaponPage) {
        super(name, config);
        successPanel = null;
        successShown = false;
        merging = false;
        holdTimer = 0.0f;
        effectTimer = 0.0f;
        successTimer = 0.0f;
        listener = weaponPage;
        mainPanel = new Table();
        // Starts at 640 by 770; showItem switches between this size and 640 by 900 depending on
        // the weapon level.
        mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        mainPanel.setBounds(40,170,640,770);
        getContentTable().addActor(mainPanel);
        
        titleBg = new Table();
        titleBg.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
        // Sits one pixel below the top edge of mainPanel so the two overlap; showItem moves it
        // again whenever the panel height changes.
        titleBg.setBounds(5, mainPanel.getHeight()-1, 140, 40);
        titleBg.setTouchable(Touchable.enabled);
        mainPanel.addActor(titleBg);
        
        Actor enhanceStoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("enhanceStone"));
        enhanceStoneIcon.setBounds(5, 6, 28, 28);
        titleBg.addActor(enhanceStoneIcon);
        // Shows the player's enhance stones; tapping the title bar opens the enhance-stone popup.
        Label countLabel = GameData.getInstance().createCountLabel();
        countLabel.setAlignment(Align.right);
        countLabel.setBounds(50,0,80,titleBg.getHeight());
        countLabel.setFontScale(0.9f);
        titleBg.addActor(countLabel);
        titleBg.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The popup y follows the panel top: 1070 for the 900-high layout at maxLevel and
                // 940 for the 770-high one, a difference of 130 that matches the height change.
                if (level >= maxLevel) {
                    GameUtils.showPopup(getStage(),"enhanceStone",40, 1070);
                }else {
                    GameUtils.showPopup(getStage(),"enhanceStone",40, 940);
                }
            }
        });
        
        detailPanel = new Table();
        detailPanel.setName("");
        // Centred in the 640-wide panel: 640/2 - 95 = 225. Children draw in the order they are
        // added, so back effect, grade background, icon, front effect, star strip and weapon
        // picture stack from back to front.
        detailPanel.setBounds(mainPanel.getWidth()/2-95,500,190,190);
        mainPanel.addActor(detailPanel);
        
        weaponSprite = new WeaponEffectActor();
        weaponSprite.setWeaponType("weaponS7b");
        detailPanel.addActor(weaponSprite);
        
        // Visible only for grades of 5 or more.
        gradeBg = new Image();
        gradeBg.setName("");
        gradeBg.setBounds(0,0,190,190);
        detailPanel.addActor(gradeBg);
        
        
        weaponIcon = new Image();
        weaponIcon.setName("");
        weaponIcon.setBounds(detailPanel.getWidth()/2-65, 25, 130, 140);
        detailPanel.addActor(weaponIcon);

        weaponSprite2 = new WeaponEffectActor();
        weaponSprite2.setWeaponType("weaponS7b1");
        detailPanel.addActor(weaponSprite2);

        enhanceEffectTarget = new Table();
        // A 20-high strip 10 above the icon's bottom, where showItem draws the star row for level
        // 25 weapons.
        enhanceEffectTarget.setBounds(weaponIcon.getX(),weaponIcon.getY()+10,weaponIcon.getWidth(),20);
        detailPanel.addActor(enhanceEffectTarget);
        
        weaponImage = new Image();
        weaponImage.setName("");
        // Centred over the icon: x = 95 - 35 = 60, y = 25 + 35 = 60.
        weaponImage.setBounds(detailPanel.getWidth()/2-35, weaponIcon.getY()+35, 70, 70);
        detailPanel.addActor(weaponImage);
        // Moves up 3 over half a second and back down 3, forever; the two moves cancel, so the
        // picture does not drift.
        weaponImage.addAction(Actions.forever(new SequenceAction(Actions.moveBy(0,3,0.5f),Actions.moveBy(0,-3,0.5f))));

        titleLabel = new Label("", GameUtils.getSecondaryButtonStyle());
        titleLabel.setBounds(detailPanel.getWidth()/2-60,detailPanel.getHeight()+10, 120, 20);
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(1.02f);
        detailPanel.addActor(titleLabel);

        equippedLabel = new Label("",GameUtils.getPanelButtonStyle());
        equippedLabel.setColor(Color.GREEN);
        // Holds "E" at the icon's upper right while the weapon is equipped.
        equippedLabel.setPosition(weaponIcon.getX()+110, weaponIcon.getY()+115);
        detailPanel.addActor(equippedLabel);
        
        enhanceLevelLabel = new Label("",GameUtils.getPanelButtonStyle());
        // Shows "+n" for a nonzero enhance level at the icon's upper left.
        enhanceLevelLabel.setBounds(weaponIcon.getX()+8, weaponIcon.getY()+105, 90, 20);
        enhanceLevelLabel.setAlignment(Align.left);
        enhanceLevelLabel.setFontScale(0.95f);
        detailPanel.addActor(enhanceLevelLabel);
        
        gradeLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        gradeLabel.setBounds(weaponImage.getX(), weaponIcon.getY()+weaponIcon.getHeight()+5, weaponImage.getWidth(), 20);
        gradeLabel.setFontScale(0.85f);
        gradeLabel.setAlignment(Align.center);
        detailPanel.addActor(gradeLabel);

        rankLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        rankLabel.setBounds(weaponIcon.getX(), weaponIcon.getY()+8, weaponIcon.getWidth(), 20);
        rankLabel.setFontScale(0.8f);
        rankLabel.setColor(Color.GRAY);
        rankLabel.setAlignment(Align.center);
        detailPanel.addActor(rankLabel);
        
        ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle();
        // Both parts of the bar style are black textures; ProgressGauge draws the value set on it
        // later.
        barStyle.knobBefore = GameUtils.createColoredTexture((int)(weaponIcon.getWidth() - 14), 16 , Color.BLACK);
        barStyle.knob =  GameUtils.createColoredTexture(0, 16, Color.BLACK);
        
        // Range 0 to 5 in steps of 1, matching the five copies a merge consumes; showItem and
        // onStart set the merge count as its value.
        enhanceBar = new ProgressGauge(0, 5, 1, false, weaponIcon.getWidth() - 10, 22, barStyle);
        enhanceBar.setBounds(detailPanel.getWidth()/2 - 60, -10, 120, 22);
        detailPanel.addActor(enhanceBar);
        // weapon option
        mainOptionPanel = new Table();
        // Placed 150 below detailPanel's starting y of 500, so at y 350; this is computed once,
        // and the panel stays there when showItem moves detailPanel to 630.
        mainOptionPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("62")));
        mainOptionPanel.setBounds(50, detailPanel.getY()-150, 540, 80);
        mainPanel.addActor(mainOptionPanel);
        
        Actor optionTab = new Image(GameUtils.getAtlas("gui").findRegion("tab3"));
        optionTab.setBounds(5, mainOptionPanel.getHeight(), 150, 35);
        mainOptionPanel.addActor(optionTab);
        
        Label optionText0 = new Label(GameUtils.localize("other.equipInfo"), GameUtils.getPrimaryButtonStyle());
        optionText0.setBounds(optionTab.getX(), optionTab.getY(), 150, 30);
        optionText0.setAlignment(Align.center);
        optionText0.setColor(Color.GOLD);
        // Non-Korean text is scaled to 95% here and on the lower panel title.
        if (!GameSave.getInstance().getLanguage().equals("ko")) optionText0.setFontScale(0.95f);
        mainOptionPanel.addActor(optionText0);
        
        // Runs once; row 0 also gets an arrow and mainOptionMax at x 360, which shows the value at
        // the next enhance level or "Max".
        for (int i = 0; i < mainOptionNames.length; i++) {
            mainOptionNames[i] = new Label("", GameUtils.getSecondaryButtonStyle());
            mainOptionNames[i].setAlignment(Align.left);
            mainOptionNames[i].setBounds(10, 0, 190, 30);
            
            mainOptionValues[i] = new Label("", GameUtils.getPanelButtonStyle());
            mainOptionValues[i].setAlignment(Align.right);
            mainOptionValues[i].setBounds(200, 0, 110, 30);
            
            Table tab = new Table();
            tab.setBounds(20, 25, 500, 30);
            tab.addActor(mainOptionNames[i]);
            tab.addActor(mainOptionValues[i]);
            if (i == 0) {
                Actor arrow1 = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
                arrow1.setPosition(330, 8.5f);
                tab.addActor(arrow1);
                
                mainOptionMax = new Label("", GameUtils.getPanelButtonStyle());
                mainOptionMax.setAlignment(Align.left);
                mainOptionMax.setColor(Color.WHITE);
                mainOptionMax.setBounds(360, 0, 110, 30);
                tab.addActor(mainOptionMax);
            }
            mainOptionPanel.addActor(tab);
        }
        // skill
        subOptionPanel = new Table();
        // y = 350 + 80 + 50 = 480, between the main option panel and the raised detail panel;
        // visible only for level 25 and above.
        subOptionPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("62")));
        subOptionPanel.setBounds(50, mainOptionPanel.getY()+mainOptionPanel.getHeight()+50, 540, 110);
        subOptionPanel.setVisible(false);
        mainPanel.addActor(subOptionPanel);
        
        Actor optionTab1 = new Image(GameUtils.getAtlas("gui").findRegion("tab3"));
        optionTab1.setBounds(5, subOptionPanel.getHeight(), 150, 35);
        subOptionPanel.addActor(optionTab1);
        
        Label optionText2 = new Label(GameUtils.localize("other.skill.equip"), GameUtils.getPrimaryButtonStyle());
        optionText2.setBounds(optionTab1.getX(), optionTab1.getY(), 150, 30);
        optionText2.setAlignment(Align.center);
        optionText2.setColor(Color.GOLD);
        subOptionPanel.addActor(optionText2);

        heroSkillIcon = new Image();
        heroSkillIcon.setName("");
        heroSkillIcon.setBounds(25,subOptionPanel.getHeight()/2-40,80,80);
        subOptionPanel.addActor(heroSkillIcon);

        heroSkillText = new Label("", GameUtils.getSecondaryButtonStyle());
        heroSkillText.setAlignment(Align.left);
        // The skill text fills the panel to the right of the 80-wide icon: 540 - 160 = 380 wide.
        heroSkillText.setBounds(125, subOptionPanel.getHeight()/2-40, subOptionPanel.getWidth()-160, 80);
        subOptionPanel.addActor(heroSkillText);

        Table optionPanel = new Table();
        // Its rows are added with Table layout through add().row() rather than absolute bounds, so
        // the four rows stack vertically inside the 160-high panel.
        optionPanel.setBounds(mainOptionPanel.getX(),140,mainOptionPanel.getWidth(),160);
        optionPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("63")));
        mainPanel.addActor(optionPanel);
        
        Actor optionTab2 = new Image(GameUtils.getAtlas("gui").findRegion("tab3"));
        optionTab2.setBounds(5, optionPanel.getHeight(), 150, 35);
        optionPanel.addActor(optionTab2);
        
        Label optionText = new Label(GameUtils.localize("other.hasInfo"), GameUtils.getPrimaryButtonStyle());
        optionText.setBounds(optionTab2.getX(), optionTab2.getY(), optionTab2.getWidth(), 30);
        optionText.setAlignment(Align.center);
        optionText.setColor(Color.GOLD);
        if (!GameSave.getInstance().getLanguage().equals("ko")) optionText.setFontScale(0.95f);
        optionPanel.addActor(optionText);
        
        for (int i = 0; i < subOptionNames.length; i++) {
            subOptionNames[i] = new Label("", GameUtils.getSecondaryButtonStyle());
            subOptionNames[i].setAlignment(Align.left);
            subOptionNames[i].setBounds(10, 0, 190, 30);
            
            subOptionValues[i] = new Label("", GameUtils.getPanelButtonStyle());
            subOptionValues[i].setAlignment(Align.right);
            subOptionValues[i].setBounds(200, 0, 110, 30);

            // Visible only for rows whose stored option is still empty; showItem hides all four
            // before filling them.
            subOptionHelp[i] = new Label(GameUtils.localize("other.option.set.help"), GameUtils.getPrimaryButtonStyle());
            subOptionHelp[i].setFontScale(0.9f);
            subOptionHelp[i].setAlignment(Align.left);
            subOptionHelp[i].setBounds(350, 0, 110, 30);
            subOptionHelp[i].setColor(Color.CORAL);
            
            Table tab = new Table();
            tab.setBounds(20, 20, 500, 30);
            tab.addActor(subOptionNames[i]);
            tab.addActor(subOptionValues[i]);
            tab.addActor(subOptionHelp[i]);
            // Only row 0 gets the arrow and the subOptionMax label, since only that stat grows
            // with enhancing.
            if (i == 0) {
                Actor arrow3 = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
                arrow3.setPosition(330, 8.5f);
                tab.addActor(arrow3);
                
                subOptionMax = new Label("", GameUtils.getPanelButtonStyle());
                subOptionMax.setAlignment(Align.left);
                subOptionMax.setColor(Color.WHITE);
                subOptionMax.setBounds(360, 0, 110, 30);
                tab.addActor(subOptionMax);
            }
            optionPanel.add(tab).width(500).height(30).row();
        }
        
        
        
        combineButton = new TextButton(GameUtils.localize("other.combine"), GameUtils.getDarkBlueButton());
        // The three action buttons sit in a row at y 30: option set at x 70, combine at 240,
        // enhance at 410.
        combineButton.setBounds(mainPanel.getWidth()/2-80,30,160,80);
        if (GameData.getInstance().language.equals("en"))
            combineButton.getLabel().setFontScale(0.9f);
        mainPanel.addActor(combineButton);
        combineButton.addListener(new InputListener() {
            // Returning false for a disabled button drops the press, so no hold starts; returning
            // true keeps the pointer, so touchUp arrives even if the finger leaves the button.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (combineButton.isDisabled()) {
                    return false;
                }
                holdTimer = 0.4f;
                merging = true;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Releasing ends the hold; act stops calling onStart from the next frame.
                merging = false;
            }
        });
        
        enhanceButton = new TextButton(GameUtils.localize("other.enhance"), GameUtils.getDarkBlueButton());
        enhanceButton.setBounds(mainPanel.getWidth()/2+90,30,160,80);
        // The label is padded within its cell; the stone icon and cost label are added as free
        // children at y 16.
        enhanceButton.getLabelCell().padTop(28);
        if (GameData.getInstance().language.equals("en"))
            enhanceButton.getLabel().setFontScale(0.9f);
        mainPanel.addActor(enhanceButton);
        // Reuses the variable for a second stone image placed on the enhance button; the title bar
        // keeps its own image.
        enhanceStoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("enhanceStone"));
        enhanceStoneIcon.setBounds(15, 16, 26, 26);
        enhanceButton.addActor(enhanceStoneIcon);
        
        enhanceCostLabel = new Label("", GameUtils.getPanelButtonStyle());
        enhanceCostLabel.setAlignment(Align.center);
        enhanceCostLabel.setBounds(55,16,70,26);
        enhanceButton.addActor(enhanceCostLabel);
        // Same hold pattern as the combine button, but act repeats enhanceWeapon instead.
        enhanceButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (enhanceButton.isDisabled()) {
                    return false;
                }
                holdTimer = 0.4f;
                enhancing = true;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                enhancing = false;
            }
        });
        
        optionSetButton = new TextButton(GameUtils.localize("other.option.set"), GameUtils.getDarkBlueButton());
        optionSetButton.setBounds(mainPanel.getWidth()/2-250,30,160,80);
        mainPanel.addActor(optionSetButton);
        if (GameData.getInstance().language.equals("en"))
            optionSetButton.getLabel().setFontScale(0.9f);
        // The popup is loaded with the current weaponId before it is shown; setBounds comes after
        // show, so the 550 by 600 box centred on the design area is the size that remains.
        optionSetButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (skillDialog == null) {
                    Window.WindowStyle config = new Window.WindowStyle();
                    config.titleFont = Assets.manager.get(Assets.koFont1Name,BitmapFont.class);
                    config.stageBackground = GameUtils.getDimBackground();
                    skillDialog = new WeaponUpgradePopup("",config,WeaponEnhanceDialog.this);
                }
                skillDialog.showItem(weaponId);
                skillDialog.show(getStage(), null);
                skillDialog.setBounds(Assets.designWidth/2-275, Assets.designHeight/2-290,550, 600);
            }
        });
        
        equipButton = new TextButton(GameUtils.localize("equip1"),GameUtils.getGreenDarkButton());
        // Placed in the content table below mainPanel: 170 - 85 = 85.
        equipButton.setBounds(275,mainPanel.getY()-85,170,70);
        getContentTable().addActor(equipButton);
        equipButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Only a weapon present in the weapon map can be equipped; otherwise the tap does
                // nothing.
                String[] weaponData = (String[]) GameData.getInstance().getWeaponMap().get(weaponId);
                if (weaponData != null) {
                    try {
                        // Stat update mode is 0 while the equipment is saved and applied to the
                        // hero and back to 1 before the upgrade message; onStart and enhanceWeapon
                        // bracket their stat changes the same way.
                        GameData.getInstance().setStatUpdateMode(0);
                        GameData.getInstance().saveEquip(weaponType,mainStatType,weaponId);
                        
                        equippedLabel.setText("E");
                        equipButton.setDisabled(true);
                        equipped = true;
                        // The page and the hero are updated with the same type and id that were
                        // saved.
                        listener.setEquipLabel(weaponType, weaponId);
                        GameData.getInstance().hero.applyEquipment(weaponType,weaponId);
                        GameData.getInstance().setStatUpdateMode(1);
                        GameUtils.showUpgradeMessage(getStage(),85);
                        SoundManager.getInstance().playEffect("ui_item_equip");
                        // For the three weapon-equip guide quests, a successful equip marks the
                        // step done and advances the guide.
                        if (GameData.getInstance().getGuideQuestId().equals("QM12wse")) {
                            GameData.getInstance().setTutorialStep("QM12wse", 1);
                            GameData.getInstance().advanceQuest();
                        }else if (GameData.getInstance().getGuideQuestId().equals("QM12wce")) {
                            GameData.getInstance().setTutorialStep("QM12wce", 1);
                            GameData.getInstance().advanceQuest();
                        }else if (GameData.getInstance().getGuideQuestId().equals("QM12wre")) {
                            GameData.getInstance().setTutorialStep("QM12wre", 1);
                            GameData.getInstance().advanceQuest();
                        }
                    }catch(Exception ex) {
                        // An exception is only printed; any label or button state set before it
                        // stays as it was.
                        ex.printStackTrace();
                    }
                }
            }
        });
        
        // The two arrows share one listener and are told apart by the names "left" and "right".
        Actor pageUp = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_prev"),15,40,equipButton.getY()+5,50,60);
        pageUp.setName("left");
        getContentTable().addActor(pageUp);
        
        Actor pageDown = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_next"),15,630,equipButton.getY()+5,50,60);
        pageDown.setName("right");
        getContentTable().addActor(pageDown);
        
        
        ClickListener pageUpListener = new ClickListener() {
            public void clicked(InputEvent event, float x,float y) {
                String name = event.getTarget().getName();
                // Nothing happens before showItem has set weaponId, or when the clicked target has
                // no name.
                if (name == null || weaponId == null || weaponId.length() <= 0)
                    return;
                // For "s12" the number is 12; left gives "s11" and right "s13", stopping at 1 and
                // at maxLevel.
                int id = Integer.parseInt(weaponId.substring(1, weaponId.length()));
                String nextId;
                if (name.equals("left")) {
                    
                    if (id <= 1)
                        return;
                    
                    nextId = weaponId.substring(0,1) + (id - 1);
                }else if (name.equals("right")) {
                    if (id >= maxLevel)
                        return;
                    nextId = weaponId.substring(0,1) + (id + 1);
                }else {
                    return;
                }
                
                // showItem reloads everything for the neighbouring weapon, whether or not it is
                // owned.
                showItem(nextId);
                
            }
        };
        pageUp.addListener(pageUpListener);
        pageDown.addListener(pageUpListener);
        
        ImageButton.ImageButtonStyle closeButtonStyle = new ImageButton.ImageButtonStyle();
        closeButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_close_n"));
        closeButton = new ImageButton(closeButtonStyle);
        // Top right corner of mainPanel; showItem moves it with the panel height.
        closeButton.setBounds(mainPanel.getWidth()-50,mainPanel.getHeight()-50,50,50);
        closeButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event,Actor actor) {
                // Ignored while closing is set, which showSuccess does until draw sees its effect
                // animation finish.
                if (!closing)
                    hide(null);
            }
        });
        mainPanel.addActor(closeButton);
        // Closes when the dim background around the dialog is tapped, which is when the event
        // target is the dialog itself.
        addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() instanceof WeaponEnhanceDialog ) {
                    // clicks on the panel or the buttons below it keep the popup open
                    if (x > mainPanel.getX() && x <= mainPanel.getX()+mainPanel.getWidth() &&
                            y > mainPanel.getY()-90 && y <= mainPanel.getY()+mainPanel.getHeight()) {
                        // The kept area reaches 90 below mainPanel so taps on the equip button row
                        // count as inside; for the base layout that is y from 80 to 940.
                        return;
                    }
                    hide(null);
                }
            }
        });
    }

    /**
     * Loads the weapon with the given id into every widget and resets the hold, success and effect
     * state. Owned weapons get buttons enabled by merge count, stones and level; weapons not owned
     * show a help picture with all action buttons disabled. At the end the active guide quest
     * either puts a finger pointer on the relevant button or is advanced.
     */
    @Override
    public void showItem(String itemId) {
        super.openPopup();
        enhancing = false;
        merging = false;
        // Clearing closing cancels any running success effect, since draw plays it only while
        // closing is set.
        closing = false;
        this.holdTimer = 0;
        effectTimer = 0.0f;
        this.equipped = false;
        successShown = false;
        successTimer = 0.0f;
        // A success panel still visible from the previous weapon is hidden straight away.
        if (successPanel != null && successPanel.isVisible()) {
            successPanel.setVisible(false);
        }
        weaponId = itemId;
        // "s12" gives level 12; grade and rank are derived from that weapon level.
        level = Integer.parseInt(itemId.substring(1, itemId.length()));
        grade = GameData.getInstance().getWeaponGrade(level);
        
        int rank = GameUtils.getReverseSlot(level);
        weaponType = weaponId.substring(0,1);
        // Each image keeps the name of its current frame, so setDrawable runs only when the frame
        // actually changes; the same pattern repeats for the other images below.
        if (!weaponIcon.getName().equals("weapon"+grade)) {
            weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon"+grade)));
        }
        weaponIcon.setName("weapon"+grade);

        if (grade >= 5) {
            if (!gradeBg.getName().equals("weapon" + grade + "Bg")) {
                gradeBg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + grade + "Bg")));
            }
            gradeBg.setName("weapon" + grade + "Bg");
            gradeBg.setVisible(true);
        }else {
            gradeBg.setVisible(false);
        }

        // All option texts are cleared first, so rows without data from the weapon table stay
        // blank.
        for (int i = 0; i < mainOptionNames.length; i++) {
            mainOptionNames[i].setText("");
            mainOptionValues[i].setText("");

        }
        mainOptionMax.setText("");
        for (int i = 0; i < subOptionNames.length; i++) {
            subOptionNames[i].setText("");
            subOptionValues[i].setText("");
            subOptionHelp[i].setVisible(false);
        }
        subOptionMax.setText("");
        for (int i = 0; i < subStatValues.length; i++) {
            subStatValues[i] = "";
        }
        // These locals hold the owned weapon's merge count, enhance level and next enhance level;
        // the local level hides the field, which is why the weapon level is written this.level
        // below.
        int exp = 0;
        int level = 0;
        int levelLimit = 1;
        // Assigned in both branches below and used as the enhance cap in the option rows.
        int maxLevel1;
        titleLabel.setText(GameUtils.localize("weapon." + weaponId));
        rankLabel.setText(rank+GameUtils.localize("other.garde"));
        gradeLabel.setText(GameUtils.localize("item.grade"+grade));
        gradeLabel.setColor(GameUtils.getColorByTier(grade));
        // Entry layout as used here: [0] enhance level, [1] merge count, [2] unlocked skill level,
        // [3] to [5] stored options; null means the weapon is not owned.
        String[] weaponData = (String[]) GameData.getInstance().getWeaponMap().get(itemId);
        
        int unlockedSkillLevel = 0;
        if (weaponData != null) {
            level = Integer.parseInt(GameUtils.orEmptyString(weaponData[0]));
            exp = Integer.parseInt(GameUtils.orEmptyString(weaponData[1]));
            String opData1 = GameUtils.orEmptyString(weaponData[3]);
            String opData2 = GameUtils.orEmptyString(weaponData[4]);
            String opData3 = GameUtils.orEmptyString(weaponData[5]);
            unlockedSkillLevel = GameUtils.parseIntSafe(weaponData[2]);
            // Below level 25 the skill level comes from the same type's level 25 weapon when that
            // exists, and otherwise stays at this weapon's own value; enhanceWeapon applies the
            // same rule to get the cap.
            if (this.level <= 24) {
                String weaponId1 = weaponType + "25";
                String[] weaponData1 = (String[]) GameData.getInstance().getWeaponMap().get(weaponId1);
                if (weaponData1 != null) {
                    unlockedSkillLevel = GameUtils.parseIntSafe(weaponData1[2]);
                }
            }
            maxLevel1 = GameData.getInstance().getMaxEnhance(this.level,unlockedSkillLevel);
            // The level shown in the arrow column is one above the current enhance level but
            // capped; for enhance 10 with a cap of 10 it stays 10 and the column shows "Max".
            levelLimit = level+1;
            if (levelLimit > maxLevel1) {
                levelLimit = maxLevel1;
            }
            
            if (!weaponImage.getName().equals("weaponImg_"+weaponId)) {
                weaponImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponId)));
            }
            weaponImage.setName("weaponImg_"+weaponId);
            if (level > 0)
                this.enhanceLevelLabel.setText("+"+level);
            else {
                this.enhanceLevelLabel.setText("");
            }
            boolean isWeaponEquipped = false;
            // Each type has its own saved key holding the equipped weapon id.
            if (weaponType.equals("s"))
                isWeaponEquipped = GameSave.getInstance().getValue("equipWeaponS").equals(itemId);
            else if (weaponType.equals("c"))
                isWeaponEquipped = GameSave.getInstance().getValue("equipWeaponC").equals(itemId);
            else
                isWeaponEquipped = GameSave.getInstance().getValue("equipWeaponR").equals(itemId);
            
            // An equipped weapon gets "E" and a disabled equip button; enhanceWeapon later reads a
            // disabled equip button as meaning the weapon is equipped.
            if (isWeaponEquipped) {
                this.equipButton.setDisabled(true);
                equippedLabel.setText("E");
            }else {
                this.equipButton.setDisabled(false);
                equippedLabel.setText("");
            }
            this.equipped = isWeaponEquipped;
            
            // At maxLevel the combine button reads transcendence and onStart opens the hero panel;
            // stopEffect clears actions from an earlier star row before a new row is drawn and
            // needsEffectStop is set again.
            if (this.level >= maxLevel) {
                rankLabel.setText("");
                
                combineButton.setText(GameUtils.localize("other.transcendence"));
                stopEffect();
                if (unlockedSkillLevel > 0) {
                    GameData.getInstance().drawStarRow(enhanceEffectTarget,unlockedSkillLevel,15,0);
                    needsEffectStop = true;
                }
            }else {
                combineButton.setText(GameUtils.localize("other.combine"));
                stopEffect();
            }
            
            // Only one level 25 weapon per type can exist, so combining a level 24 weapon is
            // blocked once that type's 25 entry is present. onStart checks the same rule
            // again before writing anything.
            if (this.level == 24) {
                // Each of the three branches disables the button exactly when the type's "25"
                // entry already exists.
                if (weaponType.equals("s")) {
                    String id25 = "s25";
                    boolean canMerge = GameData.getInstance().getWeaponMap().get(id25) == null;
                    combineButton.setDisabled(!canMerge);
                }else if (weaponType.equals("c")) {
                    String id25 = "c25";
                    boolean canMerge = GameData.getInstance().getWeaponMap().get(id25) == null;
                    combineButton.setDisabled(!canMerge);
                }else {
                    String id25 = "r25";
                    boolean canMerge = GameData.getInstance().getWeaponMap().get(id25) == null;
                    if (!canMerge) {
                        combineButton.setDisabled(true);
                    }else {
                        combineButton.setDisabled(false);
                    }
                }
            }else {
                // Every other level leaves combine enabled; onStart still checks that five copies
                // are held.
                combineButton.setDisabled(false);
            }
            
            // At the cap the enhance button is disabled and shows "Max"; otherwise it is enabled
            // only if the stone count, read as a string and parsed, covers the cost for the
            // current enhance level.
            if (level >= maxLevel1) {
                enhanceButton.setDisabled(true);
                enhanceCostLabel.setText("Max");
            }else {
                String enhanceNumString = GameSave.getInstance().getEnhanceStone(false);
                double enhanceNum = Double.parseDouble(enhanceNumString);
                
                double enhanceCost = GameData.getInstance().getEnhanceCost(this.level,level);
                if (enhanceCost > enhanceNum) {
                    enhanceButton.setDisabled(true);
                }else {
                    enhanceButton.setDisabled(false);
                }
                enhanceCostLabel.setText(GameUtils.formatLargeNumber(enhanceCost,6));
            }
            // Setting options is allowed only from weapon level 9 up.
            if (this.level > 8) {
                optionSetButton.setDisabled(false);
            }else {
                optionSetButton.setDisabled(true);
            }
            
            // Copied so the option rows below can show the stored values.
            subStatValues[0] = opData1;
            subStatValues[1] = opData2;
            subStatValues[2] = opData3;
            
        }else {
            
            // Weapon not owned: a help picture, no equip mark, and combine, enhance and option set
            // disabled; the cost label still shows the cost of the first enhance step.
            if (!weaponImage.getName().equals("weaponImg_"+weaponId)) {
                weaponImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("help")));
            }
            weaponImage.setName("weaponImg_empty");
            this.equipButton.setDisabled(true);
            equippedLabel.setText("");
            
            this.enhanceLevelLabel.setText("");
            
            // Skill level 0 is used for the cap, so the option rows below have a defined
            // maxLevel1.
            maxLevel1 = GameData.getInstance().getMaxEnhance(this.level,0);
            int enhanceCost = GameData.getInstance().getEnhanceCost(this.level,0);
            
            enhanceCostLabel.setText(GameUtils.formatLargeNumber(enhanceCost,6));
            
            combineButton.setDisabled(true);
            enhanceButton.setDisabled(true);
            optionSetButton.setDisabled(true);
            if (this.level >= maxLevel) {
                rankLabel.setText("");
                combineButton.setText(GameUtils.localize("other.transcendence"));
            }else {
                combineButton.setText(GameUtils.localize("other.combine"));
            }
            stopEffect();
            unlockedSkillLevel = 0;
        }
        
        // Shows the merge count; stays 0 for weapons not owned.
        enhanceBar.setCurrentValue(exp);
        // Level 25 and above use the tall layout: panel 900 high, detail panel raised to y 630 and
        // the hero skill panel shown.
        if (this.level >= 25) {
            weaponSprite.setVisible(true);
            if (weaponData != null) {
                weaponSprite2.setVisible(true);
            }else {
                weaponSprite2.setVisible(false);
            }
            mainPanel.setBounds(40,170,640,900);
            detailPanel.setY(630);
            if (!heroSkillIcon.getName().equals("heroSkillT"+weaponType)) {
                heroSkillIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("heroSkillT"+weaponType)));
            }
            heroSkillIcon.setName("heroSkillT"+weaponType);
            // The skill text is built per type from the unlocked skill level; "CORAL" is passed as
            // the colour argument of the localized template.
            if (weaponType.equals("s")) {
                int[] skillvalue = GameData.getInstance().getHeroSkillValues(unlockedSkillLevel);
                String description = GameUtils.localizeWithArgs4("skill.heroSkillTs", Integer.toString(skillvalue[0]),Integer.toString(skillvalue[1]),Integer.toString(skillvalue[2]),"CORAL");
                heroSkillText.setText(description);
            }else if (weaponType.equals("c")) {
                float value1 = GameData.getInstance().getSkillCoefficient(unlockedSkillLevel);
                int value2 = GameData.getInstance().getSkillCount(unlockedSkillLevel);
                String description = GameUtils.localizeWithArgs3("skill.heroSkillTc", GameUtils.formatWithStyle(value1,"float1"),Integer.toString(value2),"CORAL");
                heroSkillText.setText(description);
            }else if (weaponType.equals("r")) {
                float[] skillvalue = GameData.getInstance().getHeroSkillRates(unlockedSkillLevel);
                String description = GameUtils.localizeWithArgs3("skill.heroSkillTr", GameUtils.formatWithStyle(skillvalue[0],"float1"),GameUtils.formatLargeNumber(skillvalue[1], 5),"CORAL");
                heroSkillText.setText(description);
            }
            subOptionPanel.setVisible(true);
        }else {
            weaponSprite.setVisible(false);
            weaponSprite2.setVisible(false);
            // Below 25 the base layout comes back.
            mainPanel.setBounds(40,170,640,770);
            detailPanel.setY(500);
            subOptionPanel.setVisible(false);
        }
        // Both follow the panel's top edge: 899 and 850 in the tall layout, 769 and 720 in the
        // base one.
        titleBg.setY(mainPanel.getHeight()-1);
        closeButton.setY(mainPanel.getHeight()-50);
        itemData = GameSave.getInstance().getWeaponTable().get(itemId);
        // The enhance level used for option values, clamped to the cap; it is 0 for weapons not
        // owned.
        int valueLevel = level;
        if (itemData != null) {
            // Main stat from the first "opE" entry; its value is taken at valueLevel, and the
            // arrow column shows the value at levelLimit, or "Max" once levelLimit has reached the
            // cap.
            JsonValue opNode = itemData.get("opE").get(0);
            mainStatType = opNode.getString("type");
            mainStatUnit = opNode.getString("unit");
            if (valueLevel >= maxLevel1 ) {
                valueLevel = maxLevel1;
            }
            String weaponValue = GameUtils.formatDecimal(GameData.getInstance().calcOptionValue(mainStatType,mainStatType,this.level,valueLevel));
            mainOptionNames[0].setText(GameUtils.localize("item.option."+mainStatType));
            mainOptionValues[0].setText(weaponValue+mainStatUnit);
            if (levelLimit >= maxLevel1 ) {
                mainOptionMax.setText("Max");
            }else {
                String maxValue = GameUtils.formatDecimal(GameData.getInstance().calcOptionValue(mainStatType,mainStatType,this.level,levelLimit));
                mainOptionMax.setText(maxValue+mainStatUnit);
            }
            // idx counts "opH" rows while dataIndex counts stored options and lags one behind, so
            // row 1 reads subStatValues[0] and row 3 reads subStatValues[2].
            int idx = 0;
            JsonValue.JsonIterator iter = itemData.get("opH").iterator();
            int dataIndex = 0;
            while(iter.hasNext()) {
                JsonValue opNode1 = iter.next();
                String opType = opNode1.getString("type");
                String opData = opNode1.getString("data");
                String unitValue = opNode1.getString("unit");
                if (valueLevel >= maxLevel1 ) {
                    valueLevel = maxLevel1;
                }
                subOptionNames[idx].setText(GameUtils.localize("item.option."+opType));
                // Row 0 is the enhanced stat and is remembered in subStatType and subStatUnit for
                // enhanceWeapon.
                if (idx <= 0) {
                    subStatType = opType;
                    subStatUnit = unitValue;
                    String value1 = GameUtils.formatDecimal(GameData.getInstance().calcOptionValue(opType, opType, this.level, valueLevel));
                    subOptionValues[idx].setText(value1+unitValue);
                    
                    if (levelLimit >= maxLevel1 ) {
                        subOptionMax.setText("Max");
                    }else {
                        String maxValue = GameUtils.formatDecimal(GameData.getInstance().calcOptionValue(opType,opType,this.level,levelLimit));
                        subOptionMax.setText(maxValue+unitValue);
                    }
                }else {
                    String equipValue = subStatValues[dataIndex];
                    // An unset option shows the entry's "data" text in brackets, in sky blue, with
                    // the help label visible.
                    if (equipValue.equals("")) {
                        subOptionValues[idx].setText("("+opData+unitValue+")");
                        subOptionValues[idx].setColor(Color.SKY);
                        subOptionHelp[idx].setVisible(true);
                    }else {
                        subOptionValues[idx].setText(equipValue+unitValue);
                        // A set option is coloured by the grade string that GameData.computeOption
                        // returns for its value.
                        float optionValue1 = Float.parseFloat(equipValue);
                        String grade = GameData.getInstance().computeOption(itemId,"grade", this.level, idx, optionValue1);
                        subOptionValues[idx].setColor(GameUtils.getColorByTier( Integer.parseInt(grade) ));
                        subOptionHelp[idx].setVisible(false);
                    }
                    dataIndex ++;
                    // dataIndex has just been increased, so it equals idx here and the font scale
                    // applies to the current row; Korean keeps the scale already set.
                    if (!GameSave.getInstance().getLanguage().equals("ko")) {
                        if (opType.equals("hi")) {
                            subOptionNames[dataIndex].setFontScale(0.82f);
                        }else if (opType.equals("hc2")) {
                            subOptionNames[dataIndex].setFontScale(0.85f);
                        }else {
                            subOptionNames[dataIndex].setFontScale(1f);
                        }
                    }
                }
                idx ++;
            }
        }

        // Enhance guide: while the step is at 0 the finger pointer goes onto an enabled enhance
        // button, otherwise the guide is advanced; pendingGuide is cleared either way.
        if (GameData.getInstance().getGuideQuestId().equals("QM7")) {

            if (GameData.getInstance().getTutorialProgress() <= 0) {
                if (enhanceButton != null && !enhanceButton.isDisabled()) {
                    FingerHintPointer fp = GameData.getInstance().getFingerHint();
                    fp.showAt(enhanceButton.getWidth()/2-35,enhanceButton.getHeight()/2-50);
                    fp.dragging = true;
                    enhanceButton.addActor(fp);
                }else {
                    GameData.getInstance().advanceQuest();
                }
            }
            GameData.getInstance().pendingGuide = false;
        }else if (GameData.getInstance().getGuideQuestId().equals("QM6")){
            if (GameData.getInstance().getTutorialProgress() > 0)
                return;
            if (combineButton == null || combineButton.isDisabled() || this.level >= maxLevel) {
                GameData.getInstance().advanceQuest();
            }else {
                FingerHintPointer fp = GameData.getInstance().getFingerHint();
                fp.showAt(combineButton.getWidth()/2-35,combineButton.getHeight()/2-50);
                fp.dragging = true;
                combineButton.addActor(fp);
            }
        }
        else if (GameData.getInstance().getGuideQuestId().equals("QM12wse") ||
                GameData.getInstance().getGuideQuestId().equals("QM12wce") ||
                GameData.getInstance().getGuideQuestId().equals("QM12wre") ) {
            // Equip guides: pointer on an enabled equip button; if the weapon is already equipped,
            // the step is first marked done, then the guide advances.
            if (GameData.getInstance().getTutorialProgress() > 0)
                return;
            if (equipButton != null && equipButton.isVisible() && !equipButton.isDisabled()) {
                FingerHintPointer fp = GameData.getInstance().getFingerHint();
                fp.showAt(equipButton.getWidth()/2-35,equipButton.getHeight()/2-50);
                fp.dragging = true;
                equipButton.addActor(fp);
            }else {
                if (equipped) {
                    GameData.getInstance().setTutorialStep(GameData.getInstance().getGuideQuestId(), 1);
                }
                GameData.getInstance().advanceQuest();
            }
        }else if (GameData.getInstance().getGuideQuestId().equals("QM12wso") ||
                GameData.getInstance().getGuideQuestId().equals("QM12wco")) {
            if (GameData.getInstance().getTutorialProgress() > 0)
                return;
            if (optionSetButton != null && optionSetButton.isVisible() && !optionSetButton.isDisabled()) {
                FingerHintPointer fp = GameData.getInstance().getFingerHint();
                fp.showAt(optionSetButton.getWidth()/2-35,optionSetButton.getHeight()/2-50);
                fp.dragging = true;
                optionSetButton.addActor(fp);
            }else {
                GameData.getInstance().advanceQuest();
            }
        }
    }


    /**
     * Performs one combine step and is called by act every 0.2 s while the combine button is held.
     * Level 25 weapons open the hero upgrade panel instead; otherwise five copies are taken from
     * this weapon's merge count and one added to the next level's weapon, in the save store and in
     * the weapon map, followed by quest progress, the page update and the success panel.
     */
    @Override
    public void onStart(){
        String[] data = (String[]) GameData.getInstance().getWeaponMap().get(weaponId);
        if (data != null) {
            try {
                // data[1] holds the merge count, the number of copies held.
                int mergeLevel = Integer.parseInt(GameUtils.orEmptyString(data[1]));
                // The hold stops here so the panel opens only once.
                if (level >= 25) {
                    merging = false;
                    if (heroDialog == null) {
                        Window.WindowStyle config = new Window.WindowStyle();
                        config.titleFont = Assets.manager.get(Assets.koFont1Name,BitmapFont.class);
                        config.stageBackground = GameUtils.getDimBackground();
                        heroDialog = new WeaponUpgradePanel("",config,this);
                    }
                    heroDialog.showItem(weaponId);
                    heroDialog.show(getStage(), null);
                    heroDialog.setBounds(Assets.designWidth/2-300, Assets.designHeight/2-400, 600, 800);
                }else if (mergeLevel >= 5) {
                    if (level >= maxLevel) {
                        merging = false;
                        combineButton.setDisabled(true);
                    }else {
                        // "s12" merges into "s13".
                        String nextWeaponId = weaponType + (level + 1);
                        String[] nextData = (String[]) GameData.getInstance().getWeaponMap().get(nextWeaponId);
                        // At level 24 the level 25 entry may already exist; then the hold stops
                        // with a message and nothing is written.
                        if (this.level >= 24 && nextData != null) {
                            merging = false;
                            if (getStage() != null) {
                                GameUtils.showMessage(getStage(), GameUtils.localize("error.no.merge2"));
                            }
                            return;
                        }
                        
                        int newLevel = 0;
                        int newExp = 0;
                        boolean insert = false;
                        // A missing next weapon is created with enhance 0, count 1, skill 0 and
                        // six empty fields; an existing one just has its count raised by one.
                        if (nextData == null) {
                            nextData = new String[]{ GameUtils.encodeInt(0), GameUtils.encodeInt(1) , GameUtils.encodeInt(0),
                                    "", "", "", "", "", "" };
                            insert = true;
                            newExp = 1;
                        }else {
                            newLevel = GameUtils.parseIntSafe(nextData[0]);
                            newExp = GameUtils.parseIntSafe(nextData[1]);
                            newExp ++;
                        }
                        // Replaces whatever newLevel held; it is this weapon's count after the
                        // merge, for example 12 - 5 = 7.
                        newLevel = mergeLevel-5;
                        // One script carries both changes: the new count for this weapon, then
                        // either an insert of the next weapon with count one or an update of its
                        // count. Ids go through GameUtils.getTranslation and values through the
                        // save's encoding.
                        sqlBuilder.setLength(0);
                        sqlBuilder.append("update weapon set exp='").append(GameSave.getInstance().encodeValue(Integer.valueOf(newLevel)));
                        sqlBuilder.append("' where id='").append(GameUtils.getTranslation(weaponId)).append("';");
                        if (insert) {
                            sqlBuilder.append("insert into weapon (id,level,levelLimit,exp,opData1,opData2,opData3)");
                            sqlBuilder.append(" values ('");
                            sqlBuilder.append(GameUtils.getTranslation(nextWeaponId)).append("','");
                            sqlBuilder.append(GameSave.getInstance().zero).append("','");
                            sqlBuilder.append(GameSave.getInstance().zero).append("','");
                            sqlBuilder.append(GameSave.getInstance().one).append("','','','');");
                            
                        }else {
                            sqlBuilder.append("update weapon set exp='").append(GameSave.getInstance().encodeValue(Integer.valueOf(newExp)));
                            sqlBuilder.append("' where id='").append(GameUtils.getTranslation(nextWeaponId)).append("';");
                        }
                        
                        GameSave.getInstance().execScript(sqlBuilder.toString());
                        // The weapon map receives the same counts as the save, so showItem and
                        // later steps see the result without reloading.
                        data[1] = GameUtils.encodeInt(newLevel);
                        nextData[1] = GameUtils.encodeInt(newExp);
                        GameData.getInstance().putWeaponData(weaponId, data);
                        GameData.getInstance().putWeaponData(nextWeaponId, nextData);
                        boolean showMessage = false;
                        // registerWeapon and the upgrade message run only when the next weapon was
                        // just inserted.
                        if (insert) {
                            // Only a newly inserted weapon is registered and, for type "c",
                            // restoreHp(0) is called; the mode set to 0 here returns to 1 after
                            // showSuccess.
                            GameData.getInstance().setStatUpdateMode(0);
                            GameData.getInstance().registerWeapon(nextWeaponId);
                            if (weaponType.equals("c")) {
                                GameData.getInstance().hero.restoreHp(0);
                            }
                            showMessage = true;
                        }
                        // Every merge step counts toward these quests, plus the two event quests
                        // while an event is active.
                        GameData.getInstance().addQuestProgress("QC6", 1.0f, "QD6", 1.0f, "QW6", 1.0f);
                        GameData.getInstance().setTutorialStep("QM6", 1);
                        if (GameData.getInstance().isEventActive()) {
                            GameData.getInstance().addQuestProgress("QE6a", 1.0f);
                            GameData.getInstance().addQuestProgress("QE6b", 1.0f);
                        }
                        // The bar and the page slots get the remaining count; updateWeaponSlot
                        // also receives the next weapon's new count.
                        enhanceBar.setCurrentValue(newLevel);
                        if (listener != null)
                            listener.updateWeaponSlot(weaponId,newLevel,nextWeaponId,newExp);
                        // With fewer than five copies left the hold ends here; otherwise the next
                        // act call would land in the branch below and show the no-item message.
                        if (newLevel < 5) {
                            merging = false;
                        }
                        // The first two arguments are the counts of this weapon and of the next
                        // one after the step.
                        showSuccess(newLevel,newExp,nextWeaponId);
                        if (showMessage) {
                            GameData.getInstance().setStatUpdateMode(1);
                            GameUtils.showUpgradeMessage(getStage(),85);
                        }
                    }
                }else {
                    // Fewer than five copies: the hold ends and a message dialog is added to the
                    // stage.
                    merging = false;
                    DamageDialog messageDialog = GameUtils.getMessageDialog();
                    messageDialog.showTitle(GameUtils.localize("error.no.item1"));
                    getStage().addActor(messageDialog);
                }
            } catch (Exception e) {
                // Any exception, such as a parse failure, is printed and the step is skipped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the star strip's actions only when showItem has drawn stars there since the last
     * call; clearActions removes actions, not the strip's child actors.
     */
    public void stopEffect() {
        if (needsEffectStop) {
            needsEffectStop = false;
            enhanceEffectTarget.clearActions();
        }
    }

    /**
     * Shows the before-and-after pair for one merge step. The panel, its widgets and the 14-frame
     * effect animation are built on the first call and reused; later calls only change pictures
     * and counts. Setting closing starts the effect in draw and makes the close button ignore taps
     * until it finishes.
     */
    public void showSuccess(int preLevel,int postLevel,String postId){
        if (successPanel == null) {
            successPanel = new Table();
            successPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("title_btn_start")));
            // 540 wide and centred: 640/2 - 270 = 50, at y 512 over the weapon display.
            successPanel.setBounds(mainPanel.getWidth()/2-270,512,540,160);
            mainPanel.addActor(successPanel);
            
            Label combineLabel = new Label(GameUtils.localize("other.combine"), GameUtils.getPrimaryButtonStyle());
            combineLabel.setBounds(successPanel.getWidth()/2 - 50, successPanel.getHeight()-40, 100, 20);
            combineLabel.setAlignment(Align.center);
            combineLabel.setColor(Color.CORAL);
            successPanel.addActor(combineLabel);
            
            currentWeaponIcon = new Image();
            currentWeaponIcon.setName("");
            currentWeaponIcon.setBounds(successPanel.getWidth()/2-150, 25, 100, 100);
            successPanel.addActor(currentWeaponIcon);
            
            currentWeaponImage = new Image();
            currentWeaponImage.setName("");
            currentWeaponImage.setBounds(currentWeaponIcon.getX()+20, currentWeaponIcon.getY()+20, 60, 60);
            successPanel.addActor(currentWeaponImage);
            
            currentLevelLabel = new Label("", GameUtils.getPanelButtonStyle());
            currentLevelLabel.setBounds(currentWeaponIcon.getX(), currentWeaponIcon.getY(), currentWeaponIcon.getWidth(), 20);
            currentLevelLabel.setAlignment(Align.center);
            currentLevelLabel.setFontScale(0.9f);
            successPanel.addActor(currentLevelLabel);
            
            
            Actor actor = new Image(GameUtils.getAtlas("icon").findRegion("arrow1"));
            actor.setBounds(successPanel.getWidth()/2-20, 60, 40, 30);
            successPanel.addActor(actor);

            nextWeaponIcon = new Image();
            nextWeaponIcon.setName("");
            nextWeaponIcon.setBounds(successPanel.getWidth()/2+50, 25, 100, 100);
            successPanel.addActor(nextWeaponIcon);
            
            nextWeaponImage = new Image();
            nextWeaponImage.setName("");
            nextWeaponImage.setBounds(nextWeaponIcon.getX()+20, nextWeaponIcon.getY()+20, 60, 60);
            successPanel.addActor(nextWeaponImage);
            
            nextLevelLabel = new Label("", GameUtils.getPanelButtonStyle());
            nextLevelLabel.setBounds(nextWeaponIcon.getX(), nextWeaponIcon.getY(), nextWeaponIcon.getWidth(), 20);
            nextLevelLabel.setAlignment(Align.center);
            nextLevelLabel.setFontScale(0.9f);
            successPanel.addActor(nextLevelLabel);

            if (effectAnimation == null) {
                TextureRegion[] keyFrames = new TextureRegion[14];
                TextureAtlas atlas = GameUtils.getAtlas("effect");
                for (int i = 0; i < 14; i ++) {
                    // Frames "effect88" with indices 1 to 14; at 0.024 s each the animation lasts
                    // 14 × 0.024 = 0.336 s.
                    keyFrames[i] = atlas.findRegion("effect88",i+1);
                }
                effectAnimation = new Animation<TextureRegion>(0.024f, keyFrames);
            }
        }



        // The left side shows the current weapon from the grade and weaponId fields; the right
        // side uses the grade of level + 1 and postId.
        if (!this.currentWeaponIcon.getName().equals("weapon"+grade)) {
            this.currentWeaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon"+grade)));
        }
        this.currentWeaponIcon.setName("weapon"+grade);
        if( !this.currentWeaponImage.getName().equals("weaponImg"+weaponId)) {
            this.currentWeaponImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponId)));
        }
        this.currentWeaponImage.setName("weaponImg"+weaponId);

        int nextId = level + 1;
        int nextGrade = GameData.getInstance().getWeaponGrade(nextId);

        if (!this.nextWeaponIcon.getName().equals("weapon"+nextGrade)) {
            this.nextWeaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon"+nextGrade)));
        }
        this.nextWeaponIcon.setName("weapon"+nextGrade);
        if( !this.nextWeaponImage.getName().equals("weaponImg"+postId)) {
            this.nextWeaponImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(postId)));
        }
        this.nextWeaponImage.setName("weaponImg"+postId);

        // Each label shows a count against the five copies a merge needs, for example "7 / 5" and
        // "1 / 5".
        currentLevelLabel.setText(preLevel + " / " + 5);
        nextLevelLabel.setText(postLevel + " / " + 5);
        
        SoundManager.getInstance().playEffect("success2");
        successPanel.setVisible(true);
        successShown = true;
        successTimer = 0.0f;
        // Also blocks the close button until draw sees the animation finish.
        closing = true;
        effectTimer = 0.0f;
    }
    /**
     * Turns a held button into repeated steps: enhanceWeapon every 0.07 s or onStart every 0.2 s.
     * At 60 frames a second, 4 frames give about 0.067 s and 5 frames about 0.083 s, so enhancing
     * repeats every fifth frame. Only one hold is served per frame, with enhancing checked first.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (enhancing) {
            // enhanceWeapon disables the button when stones run short or the cap is reached, which
            // ends the hold here.
            if (enhanceButton.isDisabled()) {
                enhancing = false;
                return;
            }
            holdTimer += delta;
            if (holdTimer >= 0.07f) {
                // Reset to zero rather than reduced by the threshold, so leftover time is dropped.
                holdTimer = 0.0f;
                enhanceWeapon();
            }
        }else if (merging) {
            // A combine button that has become disabled ends the hold here.
            if (combineButton.isDisabled()) {
                merging = false;
                return;
            }
            holdTimer += delta;
            if (holdTimer >= 0.2f) {
                holdTimer = 0.0f;
                onStart();
            }
        }
    }

    /**
     * Raises the current weapon's enhance level by one, capped, if the stones cover the cost at
     * the current level. It writes the level, takes the stones, updates the weapon map, relabels
     * the values and the next-step column, passes the change of the first "opH" stat to GameData
     * and tells the page. Called by act every 0.07 s while enhance is held.
     */
    public void enhanceWeapon() {
        String[] data = (String[]) GameData.getInstance().getWeaponMap().get(weaponId);
        if (data != null) {
            try {
                int currentEnhance = Integer.parseInt(GameUtils.orEmptyString(data[0]));
                int skillLevel = GameUtils.parseIntSafe(data[2]);
                if (this.level <= 24) {
                    String weaponId1 = weaponType + "25";
                    String[] weaponData1 = (String[]) GameData.getInstance().getWeaponMap().get(weaponId1);
                    if (weaponData1 != null) {
                        skillLevel = GameUtils.parseIntSafe(weaponData1[2]);
                    }
                }
                // The cap comes from the weapon level and skill level, with the same level 25
                // lookup as showItem.
                int maxLevel1 = GameData.getInstance().getMaxEnhance(this.level,skillLevel);
                int newLevel = currentEnhance+1;
                // At the cap newLevel equals the cap; act then ends the hold because the button is
                // disabled further down.
                if (newLevel >= maxLevel1) {
                    newLevel = maxLevel1;
                }
                String enhanceNumString = GameSave.getInstance().getEnhanceStone(false);
                double enhanceNum = Double.parseDouble(enhanceNumString);

                // The cost depends on the enhance level before the step.
                double enhanceCost = GameData.getInstance().getEnhanceCost(this.level,currentEnhance);
                // Not enough stones: the hold ends, the button is disabled, a message is shown and
                // nothing is written.
                if (enhanceCost > enhanceNum) {
                    enhancing = false;
                    enhanceButton.setDisabled(true);
                    if (getStage() != null) {
                        GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.enhanceStone"));
                    }
                    return;
                }
                GameData.getInstance().setStatUpdateMode(0);

                String enhanceLevel = GameSave.getInstance().encodeValue(newLevel);
                // The weapon row's level column gets the encoded new level; the stones are then
                // reduced by the cost, cast to int.
                GameSave.getInstance().updateRow("weapon", "level", enhanceLevel , GameUtils.getTranslation(weaponId));
                GameSave.getInstance().changeEnhanceStone(false,(int)enhanceCost);
                GameData.getInstance().refreshResources();

                GameData.getInstance().addQuestProgress("QC7", 1.0f);
                // The enhance guide quest is completed by the first successful step.
                if (GameData.getInstance().getGuideQuestId().equals("QM7")) {
                    GameData.getInstance().setTutorialStep("QM7", 1);
                    GameData.getInstance().advanceQuest();
                }

                // Keeps the map in step with the save.
                data[0] = GameUtils.encodeInt(newLevel);
                GameData.getInstance().putWeaponData(weaponId, data);

                double enhanceCost1 = GameData.getInstance().getEnhanceCost(this.level,newLevel);
                // The stone count was read before paying, so the remainder is enhanceNum -
                // enhanceCost; with 100 stones, a cost of 30 and a next cost of 80, 80 > 70
                // disables the button.
                if (enhanceCost1 > enhanceNum-enhanceCost) {

                    enhanceButton.setDisabled(true);
                }

                // update status
                enhanceLevelLabel.setText("+"+newLevel);
                // Shows the next cost at once; replaced by "Max" below when the cap is reached.
                enhanceCostLabel.setText(GameUtils.formatLargeNumber(enhanceCost1,6));

                String mainOptionValue = GameUtils.formatDecimal(GameData.getInstance().calcOptionValue(mainStatType,mainStatType,this.level,newLevel));

                // The change in the enhanced sub stat from this single step is passed to
                // setOptionValue below.
                double preMainOption = GameData.getInstance().calcOptionValue(subStatType,subStatType,this.level,currentEnhance);
                double postMainOption = GameData.getInstance().calcOptionValue(subStatType,subStatType,this.level,newLevel);
                String postMainOptionValue = GameUtils.formatDecimal(postMainOption);


                mainOptionValues[0].setText(mainOptionValue+mainStatUnit);
                subOptionValues[0].setText(postMainOptionValue+subStatUnit);
                // At the cap both arrow columns read "Max"; otherwise they show the values at
                // newLevel + 1.
                if (newLevel >= maxLevel1) {
                    mainOptionMax.setText("Max");
                    subOptionMax.setText("Max");
                    enhanceButton.setDisabled(true);
                    enhanceCostLabel.setText("Max");
                }else {
                    String postOptionValue1 = GameUtils.formatDecimal(GameData.getInstance().calcOptionValue(mainStatType,mainStatType,this.level,newLevel+1));
                    String postMainOptionValue1 = GameUtils.formatDecimal(GameData.getInstance().calcOptionValue(subStatType,subStatType,this.level,newLevel+1));
                    mainOptionMax.setText(postOptionValue1+mainStatUnit);
                    subOptionMax.setText(postMainOptionValue1+subStatUnit);
                }

                // A disabled equip button here means the weapon is the equipped one, since for an
                // owned weapon showItem disables it only in that case; the weapon tag is then
                // refreshed with the main stat.
                if (equipButton.isDisabled()) {
                    GameData.getInstance().setWeaponTag(weaponId, mainStatType);
                }
                double change = postMainOption - preMainOption;
                GameData.getInstance().setOptionValue(subStatType,change);
                
                // For types "c" and "r" the hero gets restoreHp(0) after the stat change.
                if (weaponType.equals("c") || weaponType.equals("r")) {
                    GameData.getInstance().hero.restoreHp(0);
                }
                
                if (listener != null) {
                    listener.setWeaponLevel(weaponId, newLevel);
                }
                SoundManager.getInstance().playEffect("clash2");
                // A pooled effect actor plays the level-up animation over the icon, 140 wider and
                // taller than it, and is also added to GameUtils.overlayActors when that list
                // exists.
                SkillEffectActor effect = Pools.obtain(SkillEffectActor.class);
                if (effect != null) {
                    effect.startLevelUp(-40,-45, weaponIcon.getWidth()+140, weaponIcon.getHeight()+140);
                    detailPanel.addActor(effect);
                    Array<SkillEffectActor> overlay = GameUtils.overlayActors;
                    if (overlay != null) {
                        overlay.add(effect);
                    }
                }

                GameData.getInstance().setStatUpdateMode(1);
                GameUtils.showUpgradeMessage(getStage(),85);
            }catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Shows the given weapon, then passes both weapons' counts to the page's refreshWeapon, with
     * weaponType taken from the id showItem has just loaded.
     */
    public void selectAndNotify(String id,int exp,String nextId,int nextExp){
        showItem(id);
        if (listener != null) {
            listener.refreshWeapon(id, weaponType, exp, nextId, nextExp);
        }

    }

    /**
     * Times the success panel and the merge effect with the frame delta from Gdx.graphics, since
     * draw receives none; both advance only while the dialog is being drawn.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (successShown) {
            successTimer += Gdx.graphics.getDeltaTime();
            // The panel stays up for one second after showSuccess.
            if (successTimer >= 1.0f) {
                successShown = false;
                successPanel.setVisible(false);
            }
        }
        // Plays while closing is set and the animation exists; when it finishes, closing is
        // cleared and the close button works again.
        if (closing && effectAnimation != null) {
            effectTimer += Gdx.graphics.getDeltaTime();
            if (effectAnimation.isAnimationFinished(effectTimer)) {
                closing = false;
            }else {
                TextureRegion region = effectAnimation.getKeyFrame(effectTimer);
                // Two copies of the same frame, 140 square, at the fixed coordinates (190, 770)
                // and (390, 770).
                batch.draw(region, 190, 770, 140,140);
                batch.draw(effectAnimation.getKeyFrame(effectTimer), 390, 770, 140,140);
            }
        }
       
    }

    
}
