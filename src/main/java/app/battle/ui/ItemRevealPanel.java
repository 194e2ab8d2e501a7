/*
 * Shows one revealed reward in a 100 by 100 slot: a graded background, an icon, grade and count
 * labels, and a white glow drawn above them. A setter (setItem, setItemDetailed or setRewardItem)
 * first clears the slot through resetState, which hides the content and the glow, and then fills
 * it. The reveal begins when outside code sets the public revealing flag. Each act call then runs
 * a glow pulse, switches to playing once the pulse duration passes, and sets finished after a
 * short delay that depends on the grade. While playing, draw layers spark, flash and clash
 * animations for grades 4 to 6, and each stage starts once the previous one reaches a set frame.
 */
package app.battle.ui;

import app.asset.GameUtils;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class ItemRevealPanel extends Table {
    // Grade 4 - effect25 clash + effect212p spark + effect1b flash
    Animation<TextureRegion> weaponClashFrames;   // effect25
    Animation<TextureRegion> weaponSparkFrames;   // effect212p
    Animation<TextureRegion> weaponFlashFrames;   // effect1b

    // Grade 5 - effect25r clash + effect212r spark + effect1r flash
    Animation<TextureRegion> redClashFrames;      // effect25r
    Animation<TextureRegion> redSparkFrames;      // effect212r
    Animation<TextureRegion> redFlashFrames;      // effect1r

    // Grade 6 - effect25g clash + effect212 spark + effect1 flash
    Animation<TextureRegion> greenClashFrames;    // effect25g
    Animation<TextureRegion> greenSparkFrames;    // effect212
    Animation<TextureRegion> greenFlashFrames;    // effect1

    /**
     * Slot position given to the constructor; in act only even values play the reveal sound.
     */
    int index = 0;
    /**
     * setItemDetailed and setRewardItem compare the previous type and grade with the next item's
     * to skip reloading the background. In setItemDetailed the empty starting type never equals a
     * handled type, so the first such item always loads its background.
     */
    String itemType = "";
    public int grade = 0;
    /**
     * Only outside code sets this; act uses it to finish grades below 4 a short time after playing
     * starts.
     */
    public boolean ready = false;
    public boolean revealing = false;  // true while pulse timer is running
    public boolean finished = false;
    /**
     * True from the end of the glow pulse onward; draw renders the grade effects only while it is
     * set.
     */
    public boolean playing = false;
    boolean effectStarted = false;  // true once the glow pulse has been started
    /**
     * Chosen at random for each item; when false, draw mirrors the spark horizontally.
     */
    boolean flipped = false;
    /**
     * Makes the clash sound fire once per reveal; resetState clears it.
     */
    public boolean clashSoundPlayed = false;

    /**
     * Counts act's delta only after playing starts and decides when finished is set.
     */
    float stepTimer = 0f;
    /**
     * Accumulates Gdx.graphics.getDeltaTime() on every act call and is zeroed when the pulse
     * starts, so it measures time since the reveal began. It drives both the end of the pulse and
     * the glow fade.
     */
    float elapsed = 0f;
    /**
     * Separate clocks for the three effect stages. draw advances each one only while its stage is
     * active, so each animation starts at frame 0 when its stage begins.
     */
    float clashElapsed = 0f;
    float sparkElapsed = 0f;
    float flashElapsed = 0f;

    /**
     * Drawn above root because the constructor adds it after root.
     */
    Image glow;
    /**
     * Scales the glow from the 1.5 set in resetState back to 1. act also reads its duration as the
     * length of the reveal pulse.
     */
    ScaleToAction pulseTimer;

    Table root;
    Image icon;
    Label gradeLabel;
    Label countLabel;
    Label detailLabel;

    /**
     * Atlas that prepareEffects reads the indexed effect frames from.
     */
    TextureAtlas effectLoader;

    /**
     * Lays out every child at fixed coordinates inside a 100 by 100 box. The content stays visible
     * until a setter calls resetState.
     */
    public ItemRevealPanel(int index) {
        glow = null;
        pulseTimer = new ScaleToAction();
        setBounds(0, 0, 100, 100);
        this.index = index;
        root = new Table();
        root.setBounds(0, 0, 100, 100);
        icon = new Image();
        // Default icon size for weapons
        icon.setBounds(20, 20, 60, 60);
        icon.setName("");
        gradeLabel = new Label("", GameUtils.getSecondaryButtonStyle());
        // 100 - 22 places the 20-high label at y 78, which leaves 2 between it and the top edge.
        gradeLabel.setBounds(0, 100 - 22 - 0, 100, 20);
        gradeLabel.setFontScale(0.8f);
        gradeLabel.setColor(Color.WHITE);
        // Alignment 1 is the libGDX center flag, and every label here uses it.
        gradeLabel.setAlignment(1);
        detailLabel = new Label("", GameUtils.getPanelButtonStyle());
        detailLabel.setBounds(0, 10, 100, 20);
        detailLabel.setAlignment(1);
        detailLabel.setFontScale(0.95f);
        countLabel = new Label("", GameUtils.getSecondaryButtonStyle());
        // countLabel sits almost on top of detailLabel (y 8 against y 10), and each setter branch
        // fills at most one of the two.
        countLabel.setBounds(0, 8, 100, 20);
        countLabel.setFontScale(0.8f);
        countLabel.setAlignment(1);
        root.addActor(icon);
        root.addActor(gradeLabel);
        root.addActor(detailLabel);
        root.addActor(countLabel);
        addActor(root);
        // The glow comes from the gui atlas and covers the whole slot.
        glow = new Image(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_white"));
        glow.setBounds(0, 0, 100, 100);
        glow.setAlign(1);
        addActor(glow);
        effectLoader = GameUtils.getAtlas("effect");
    }

    /**
     * Returns the panel to its state before a reveal: flags and clocks are cleared, the glow is
     * hidden at scale 1.5 and full alpha, the content is hidden and the labels are emptied. Every
     * setter calls it first, so a panel can be reused for a new item. Effect frames, the flip
     * choice, the icon name and the stored type and grade are kept.
     */
    public void resetState() {
        this.revealing = false;
        this.ready = false;
        this.finished = false;
        this.playing = false;
        this.effectStarted = false;
        this.clashSoundPlayed = false;
        this.elapsed = 0.0f;
        this.clashElapsed = 0.0f;
        this.sparkElapsed = 0.0f;
        this.flashElapsed = 0.0f;
        this.stepTimer = 0.0f;
        // Starting scale for the pulse, which shrinks the glow to 1.
        this.glow.setScale(1.5f);
        this.glow.setVisible(false);
        this.glow.getColor().a = 1.0f;
        // Hiding root also hides the icon and all three labels until the pulse ends.
        this.root.setVisible(false);
        this.countLabel.setText("");
        this.countLabel.setFontScale(0.8f);
        this.gradeLabel.setText("");
        this.detailLabel.setText("");
    }

    /**
     * Same as setItemDetailed, but the amount is left out of the count label.
     */
    public void setItem(String type, int itemGrade, String iconName, int slotNum, int amount) {
        setItemDetailed(type, itemGrade, iconName, slotNum, amount, false);
    }

    /**
     * Fills the slot for a weapon, skill, pet, artifact, hero or altar and prepares the effect
     * frames for grades 4 to 6. finished is set at the end for every grade except 5 and 6. Those
     * two return early so that act finishes them after their effect; for example grade 5 calls
     * prepareEffects(2) and leaves finished false.
     */
    public void setItemDetailed(String type, int itemGrade, String iconName, int slotNum, int amount, boolean showAmount) {
        resetState();
        // This must be read before itemType and grade are overwritten. When both match the
        // previous item, the current background is kept.
        boolean sameTypeAndGrade = (itemType.equals(type)) && grade == itemGrade;
        itemType = type;

        // Set icon size based on type
        if (type.equals("weapon")) {
            icon.setBounds(20, 20, 60, 60);  // 60x60 for weapons
        } else if (itemType.equals("skill")) {
            icon.setBounds(5, 5, 90, 90);
        } else if (itemType.equals("pet")) {
            icon.setBounds(10, 10, 80, 80);
        } else if (itemType.equals("artifact")) {
            icon.setBounds(25, 25, 50, 50);
        } else if (itemType.equals("hero") || itemType.equals("altar")) {
            icon.setBounds(10, 10, 80, 80);
        }

        // Set background drawable
        if (type.equals("weapon") && !sameTypeAndGrade) {
            root.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + itemGrade)));
        } else if (itemType.equals("skill") && !sameTypeAndGrade) {
            root.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("skill" + itemGrade)));
        } else if (itemType.equals("pet") && !sameTypeAndGrade) {
            // Pet, artifact, hero and altar all use the weapon background for their grade; grade
            // 3, for example, loads region weapon3.
            root.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + itemGrade)));
        } else if (itemType.equals("artifact") && !sameTypeAndGrade) {
            root.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + itemGrade)));
        } else if (itemType.equals("hero") && !sameTypeAndGrade) {
            root.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + itemGrade)));
        } else if (itemType.equals("altar") && !sameTypeAndGrade) {
            root.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + itemGrade)));
        }
        // Stored only now, after sameTypeAndGrade has used the old value.
        grade = itemGrade;

        // Set icon drawable
        if (itemType.equals("weapon") && !icon.getName().equals(iconName)) {
            // The drawable is reloaded only when the icon key changed. setName afterwards
            // records the key for the next comparison.
            icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconName)));
        } else if (itemType.equals("skill") && !icon.getName().equals(iconName)) {
            icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconName)));
        } else if (itemType.equals("pet") && !icon.getName().equals(iconName)) {
            // A pet takes indexed region 1 of its icon key from the pet atlas.
            icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("pet").findRegion(iconName, 1)));
        } else if (itemType.equals("artifact") && !icon.getName().equals(iconName)) {
            icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("artifact").findRegion(iconName)));
        } else if (itemType.equals("hero") && !icon.getName().equals(iconName)) {
            // Hero icons are looked up with a hero_ prefix on the key.
            icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("hero_" + iconName)));
        } else if (itemType.equals("altar") && !icon.getName().equals(iconName)) {
            icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconName)));
        }
        icon.setName(iconName);

        // Set count label text based on type
        if (itemType.equals("weapon")) {
            // This local grade shadows the field only inside this block. It holds
            // GameUtils.getReverseSlot(slotNum), while the grade label below still reads the
            // field.
            int grade = GameUtils.getReverseSlot(slotNum);
            if (showAmount) {
                countLabel.setText(grade + GameUtils.localize("other.garde") + " X " + amount);
            } else {
                countLabel.setText(grade + GameUtils.localize("other.garde"));
            }
        } else if (itemType.equals("skill") || itemType.equals("pet")) {
            if (showAmount) {
                countLabel.setText("X " + amount);
                countLabel.setFontScale(1.0f);
            } else {
                countLabel.setText("");
            }
        } else if (itemType.equals("artifact") || itemType.equals("altar")) {
            countLabel.setText("");
        } else {
            countLabel.setText("");
        }
        // Artifact and altar keep the empty grade text left by resetState.
        if (!itemType.equals("artifact") && !itemType.equals("altar")) {
            gradeLabel.setText(GameUtils.localize("item.grade" + grade));
            gradeLabel.setColor(GameUtils.getColorByTier(grade));
        }
        detailLabel.setText("");

        // Pick random flip direction for reveal animation
        flipped = MathUtils.randomBoolean();

        // Grades 5 and 6 finish only after their effect has played
        if (grade == 4) {
            // Grade 4 builds its frames but still falls through to set finished, unlike grades 5
            // and 6.
            this.prepareEffects(1);
        } else if (grade == 5) {
            this.prepareEffects(2);
            return;
        } else if (grade == 6) {
            this.prepareEffects(3);
            return;
        }
        // Reached by grade 4 and by every grade outside 4 to 6.
        this.finished = true;
    }

    /**
     * Builds the three animations for one tier the first time that tier is requested and reuses
     * them afterwards. Tiers 1, 2 and 3 match grades 4, 5 and 6, and any other tier does nothing.
     * Each set has 14 clash, 10 spark and 30 flash frames.
     */
    public void prepareEffects(int tier) {
        int i;
        if (tier == 1) {
            // Grade 4 - effect25 clash, effect212p spark, effect1b flash
            if (this.weaponClashFrames == null) {
                TextureRegion[] clash = new TextureRegion[14];
                TextureRegion[] spark = new TextureRegion[10];
                TextureRegion[] flash = new TextureRegion[30];
                for (i = 0; i < 14; i++) {
                    // findRegion with an index picks the atlas region with that name and index.
                    // The frames are therefore numbered from 1, while the array starts at 0.
                    clash[i] = this.effectLoader.findRegion("effect25", i + 1);
                }
                for (i = 0; i < 10; i++) {
                    spark[i] = this.effectLoader.findRegion("effect212p", i + 1);
                }
                for (i = 0; i < 30; i++) {
                    flash[i] = this.effectLoader.findRegion("effect1b", i + 1);
                }
                // Time per frame: the grade 4 spark runs 10 × 0.035 = 0.35 s, its flash 30 × 0.028
                // = 0.84 s, and every clash 14 × 0.046 ≈ 0.64 s.
                this.weaponClashFrames = new Animation<>(0.046f, clash);
                this.weaponSparkFrames = new Animation<>(0.035f, spark);
                this.weaponFlashFrames = new Animation<>(0.028f, flash);
            }
        } else if (tier == 2) {
            // Grade 5 - effect25r clash, effect212r spark, effect1r flash
            if (this.redClashFrames == null) {
                TextureRegion[] clash = new TextureRegion[14];
                TextureRegion[] spark = new TextureRegion[10];
                TextureRegion[] flash = new TextureRegion[30];
                for (i = 0; i < 14; i++) {
                    clash[i] = this.effectLoader.findRegion("effect25r", i + 1);
                }
                for (i = 0; i < 10; i++) {
                    spark[i] = this.effectLoader.findRegion("effect212r", i + 1);
                }
                for (i = 0; i < 30; i++) {
                    flash[i] = this.effectLoader.findRegion("effect1r", i + 1);
                }
                this.redClashFrames = new Animation<>(0.046f, clash);
                // Grades 5 and 6 use slower sparks and flashes: 10 × 0.055 = 0.55 s and 30 × 0.03
                // = 0.9 s.
                this.redSparkFrames = new Animation<>(0.055f, spark);
                this.redFlashFrames = new Animation<>(0.03f, flash);
            }
        } else if (tier == 3) {
            // Grade 6 - effect25g clash, effect212 spark, effect1 flash
            if (this.greenClashFrames == null) {
                TextureRegion[] clash = new TextureRegion[14];
                TextureRegion[] spark = new TextureRegion[10];
                TextureRegion[] flash = new TextureRegion[30];
                for (i = 0; i < 14; i++) {
                    clash[i] = this.effectLoader.findRegion("effect25g", i + 1);
                }
                for (i = 0; i < 10; i++) {
                    spark[i] = this.effectLoader.findRegion("effect212", i + 1);
                }
                for (i = 0; i < 30; i++) {
                    flash[i] = this.effectLoader.findRegion("effect1", i + 1);
                }
                this.greenClashFrames = new Animation<>(0.046f, clash);
                this.greenSparkFrames = new Animation<>(0.055f, spark);
                this.greenFlashFrames = new Animation<>(0.03f, flash);
            }
        }
    }

    /**
     * Fills the slot for a reward without starting any effects. prepareEffects is never called, so
     * effects for grades 4 to 6 only draw if frames for that grade were built earlier on this
     * panel. finished is always set before returning. Besides the types setItemDetailed handles,
     * this also handles item and attrE, and it takes the text for the detail and grade labels
     * straight from the caller.
     */
    public void setRewardItem(String rewardType, int itemGrade, String iconKey, String detailValue, String gradeText) {
        resetState();
        // The skill background is always reloaded. Other backgrounds reload only when the grade
        // changes or the previous reward used a skill background. Both checks read itemType and
        // grade before they are updated below.
        if (rewardType.equals("skill")) {
            root.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("skill" + itemGrade)));
        } else if (grade != itemGrade || itemType.equals("skill")) {
            root.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + itemGrade)));
        }
        itemType = rewardType;
        grade = itemGrade;
        if (rewardType.equals("hero")) {
            if (!icon.getName().equals(iconKey)) {
                icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("hero_" + iconKey)));
            }
            icon.setBounds(10, 10, 80, 80);
            // An empty detail value leaves the label empty rather than showing a bare X.
            if (detailValue.length() <= 0) {
                detailLabel.setText("");
            } else {
                detailLabel.setText("X " + detailValue);
            }
        } else if (itemType.equals("pet")) {
            if (!icon.getName().equals(iconKey)) {
                icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("pet").findRegion(iconKey, 1)));
            }
            icon.setBounds(10, 10, 80, 80);
            // With no detail value the label keeps the empty text from resetState.
            if (detailValue.length() > 0) {
                detailLabel.setText("X " + detailValue);
            }
            gradeLabel.setText(GameUtils.localize("item.grade" + grade));
            gradeLabel.setColor(GameUtils.getColorByTier(grade));
        } else if (itemType.equals("weapon")) {
            if (!icon.getName().equals(iconKey)) {
                icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconKey)));
            }
            icon.setBounds(20, 20, 60, 60);  // 60x60 for weapons
            detailLabel.setText("");
            gradeLabel.setText(GameUtils.localize("item.grade" + grade));
            gradeLabel.setColor(GameUtils.getColorByTier(grade));
            // Keys starting with j or h show the detail value as a bare count. Any other key must
            // be one character followed by digits: a key such as a12 gives 12, which
            // GameUtils.getReverseSlot turns into the number shown before the grade text. A
            // remainder that is not a number makes Integer.parseInt throw NumberFormatException.
            if (!iconKey.startsWith("j") && !iconKey.startsWith("h")) {
                int weaponLevel = Integer.parseInt(iconKey.substring(1, iconKey.length()));
                int weaponStars = GameUtils.getReverseSlot(weaponLevel);
                if (detailValue.length() > 0) {
                    countLabel.setText(weaponStars + GameUtils.localize("other.garde") + " X " + detailValue);
                } else {
                    countLabel.setText(weaponStars + GameUtils.localize("other.garde"));
                }
            } else {
                // Shows X followed by the detail value, even when that value is empty.
                countLabel.setText("X " + detailValue);
            }
        } else if (itemType.equals("skill")) {
            if (!icon.getName().equals(iconKey)) {
                icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconKey)));
            }
            icon.setBounds(5, 5, 90, 90);
            detailLabel.setText("");
            gradeLabel.setText(GameUtils.localize("item.grade" + grade));
            gradeLabel.setColor(GameUtils.getColorByTier(grade));
            // Without grade text the count label stays empty.
            if (gradeText.length() > 0) {
                countLabel.setText(gradeText);
            }
        } else if (itemType.equals("artifact")) {
            if (!icon.getName().equals(iconKey)) {
                icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("artifact").findRegion(iconKey)));
            }
            icon.setBounds(25, 25, 50, 50);
            detailLabel.setText(detailValue);
            gradeLabel.setText(gradeText);
            gradeLabel.setColor(Color.WHITE);
        } else if (itemType.equals("item")) {
            if (!icon.getName().equals(iconKey)) {
                icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconKey)));
            }
            // Generic items get the smallest icon: 30 by 30, with 35 on each side, so it is
            // centred in the slot.
            icon.setBounds(35, 35, 30, 30);
            detailLabel.setText(detailValue);
            gradeLabel.setText(gradeText);
            gradeLabel.setColor(Color.WHITE);
        } else if (itemType.equals("attrE")) {
            if (!icon.getName().equals(iconKey)) {
                icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconKey)));
            }
            icon.setBounds(20, 20, 60, 60);
            detailLabel.setText(detailValue);
            gradeLabel.setText(gradeText);
            gradeLabel.setColor(Color.WHITE);
        } else if (itemType.equals("altar")) {
            if (!icon.getName().equals(iconKey)) {
                icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconKey)));
            }
            icon.setBounds(10, 10, 80, 80);
            detailLabel.setText(detailValue);
            gradeLabel.setText(gradeText);
            gradeLabel.setColor(Color.WHITE);
        } else {
            // Unknown types only record the key and finish. The previous reward's icon drawable
            // and bounds remain, though the background check above still applies.
            icon.setName(iconKey);
            finished = true;
            return;
        }
        icon.setName(iconKey);
        finished = true;
    }

    /**
     * detailLabel is not toggled here, but it is a child of root, so it shows and hides with root.
     */
    public void setIconsVisible(boolean visible) {
        this.icon.setVisible(visible);
        this.countLabel.setVisible(visible);
        this.gradeLabel.setVisible(visible);
        this.root.setVisible(visible);
    }

    /**
     * Drives the reveal as a small state machine: revealing (pulse running) becomes playing once
     * elapsed reaches the pulse duration, and playing ends when finished is set. super.act runs
     * first, so the pulse action on the glow advances before the flags are checked.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        // Uses the global frame time instead of delta, so it keeps counting even while revealing
        // is false.
        elapsed += Gdx.graphics.getDeltaTime();

        // When reveal is started, initialize glow effect
        if (revealing && !effectStarted) {
            // Runs once per reveal, because effectStarted blocks it until resetState clears it.
            effectStarted = true;
            elapsed = 0.0f;
            this.glow.setVisible(true);
            // reset makes the reused action start from the beginning. The pulse lasts 0.4 s for
            // grade 5 and above and 0.15 s otherwise.
            this.pulseTimer.reset();
            this.pulseTimer.setScale(1.0f);
            if (this.grade >= 5) {
                this.pulseTimer.setDuration(0.4f);
            } else {
                this.pulseTimer.setDuration(0.15f);
            }
            // Only even indices play the sound, so when panels 0 to 5 reveal together, three of
            // them play it.
            if (this.index == 0 || this.index % 2 == 0) {
                SoundManager.getInstance().playClipVolume("boxCall", 0.5f);
            }
            this.glow.addAction(this.pulseTimer);
        }
        // The fade waits until the pulse action has been removed. Below grade 5, alpha is 1.15
        // minus elapsed, so after the 0.15 s pulse it starts at 1.0 and reaches 0 at 1.15 s. Grade
        // 5 and above fade only while playing, from 1.4 - 0.4 = 1.0 down to 0 at 1.4 s.
        if (!this.glow.hasActions()) {
            if (this.grade >= 5) {
                if (this.playing) {
                    this.glow.getColor().a = 1.4f - this.elapsed;
                }
            } else {
                this.glow.getColor().a = 1.15f - this.elapsed;
            }
        }
        // Ends the pulse. elapsed was zeroed when the pulse started, so this fires after the pulse
        // duration. The content becomes visible here; for grade 4 and above the glow stays on
        // until draw hides it after the spark.
        if (this.revealing && this.elapsed >= this.pulseTimer.getDuration()) {
            this.revealing = false;
            this.playing = true;
            int itemGrade = this.grade;
            this.setIconsVisible(true);
            if (itemGrade < 4) {
                this.glow.setVisible(false);
            }
        }
        // Grades 4 and up finish after 0.1 s of play for grade 4 and 0.6 s for higher grades,
        // counted with act's delta. A grade 5 reveal, with its 0.4 s pulse, therefore finishes
        // about 1.0 s after it began. Returning here leaves the ready check below to grades under
        // 4.
        if (this.playing && this.grade >= 4) {
            if (this.finished) {
                return;
            }
            this.stepTimer += delta;
            if (this.grade == 4) {
                if (!(this.stepTimer >= 0.1f)) return;
            } else {
                if (!(this.stepTimer >= 0.6f)) return;
            }
            this.finished = true;
            return;
        }
        // Grades below 4 finish 0.08 s after playing starts, but only once outside code has set
        // ready.
        if (this.playing && this.ready && !this.finished) {
            this.stepTimer += delta;
            if (this.stepTimer >= 0.08f) {
                this.finished = true;
            }
        }
    }

    /**
     * Draws the children first. Then, while playing, it chains three effects for the current
     * grade: a spark over an enlarged box, a flash once the spark reaches a set frame, and a clash
     * on the panel's own box once the flash reaches frame 20. Later stages keep running after an
     * earlier one ends, because getKeyFrameIndex keeps returning the last index.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        Animation<TextureRegion> activeClash;
        super.draw(batch, parentAlpha);
        if (!this.playing) {
            return;
        }
        // Advanced here rather than in act, so effect timing follows the draw calls.
        clashElapsed += Gdx.graphics.getDeltaTime();
        if (grade == 4) {
            // Grade 4 - effect212p spark, then effect1b flash, then effect25 clash
            if (weaponSparkFrames == null) return;
            // If the spark frames were never built, the whole chain is skipped; the flash and
            // clash frames are built together with them.
            int sparkFrame = weaponSparkFrames.getKeyFrameIndex(clashElapsed);
            if (!weaponSparkFrames.isAnimationFinished(clashElapsed)) {
                // The spark box is 240 wider and taller than the panel and offset by 120, so it
                // stays centred: a 100-wide panel gets a 340 box starting at x - 120.
                float size = getWidth() + 240.0f;
                float x = getX() - 120.0f;
                // When not flipped, a negative width mirrors the frame, and starting at x + size
                // keeps the mirrored image inside the same box.
                float drawX = !flipped ? x + size : x;
                float drawW = !flipped ? -size : size;
                batch.draw(weaponSparkFrames.getKeyFrame(clashElapsed), drawX, getY() - 120.0f, drawW, getHeight() + 240.0f);
            } else {
                // Once the spark ends, the glow is hidden with its alpha restored and the content
                // is shown. This repeats on every later frame.
                glow.setVisible(false);
                glow.getColor().a = 1.0f;
                setIconsVisible(true);
            }
            // The flash and the clash sound wait for spark frame 1, which is 0.035 s into the
            // spark.
            if (sparkFrame < 1) return;
            if (!clashSoundPlayed) {
                clashSoundPlayed = true;
                SoundManager.getInstance().playClipVolume("clash2", 1.0f);
            }
            sparkElapsed += Gdx.graphics.getDeltaTime();
            int flashFrame = weaponFlashFrames.getKeyFrameIndex(sparkElapsed);
            if (!weaponFlashFrames.isAnimationFinished(sparkElapsed)) {
                // The flash box is 140 larger than the panel and offset 70 left and 80 down, so it
                // sits 10 lower than centred.
                batch.draw(weaponFlashFrames.getKeyFrame(sparkElapsed), getX() - 70.0f, getY() - 80.0f, getWidth() + 140.0f, getHeight() + 140.0f);
            }
            // The clash starts at flash frame 20, which is 20 × 0.028 = 0.56 s into the flash.
            if (flashFrame < 20) return;
            flashElapsed += Gdx.graphics.getDeltaTime();
            activeClash = weaponClashFrames;
            if (activeClash == null) return;
            // Under the default non-looping play mode, the clash holds its last frame after its
            // 0.64 s.
            batch.draw(activeClash.getKeyFrame(flashElapsed), getX(), getY(), getWidth(), getHeight());
        } else if (grade == 5) {
            // Grade 5 - effect212r spark, then effect1r flash, then effect25r clash
            if (redSparkFrames == null) return;
            int sparkFrame = redSparkFrames.getKeyFrameIndex(clashElapsed);
            if (!redSparkFrames.isAnimationFinished(clashElapsed)) {
                // Grades 5 and 6 use a spark box 400 larger than the panel, offset by 200.
                float size = getWidth() + 400.0f;
                float x = getX() - 200.0f;
                float drawX = !flipped ? x + size : x;
                float drawW = !flipped ? -size : size;
                batch.draw(redSparkFrames.getKeyFrame(clashElapsed), drawX, getY() - 200.0f, drawW, getHeight() + 400.0f);
            } else {
                glow.setVisible(false);
                glow.getColor().a = 1.0f;
                setIconsVisible(true);
            }
            // Unlike grade 4, the clash3 sound plays on the first frame drawn, before the flash is
            // allowed to start.
            if (!clashSoundPlayed) {
                clashSoundPlayed = true;
                SoundManager.getInstance().playClipVolume("clash3", 1.0f);
            }
            // The flash waits for spark frame 2 (2 × 0.055 = 0.11 s), and the clash for flash
            // frame 20, 20 × 0.03 = 0.6 s after that.
            if (sparkFrame < 2) return;
            sparkElapsed += Gdx.graphics.getDeltaTime();
            int flashFrame = redFlashFrames.getKeyFrameIndex(sparkElapsed);
            if (!redFlashFrames.isAnimationFinished(sparkElapsed)) {
                batch.draw(redFlashFrames.getKeyFrame(sparkElapsed), getX() - 70.0f, getY() - 80.0f, getWidth() + 140.0f, getHeight() + 140.0f);
            }
            if (flashFrame < 20) return;
            flashElapsed += Gdx.graphics.getDeltaTime();
            activeClash = redClashFrames;
            if (activeClash == null) return;
            batch.draw(activeClash.getKeyFrame(flashElapsed), getX(), getY(), getWidth(), getHeight());
        } else if (grade == 6) {
            // Grade 6 - effect212 spark, then effect1 flash, then effect25g clash
            if (greenSparkFrames == null) return;
            // Same timing and sizes as grade 5, with the green frame set.
            int sparkFrame = greenSparkFrames.getKeyFrameIndex(clashElapsed);
            if (!greenSparkFrames.isAnimationFinished(clashElapsed)) {
                float size = getWidth() + 400.0f;
                float x = getX() - 200.0f;
                float drawX = !flipped ? x + size : x;
                float drawW = !flipped ? -size : size;
                batch.draw(greenSparkFrames.getKeyFrame(clashElapsed), drawX, getY() - 200.0f, drawW, getHeight() + 400.0f);
            } else {
                glow.setVisible(false);
                glow.getColor().a = 1.0f;
                setIconsVisible(true);
            }
            if (!clashSoundPlayed) {
                clashSoundPlayed = true;
                SoundManager.getInstance().playClipVolume("clash3", 1.0f);
            }
            if (sparkFrame < 2) return;
            sparkElapsed += Gdx.graphics.getDeltaTime();
            int flashFrame = greenFlashFrames.getKeyFrameIndex(sparkElapsed);
            if (!greenFlashFrames.isAnimationFinished(sparkElapsed)) {
                batch.draw(greenFlashFrames.getKeyFrame(sparkElapsed), getX() - 70.0f, getY() - 80.0f, getWidth() + 140.0f, getHeight() + 140.0f);
            }
            if (flashFrame < 20) return;
            flashElapsed += Gdx.graphics.getDeltaTime();
            activeClash = greenClashFrames;
            if (activeClash == null) return;
            batch.draw(activeClash.getKeyFrame(flashElapsed), getX(), getY(), getWidth(), getHeight());
        }
    }
}
