/*
 * Runs one enemy on the battle stage as a libGDX actor whose per-frame behaviour is a state
 * machine keyed by the inherited rank char. A caller sets identity with setUnitType, then spawnAt
 * runs initialize, setStats and initHealthBar and places the actor. After that, act moves it with
 * the stage's scrolling and advances stateTime, while draw renders the frame for the current rank
 * and drives the idle, attack, hit and charge timers. takeDamage is the inbound path: it records
 * totals in GameData, lowers the encoded hpText, updates the health bar or boss gauge, and moves
 * the unit to 'H' or 'D'. In 'D', updateAnimation grants the kill rewards once through applyReward
 * and removes the actor once stateTime reaches attackTime.
 */
package app.battle;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.Gdx;

import app.sound.BattleStage;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.GrowthTables;
import app.sound.RewardTable;
import app.sound.Updatable;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;

import com.badlogic.gdx.graphics.Color;

import app.battle.ui.BattleSettings;
import app.battle.ui.GageBar;
import app.battle.ui.SegmentedBar;

import game.enemy.Hero;
import game.enemy.Hero2;

import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;

import app.pet.BasePopup;

import app.ui.AnimatedCombatActor;
import app.ui.DamageTextPool;
import app.ui.IconPopup;

import app.asset.Assets;
import app.asset.GameUtils;

import java.util.HashMap;

/**
 * An enemy unit driven by the char in rank: 'I' idle, 'W' steerAround, 'R' walk, 'T' blink, 'A'
 * attack, 'H' hit, 'D' dying. unitKind selects rewards, sizing and damage rules, and a unitType of
 * 'B' marks bosses. GameUtils.paused stops the timers, and GameUtils.idleScreenShown stops
 * drawing and popups.
 */
public class BattleUnit extends BattleSettings implements Updatable {

    /**
     * Set by updateAnimation just before remove(), reported by isFinished, and cleared again by
     * clearFinished and initialize.
     */
    public boolean finished;



    /**
     * Stage reference stored by initialize; act, draw, applyReward and takeDamage reach hero,
     * scene, bossGauge, dragon and computeStats through it without a null check, so it must be set
     * before the unit acts or draws.
     */
    protected BattleStage battle;

    /**
     * Looped frame for idle, walk, blink and the plain hit pose, and the fallback when moveAnim or
     * deathAnim is missing.
     */
    public Animation<TextureRegion> mainAnim;
    /**
     * Drawn looped by drawAttackFrame during rank 'W'; mainAnim is used when this is null.
     */
    public Animation<TextureRegion> moveAnim;
    /**
     * Strip for the first attack (displayName ""); its key frame index decides when damage lands.
     */
    public Animation<TextureRegion> attackAnim;
    /**
     * Strip for the second attack (displayName "B"), reached only when spawnCount > 0.
     */
    public Animation<TextureRegion> attack2Anim;
    /**
     * Drawn by drawDying during rank 'D' when skillCount > 0; its presence also selects the branch
     * in updateAnimation.
     */
    public Animation<TextureRegion> hitAnim;
    /**
     * Drawn by drawHitState during rank 'H' when specialCount > 0; reaching its end returns the
     * unit to lastState.
     */
    public Animation<TextureRegion> deathAnim;

    Array<Hero> spawnListener;

    /**
     * Health bar with range 0..100; takeDamage feeds it the percentage of maxHp that remains.
     */
    public SegmentedBar healthBar;
    public TextureRegion titleIcon;

    /**
     * Created only for boss kinds W, X, P, T and B; its range is 0..1.5 and its value is
     * chargeTime in seconds, so a full charge takes 1.5 unpaused seconds.
     */
    public ProgressBar chargeBar;

    /**
     * Entry from GameData.monsterData for the id passed to setUnitType; initialize copies its
     * "attackType" char into grade.
     */
    JsonValue attackInfo;
    /**
     * True after setUnitType receives an id that differs from the stored one, including the first
     * id on an empty unitId.
     */
    boolean determined = false;

    String idleName = "idle";
    String walkName = "walk";
    String attackName = "attack";
    String attack2Name = "attack2";
    String hitName = "hit";
    String dieName = "die";

    public Polygon hitBox = null;
    /**
     * setUnitType resets all of these counters to 0. rangeCount > 0 lets the unit start attacks,
     * spawnCount > 0 enables the second attack, specialCount > 0 enables deathAnim while hit,
     * skillCount > 0 enables hitAnim while dying, and levelCount is compared with the reward tier
     * on 'D' kinds.
     */
    int comboCount = 0;
    int chainCount = 0;
    int rangeCount = 0;
    int spawnCount = 0;
    int specialCount = 0;
    int skillCount = 0;
    int levelCount = 0;

    /**
     * Reach rectangle placed by updateBarPosition; its overlap with the hero's hit box decides
     * when chasing stops and when an attack may start.
     */
    public Rectangle labelBounds = new Rectangle();
    /**
     * Scratch vectors for steerAround: current position, unit direction to goal, the step for this
     * frame, and the target point.
     */
    public Vector2 targetPoint = new Vector2();
    public Vector2 velocity = new Vector2();
    public Vector2 steering = new Vector2();
    public Vector2 desired = new Vector2();
    public Vector2 goal = new Vector2();
    public boolean showTitle = false;
    /**
     * Reset to 0 by each non-lethal hit on a non-boss and counted up in drawHealthBar; the bar
     * hides once it passes hurtDuration.
     */
    private float hurtTimer = 0;      // hit dwell time
    public float hurtDuration = 3f;         // Hit dwell seconds (adjustable)
    /**
     * Set by initialize for the boss kinds that get a chargeBar; updateCharge does nothing while
     * this is false.
     */
    public boolean chargeActive = false;
    /**
     * Marks the attack started by a full charge; triggerAttack multiplies power for it and
     * resetAttack clears it.
     */
    public boolean bossEnraged = false;
    /**
     * Seconds the visible charge bar has been filling; tickFrame zeroes it each time the bar is
     * shown again.
     */
    public float chargeTime = 0;
    /**
     * Gap below bounds.y at which the charge bar is placed.
     */
    public float chargeOffset = 15f;
    /**
     * Incremented by resetAttack after every finished attack. When it reaches frameLimit,
     * tickFrame shows the charge bar again; with frameLimit 5, the bar returns after five
     * completed attacks.
     */
    public int frameIndex = 0;
    public int frameLimit = 0;
    /**
     * Empty until setUnitType; compared with "mimic", "runeBoss1", "boss" prefixes and
     * "abominationBoss" to pick rewards, sizing and the health bar.
     */
    String unitId = "";
    /**
     * First char of the kind string given to setUnitType; 'B' selects boss sizing, the charge bar,
     * the boss health bar and the fixed attack interval.
     */
    public char unitType = 'G';
    public char bonusKind = '0';
    /**
     * Set by initialize from spawnAt's char argument; selects the reward path, damage rules and
     * movement.
     */
    public char unitKind = 'W';
    /**
     * Rank that the hit state returns to when it ends; set to the current rank when a hit begins.
     */
    public char lastState = 'I';
    /**
     * When true, chaseTarget keeps moving the unit even while isActive() is false.
     */
    public boolean hidden = false;
    /**
     * Half the health bar width, subtracted from the horizontal centre so the bar is centred over
     * bounds.
     */
    float barOffsetY = 0;
    /**
     * Height above bounds.y at which the health bar is drawn; initialize resets it to 100 and a
     * framed boss bar adds 10.
     */
    float barHeight = 100;
    /**
     * Offsets subtracted from the horizontal centre in getSettings, facingOffset when facing right
     * and flippedOffset when facing left.
     */
    float facingOffset = 0;
    float flippedOffset = 0;
    /**
     * Added to getY() for the y of bounds in getSettings.
     */
    public float attackRange = 20f;
    /**
     * Offsets added to the spawn point in spawnAt; for 'Z' spawns they are multiplied by scale
     * first.
     */
    public float spawnX = 0;
    public float spawnY = 0;
    /**
     * Shifts the attack strips: anchorX moves them left, anchorY moves them up.
     */
    public float anchorX = 0;
    public float anchorY = 0;
    /**
     * Percent growth applied to boss sprite sizes in initialize. setUnitType resets it to 70, so a
     * 100 px sprite becomes 170 px; the 'B' kind sets it to 140, giving 240 px.
     */
    public float powerScale = 70;
    // Animation clock of the current rank.
    public float stateTime = 0;
    public boolean facingLeft = false;
    public boolean dead = false, chasing = false, released = false;
    // Boss attack cycle ("A", "B", ...).
    public String phase = "A";
    // Sprite size before scaling, frame size the subclasses draw at, and the attack draw size.
    public float spriteWidth = 0, spriteHeight = 0;
    public float frameWidth = 0, frameHeight = 0;
    public float drawWidth = 0, drawHeight = 0;
    // Draw size of the dying strip for the 'B' kind.
    public float hitRangeX = 0, hitRangeY = 0;
    /**
     * attackTimer counts up while idle or hit and is compared with attackInterval in
     * checkAttackTrigger.
     */
    public float attackTimer = 0, attackInterval = 0, moveTimer = 0;
    /**
     * moveSpeed is the chase and steering speed, multiplied by the frame delta; initialize sets it
     * to 170.
     */
    public float moveSpeed = 0, moveRange = 0;
    public float stepHeight = 0;
    // One hit per swing (attackFired) and per second hit (hitStarted); resetAttack clears both.
    boolean attackFired = false, hitStarted = false, attacking = false, stopped = false, pending = false;
    // Frame at which the attack and the second attack land; 0 uses the middle frame.
    int attackStopFrame = 0, attack2StopFrame = 0;
    // Health is kept encoded, as GameUtils.encodeDouble writes it.
    public String hpText = "0";
    /**
     * maxHp is the denominator for the health percentage; power is the damage of one normal hit on
     * the hero.
     */
    public double maxHp = 0, power = 0;
    public float dodge = 0, extra = 0;

    /**
     * Set to 0.55 by initialize; updateAnimation removes the unit once stateTime in the dying rank
     * reaches this value.
     */
    public float attackTime = 0f;
    /**
     * Makes sure applyReward runs at most once between initialize calls, even though
     * updateAnimation is called every dying frame.
     */
    private boolean bonusRewarded = false;
    /**
     * Moves the shared bounds so that its x is the actor's horizontal centre less the facing
     * offset, and its y is raised by attackRange; bounds' size is not changed here. For example,
     * getX() 100, width 80 and facingOffset 10 give bounds.x 130.
     */
    @Override
    public Rectangle getSettings() {

        if (facingLeft) {
            bounds.setPosition(getX() + getWidth() / 2f - flippedOffset, getY() + attackRange);
        } else {
            bounds.setPosition(getX() + getWidth() / 2f - facingOffset, getY() + attackRange);
        }

        return bounds;

    }

    /**
     * Decimal string holding the base gold of a kill, read with parseDoubleSafe on the 'W' and 'M'
     * reward paths.
     */
    private String rewardKey = "0";

    /**
     * Level used for calcItemPrice on the 'R', 'C' and 'B' reward paths; spawnAt parses it from
     * unitIndex and uses 0 when that string is empty.
     */
    private int rewardLevel = 0;

    /**
     * Gives the kill rewards for the unit's kind. 'A', 'D' and 'S' get none, and every other kind
     * also charges the transform gauges and quest progress. The body runs inside one try, so an
     * exception partway through leaves the earlier rewards applied and skips everything after it,
     * only printing the stack trace.
     */
    public void applyReward(){

        if(unitKind=='A'){
            return ;
        }else if(unitKind=='D'){
            return ;
        }else if(unitKind=='S'){
            return ;
        }
        try {
            // pageSize is the kill count that the 'M' path compares with the stored "battleMBest"
            // score.
            GameUtils.pageSize++;
            GameUtils.pageIndex++;
            if(unitKind=='W') {
                // adjust becomes 1.5 when the "adsItem" timer's second value is positive, and it
                // scales every drop chance below.
                float adjust = 1.0f;

                if(GameData.getInstance().buffActive){
                    double[] adsValue = GameData.getInstance().getActiveTime("adsItem");
                    if(adsValue!=null){
                        if(adsValue[1]>0) adjust = 1.5f;
                    }
                }

                // Row of GrowthTables.rateTable chosen by the level: column 0 is the weapon index,
                // 1 the weapon chance, 2 the rare weapon index, 3 the rare chance and 4 the hammer
                // chance. Chances are divided by 10 and multiplied by adjust, so a stored 5
                // becomes 0.5, or 0.75 with the ads bonus.
                float[] template = GrowthTables.rateTable[GameUtils.getMaxIndex(level)];
                final int idxWeapon = (int) template[0];
                final float perWeapon = template[1]/10.0f*adjust;
                final int idxWeaponRare = (int) template[2];
                final float perWeaponRare = template[3]/10.0f*adjust;


                // GameData percentages get the same divide-by-10 and adjust scaling as the table
                // chances.
                final float perRune = (float) (GameData.getInstance().getDouble("enhanceStonePer")/10.0)*adjust;
                final float perExp = (float) (GameData.getInstance().getDouble("magicStonePer")/10.0)*adjust;
                final float perGold = (float) (GameData.getInstance().getDouble("crystalPer")/10.0)*adjust;
                final float perDiamond = (float) (GameData.getInstance().getDouble("itemShopStonePer")/10.0)*adjust;
                final float perItem = (float) (GameData.getInstance().getDouble("monsterFoodPer")/10.0)*adjust;
                final float perExpItem = (float) (GameData.getInstance().getDouble("altarStonePer")/10.0)*adjust;
                final float perEquipItem = template[4]/10.0f*adjust;


                // Each drop below is gated by its own GameUtils.rollChance call, so one kill can
                // award several drops. Every drop awarded also adds its amount to an "item_" total
                // in GameData.
                String type="";
                if(GameUtils.rollChance(perRune)){
                    type="enhanceStone";
                    // Bonus percentages are applied with integer arithmetic: a rate of 200 with a
                    // 15% bonus becomes 230, and hot time adds half again, giving 345.
                    int rate = GameUtils.calcDefenseCurve(level);
                    if(GameData.getInstance().getEnhanceBonus()>0) {
                        rate += (rate * GameData.getInstance().getEnhanceBonus()) / 100;
                    }
                    if(GameData.getInstance().hotTimeActive){
                        rate = (int)(rate+(rate*50/100));
                    }
                    GameUtils.addReward("enhanceStone",rate);
                    if(!GameUtils.idleScreenShown) {
                        GameData.getInstance().battle.background.pushTask(type, GameUtils.formatLargeNumber(rate, 6));
                    }
                    emitRewardEvent(type);
                    GameData.getInstance().setDouble("item_enhanceStone",GameData.getInstance().getDouble("item_enhanceStone")+rate);
                }

                // perWeapon is rolled twice on its own, once for the "s" code and once for the "c"
                // code, so a kill can give both.
                if(GameUtils.rollChance(perWeapon)){
                    String itemCode = "s" + idxWeapon;
                    GameData.getInstance().setDouble("item_weaponRs",GameData.getInstance().getDouble("item_weaponRs")+1);
                    GameUtils.addWeaponExp(itemCode, 1);

                    if(!GameUtils.idleScreenShown) {
                        GameData.getInstance().battle.background.pushCompact(itemCode, Integer.toString(1));
                    }
                    emitRewardEvent(itemCode);
                }

                if(GameUtils.rollChance(perWeapon)){ // Random weapon drops
                    String itemCode = "c" + idxWeapon;

                    GameData.getInstance().setDouble("item_weaponRc",GameData.getInstance().getDouble("item_weaponRc")+1);
                    GameUtils.addWeaponExp(itemCode, 1);

                    if(!GameUtils.idleScreenShown) {
                        GameData.getInstance().battle.background.pushCompact(itemCode, Integer.toString(1));
                    }
                    emitRewardEvent(itemCode);
                }

                // The rare roll only happens when the table row names a rare index above 0.
                if(idxWeaponRare > 0 && GameUtils.rollChance(perWeaponRare)){ // Rare weapon drops
                    String itemCode = "r" + idxWeaponRare;
                    GameUtils.addWeaponExp(itemCode, 1);
                    if(!GameUtils.idleScreenShown) {
                        GameData.getInstance().battle.background.pushCompact(itemCode, Integer.toString(1));
                    }
                    GameData.getInstance().setDouble("item_weaponRr",GameData.getInstance().getDouble("item_weaponRr")+1);
                    emitRewardEvent(itemCode);
                }

                if(GameUtils.rollChance(perExp)){
                    type="magicStone";
                    int rate = (int)GameUtils.calcDropRate(type,level);

                    if(GameData.getInstance().getMagicBonus()>0) {
                        rate += (rate * GameData.getInstance().getMagicBonus()) / 100;
                    }

                    GameUtils.addReward(type,rate);
                    if(!GameUtils.idleScreenShown) {
                        GameData.getInstance().battle.background.pushTask(type, GameUtils.formatLargeNumber(rate, 6));
                    }
                    emitRewardEvent(type);
                    GameData.getInstance().setDouble("item_magicStone",GameData.getInstance().getDouble("item_magicStone")+rate);
                }

                if(GameUtils.rollChance(perGold)){
                    type="crystal";
                    int rate = (int)GameUtils.calcDropRate(type,level);

                    if(GameData.getInstance().getCrystalBonus()>0) {
                        rate += (rate * GameData.getInstance().getCrystalBonus()) / 100;
                    }

                    GameUtils.addReward(type,rate);
                    if(!GameUtils.idleScreenShown) {
                        GameData.getInstance().battle.background.pushTask(type, GameUtils.formatLargeNumber(rate, 6));
                    }
                    emitRewardEvent(type);
                    GameData.getInstance().setDouble("item_crystal",GameData.getInstance().getDouble("item_crystal")+rate);
                }

                // One stone is given only while the stored limit is below getItemShopStoneMax; the
                // limit counter is raised alongside the stone.
                if(GameUtils.rollChance(perDiamond)){
                    type="itemShopStone";
                    // A stored limit that is not an integer makes parseInt throw, and the outer
                    // catch then skips every reward below this point.
                    int limit = Integer.parseInt(GameSave.getInstance().getItemShopStoneLimit());
                    if(limit<GameData.getInstance().getItemShopStoneMax()) {
                        int rate = 1;
                        GameUtils.addReward(type, rate);
                        GameUtils.addReward(type + "Limit", rate);
                        if (!GameUtils.idleScreenShown) {
                            GameData.getInstance().battle.background.pushTask(type, Integer.toString(rate));
                        }
                        emitRewardEvent(type);
                        // When the item shop dialog exists and has content, onEnd is called on it
                        // after the stone is added.
                        BasePopup popup = GameUtils.dialogs.get("itemShopDialog");
                        if (popup != null) {
                            if (popup.getContentTable() != null) {
                                popup.onEnd();
                            }
                        }
                        GameData.getInstance().setDouble("item_itemShopStone", GameData.getInstance().getDouble("item_itemShopStone") + rate);
                    }
                }
                if(GameUtils.rollChance(perItem)){ // Monster items
                    type="monsterFood";
                    int rate = (int)GameUtils.calcDropRate(type,level);

                    GameUtils.addReward(type,rate);
                    if(!GameUtils.idleScreenShown) {
                        GameData.getInstance().battle.background.pushTask(type, GameUtils.formatLargeNumber(rate, 6));
                    }
                    emitRewardEvent(type);
                    GameData.getInstance().setDouble("item_monsterFood",GameData.getInstance().getDouble("item_monsterFood")+rate);
                }

                if(GameUtils.rollChance(perExpItem)){
                    type="altarStone";
                    int rate = (int)GameUtils.calcDropRate(type,level);

                    if(GameData.getInstance().getAltarBonus()>0) {
                        rate += (rate * GameData.getInstance().getAltarBonus()) / 100;
                    }

                    GameUtils.addReward(type,rate);
                    if(!GameUtils.idleScreenShown) {
                        GameData.getInstance().battle.background.pushTask(type, GameUtils.formatLargeNumber(rate, 6));
                    }
                    emitRewardEvent(type);
                    GameData.getInstance().setDouble("item_altarStone",GameData.getInstance().getDouble("item_altarStone")+rate);
                }

                if(GameUtils.rollChance(perEquipItem)){ // Hammer
                    type="keyM";
                    GameUtils.addReward(type,1);
                    if(!GameUtils.idleScreenShown) {
                        GameData.getInstance().battle.background.pushTask(type, Integer.toString(1));
                    }
                    emitRewardEvent(type);
                    GameData.getInstance().setDouble("item_keyM",GameData.getInstance().getDouble("item_keyM")+1);
                }


                // Base gold plus the gold bonus percent; 100 gold with a 20% bonus gives 120.
                type="gold";
                double gold = GameUtils.parseDoubleSafe(rewardKey);
                gold = gold + ((GameData.getInstance().getGoldBonus() * gold) / 100);


                // multi is 2 with the "adsCoin" bonus, and hotTimeActive adds 1, so it ends at 1, 2
                // or 3. With both active, 120 gold becomes 360.
                int multi=1;
                if(GameData.getInstance().buffActive){
                    double[] adsAdsCoin = GameData.getInstance().getActiveTime("adsCoin");
                    if(adsAdsCoin!=null){
                        if(adsAdsCoin[1]>0) multi=2;
                    }
                }
                if(GameData.getInstance().hotTimeActive){
                    multi+=1;
                }

                // Only multipliers of 2 or 3 change the gold; 1 leaves it as it is.
                if(multi>1 && multi <=3){
                    gold = gold * multi;
                }
                // A "mimic" kill pays five times the gold in one changeGold call and shows five
                // gold tasks and icons, while item_gold below adds the single-drop amount.
                if(unitId.equals("mimic")){
                    int count=5;
                    GameSave.getInstance().changeGold(true, gold*count);
                    if(!GameUtils.idleScreenShown) {
                        for (int i = 0; i < count; i++) {

                                if(!GameUtils.idleScreenShown) {
                                    GameData.getInstance().battle.background.pushTask(type, GameUtils.formatNumber(gold));
                                }

                                IconPopup icon = Pools.obtain(IconPopup.class);
                                if (icon != null) {
                                    icon.showSkillIcon(this, "icon", "gold");

                                    if (battle.scene != null) battle.scene.addActor(icon);
                                    if (GameUtils.stageActors != null) GameUtils.stageActors.add(icon);
                                }

                        }
                    }
                }else {
                    GameSave.getInstance().changeGold(true, gold);
                    if(!GameUtils.idleScreenShown) {
                        GameData.getInstance().battle.background.pushTask(type, GameUtils.formatNumber(gold));
                    }
                    emitRewardEvent(type);
                }
                GameData.getInstance().setDouble("item_gold",GameData.getInstance().getDouble("item_gold")+gold);


                // Refreshes GameData's resource values after the gold change and before experience
                // is added.
                GameData.getInstance().refreshResources();

                // Experience is calcEnhanceCurve(level) plus the experience bonus percent, then
                // scaled by the same 2-or-3 rule using the "adsExp" timer and hot time.
                float enhance = (float)GameUtils.calcEnhanceCurve(level);
                float exp = enhance + (((float) GameData.getInstance().getExpBonus() * enhance) / 100f);


                multi=1;
                if(GameData.getInstance().buffActive){
                    double[] adsExp = GameData.getInstance().getActiveTime("adsExp");
                    if(adsExp!=null){
                        if(adsExp[1]>0) multi=2;
                    }
                }
                if(GameData.getInstance().hotTimeActive){
                    multi+=1;
                }

                if(multi>1 && multi <=3){
                    exp = exp * multi;
                }

                GameData.getInstance().addExp(exp);
                GameData.getInstance().setDouble("item_exp",GameData.getInstance().getDouble("item_exp")+exp);
            }else if(unitKind=='R'){
                int cal = (int)GameUtils.calcItemPrice("runeStone",rewardLevel);
                GameUtils.minLevel += cal;
                if(!GameUtils.idleScreenShown) {
                    GameData.getInstance().battle.background.pushTask("runeStone",GameUtils.formatLargeNumber(cal,6));
                    emitRewardEvent("runeStone");
                }
            }else if(unitKind=='C'){
                int cal = (int)GameUtils.calcItemPrice("crystal",rewardLevel);
                GameUtils.reserveA += cal;
                if(!GameUtils.idleScreenShown) {
                    GameData.getInstance().battle.background.pushTask("crystal",GameUtils.formatLargeNumber(cal,6));
                    emitRewardEvent("crystal");
                }
                GameUtils.rollChance(0.28f);
            }else if(unitKind=='B'){
                int cal = (int)GameUtils.calcItemPrice("monsterFood",rewardLevel);
                GameUtils.reserveB += cal;
                if(!GameUtils.idleScreenShown) {
                    GameData.getInstance().battle.background.pushTask("monsterFood",GameUtils.formatLargeNumber(cal,6));
                    emitRewardEvent("monsterFood");
                }
            }else if(unitKind=='O'){

            }else if(unitKind=='M'){
                // The 'M' kind shows +1, keeps the best pageSize under "battleMBest", and grants
                // experience, gold, enhance stones, magic stones and a possible gem roll, adding
                // each amount to its own GameUtils total.
                int point  =1;

                GameData.getInstance().battle.showPlusOne(point);

                // The stored best is parsed as an integer with "0" as the default, and it is only
                // overwritten when the current pageSize beats it.
                String scoreCode="battleMBest";
                int score = Integer.parseInt(GameSave.getInstance().getValueOr(scoreCode,"0"));
                if(GameUtils.pageSize>score){
                    GameSave.getInstance().putInt(scoreCode,GameUtils.pageSize);
                }

                double exp = GameData.getInstance().calcExpReward(GameUtils.calcEnhanceCurve(level));

                GameData.getInstance().addExp(exp);
                GameUtils.lastDamage+=exp;
                if(!GameUtils.idleScreenShown) {
                    GameData.getInstance().battle.background.pushTask("exp", GameUtils.formatNumber(exp));
                }

                // Gold on this path goes through GameData.calcGoldReward rather than the bonus and
                // multiplier steps used by the 'W' kind.
                double raw = GameUtils.parseDoubleSafe(rewardKey);
                raw = GameData.getInstance().calcGoldReward(raw);

                String type="gold";

                GameUtils.addReward(type,raw);
                GameUtils.totalDamage+=raw;
                if(!GameUtils.idleScreenShown) {
                    GameData.getInstance().battle.background.pushTask(type,GameUtils.formatNumber(raw));
                    emitRewardEvent(type);
                }
                int rate = GameUtils.calcDefenseCurve(level);

                type="enhanceStone";
                GameUtils.addReward(type,rate);
                GameUtils.averageDamage+=rate;
                if(!GameUtils.idleScreenShown) {
                    GameData.getInstance().battle.background.pushTask(type, GameUtils.formatLargeNumber(rate, 6));
                    emitRewardEvent(type);
                }

                type="magicStone";
                int calc = (int)GameUtils.calcDropRate(type,level);

                GameUtils.addReward(type,calc);
                GameUtils.totalWins+=calc;
                if(!GameUtils.idleScreenShown) {
                    GameData.getInstance().battle.background.pushTask(type, GameUtils.formatLargeNumber(calc, 6));
                    emitRewardEvent(type);
                }

                // rollGem returns the gem count; frameCount is increased once per kill that gives
                // any gems, while tickCount adds the count itself.
                int count = GameData.getInstance().rollGem();
                if(count>0){
                    String gem="gem";
                    GameUtils.addReward(gem,count);
                    GameUtils.tickCount+=count;
                    GameUtils.frameCount++;
                    if(!GameUtils.idleScreenShown) {
                        GameData.getInstance().battle.background.pushTask(gem, Integer.toString(count));
                        emitRewardEvent(gem);
                    }
                }
            }

            // Every kind that reaches this point, including 'O' with no items, adds 1 to the
            // hero's transform gauge, and to the dragon owner's gauge while the dragon is hidden.
            GageBar gage = battle.hero.transformGage;
            if (gage != null) gage.accumulate(1);
            if(battle.dragon.hidden){
                gage = battle.dragon.owner;
                if (gage != null) gage.accumulate(1);
            }


            // Quest progress is credited once per rewarded kill; the two event quests are credited
            // only while an event is active.
            GameData.getInstance().addQuestProgress("QB2", 1f, "QD2", 1f, "QW2", 1f);
            GameData.getInstance().addQuestProgress("QM2", 1);
            if(GameData.getInstance().isEventActive()){
                GameData.getInstance().addQuestProgress("QE2a", 1f);
                GameData.getInstance().addQuestProgress("QE2b", 1f);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Puts an icon popup for the reward type from Pools into the scene. Nothing happens while
     * GameUtils.idleScreenShown is set.
     */
    public void emitRewardEvent(String type) {
        if (GameUtils.idleScreenShown) {
            return;
        }
        // The popup comes from the libGDX pool and is added both to the scene and to
        // GameUtils.stageActors when those exist.
        IconPopup fx = Pools.obtain(IconPopup.class);
        if (fx != null) {
            fx.showIcon(this, type);
            if (battle.scene != null) battle.scene.addActor(fx);
            if (GameUtils.stageActors != null) GameUtils.stageActors.add(fx);
        }
    }

    /**
     * Called when an attack strip ends: returns the unit to idle with fresh animation and move
     * clocks, allows the next swing to deal damage, and counts one attack in frameIndex for the
     * charge cycle. attackTimer is not touched, because checkAttackTrigger already zeroed it when
     * the attack began.
     */
    public void resetAttack(){
        attackFired = false;
        hitStarted = false;
        bossEnraged = false;
        rank = 'I';
        stateTime = 0;
        moveTimer = 0f;
        frameIndex++;
    }

    /**
     * Called every frame in rank 'D' after drawDying. The first call grants the rewards; later
     * calls only wait until stateTime reaches attackTime (0.55 s after initialize) before marking
     * the unit finished and removing it from its parent.
     */
    public void updateAnimation() {
        if (hitAnim == null) {
            if(!bonusRewarded) {
                bonusRewarded = true;
                // apply reward once per BattleUnit life-cycle.
                applyReward();
            }
            if(!(stateTime >= attackTime)){
                return;
            }
        } else {
            hitAnim.getKeyFrameIndex(stateTime);
            if(!bonusRewarded) {
                bonusRewarded = true;
                // apply reward once per BattleUnit life-cycle.
                applyReward();
            }
            if(!(stateTime>=attackTime)){
                return;
            }
        }
        // isFinished reports this to the owner of the Updatable.
        finished = true;

        // Run post death-animation activity
        remove();
    }



    float elapsed = 0f;

    // temporary hit flash
    float flashTime = 0f;

    // seconds for red drop tint
    float tintTime = 0f;

    /**
     * Plays the "" attack and then, when spawnCount > 0, the "B" attack on the next swing,
     * alternating between the two. While GameUtils.idleScreenShown is set nothing is drawn, but
     * timing and damage still run.
     */
    public void drawAttack(Batch batch, float delta) {

            // Either attack branch draws its strip mirrored by facing, deals damage once when the
            // stop frame is reached, and on the strip's end calls resetAttack. Without a stop
            // frame, damage lands at index length/2 − 1; an 8-frame strip hits at index 3.
            if(displayName.equals("")){// Attack
// draw attack animation at fixed anchor

                if (attackAnim == null) return;
                if (!GameUtils.idleScreenShown){batch.draw(
                        attackAnim.getKeyFrame(stateTime),
                        (!facingLeft ? getX() : getX() + drawWidth) - anchorX,
                        getY() + anchorY,
                        (!facingLeft ? drawWidth : -drawWidth),
                        drawHeight
                );}

                if (attackAnim.isAnimationFinished(stateTime)) {
                    resetAttack();
                    // The switch to "B" happens only at the end of the first attack, so the next
                    // swing uses attack2Anim, and its end switches back to "".
                    if(spawnCount>0) displayName="B";
                    return ;
                }

                // attackFired keeps the damage to one call per swing, because the index stays at
                // or past the stop frame for several frames.
                boolean shouldDamage = false;

                if (attackStopFrame > 0) {
                    shouldDamage = attackAnim.getKeyFrameIndex(stateTime) >= attackStopFrame && !attackFired;
                } else if(attackAnim.getKeyFrameIndex(stateTime)>=(attackAnim.getKeyFrames().length/2)-1 && !attackFired) {
                    shouldDamage = true;
                }

                if (shouldDamage) {
                    attackFired = true;

                    triggerAttack();
                }

                return ;

            }else if(displayName.equals("B")){
                if (attack2Anim == null) return;
                if (!GameUtils.idleScreenShown){batch.draw(
                        attack2Anim.getKeyFrame(stateTime),
                        (!facingLeft ? getX() : getX() + drawWidth) - anchorX,
                        getY() + anchorY,
                        (!facingLeft ? getWidth() : -drawWidth),
                        drawHeight
                );}

                // The finishing frame returns before the damage check, so a strip that ends before
                // its stop frame is reached deals no damage.
                if (attack2Anim.isAnimationFinished(stateTime)) {
                    resetAttack();
                    displayName = "";
                    return ;
                }

                boolean shouldDamage = false;

                if (attack2StopFrame > 0) {
                    shouldDamage = attack2Anim.getKeyFrameIndex(stateTime) >= attack2StopFrame && !attackFired;
                } else if(attack2Anim.getKeyFrameIndex(stateTime)>=(attack2Anim.getKeyFrames().length/2)-1 && !attackFired) {
                    shouldDamage = true;
                }

                if (shouldDamage) {
                    attackFired = true;

                    triggerAttack();
                }
            }
    }

    /**
     * Tints the frame red with alpha 1 − 1.02·stateTime, so at the 0.55 s removal point the alpha
     * is about 0.44. Units without hitAnim, or with skillCount ≤ 0, fade out on the looping idle
     * frame instead.
     */
    public void drawDying(Batch batch, float delta) {
        batch.setColor(1, 0, 0, 1 - (stateTime * 1.02f));
        if (hitAnim == null || skillCount<=0) {
            drawIdleFrame(batch, delta);
            return;
        }

        TextureRegion frame;
        float renderX;
        float renderY;
        float renderW;
        float renderH;
        if (!GameUtils.idleScreenShown){
            // The 'B' kind draws its dying strip at hitRangeX by hitRangeY, which initialize
            // enlarged by 140%; other kinds use the actor size.
            if (unitKind == 'B') {
                float hitW = hitRangeX;
                float hitH = hitRangeY;

                frame = hitAnim.getKeyFrame(stateTime);
                renderX = (!facingLeft ? getX() : getX() + hitW);
                renderY = getY();
                renderW = (!facingLeft ? hitW : -hitW);
                renderH = hitH;
                batch.draw(frame, renderX, renderY, renderW, renderH);
            } else {
                frame = hitAnim.getKeyFrame(stateTime);
                renderX = !facingLeft ? getX() : getX() + getWidth();
                renderY = getY();
                renderW = !facingLeft ? getWidth()  : -getWidth();
                renderH = getHeight();
                batch.draw(frame, renderX, renderY, renderW, renderH);
            }
        }
    }



    /**
     * When deathAnim exists and specialCount > 0, the end of that animation returns the unit to
     * lastState. flashTime advances only while GameUtils.paused is clear.
     */
    public void drawHitState(Batch batch, float delta) {

        // Checked before drawing, so the frame in which deathAnim ends switches rank and restarts
        // stateTime for the state it returns to.
        if (deathAnim != null && specialCount>0 && deathAnim.isAnimationFinished(stateTime)) {
            // hit animation done: return to the previous state
            rank = lastState;
            hitFlag=false;
            stateTime = 0;
        }
// ====== forward slide with ease out, then return ======
        if(!GameUtils.paused){flashTime += frameDelta;}
        // While flashing, the frame slides forward by a pow2Out eased offset over 0.12 s, capped
        // at 22 px; at flashTime 0.06 the progress is 0.5 and the offset is 18.75 px.
        if (flashing) {
            final float FLASH_SLIDE_OUT = 0.12f;
            final float FLASH_SLIDE_IN = 0.08f;
            final float FLASH_SLIDE_DIS = 25f;
            // progress 0..1 for slide-out phase
            float slideT = Math.min(1f, flashTime / FLASH_SLIDE_OUT);

            float offset = Interpolation.pow2Out.apply(0f, FLASH_SLIDE_DIS, slideT); // ease out
            if (offset >= (FLASH_SLIDE_DIS - 3f)) offset = FLASH_SLIDE_DIS - 3f;
            TextureRegion frame = null;
            float baseX = 0, baseY = 0;

            if (deathAnim != null && specialCount > 0) {
                // hit animation active
                if (!deathAnim.isAnimationFinished(stateTime)) {
                    frame = deathAnim.getKeyFrame(stateTime);
                    baseX = !facingLeft ? getX() : getX() + getWidth();
                    baseY = getY();
                    baseX += offset;
                    float renderW = !facingLeft ? getWidth() : -getWidth();
                    float renderH = getHeight();

                    batch.draw(frame, baseX, baseY, renderW, renderH);
                }
            } else {
                // fallback to main animation (no hit animation available)
                if (!GameUtils.idleScreenShown){
                frame = mainAnim.getKeyFrame(stateTime, true);
                baseX = !facingLeft ? getX() : getX() + getWidth();
                baseY = getY();
                baseX += offset;
                float renderW = !facingLeft ? getWidth() : -getWidth();
                float renderH = getHeight();

                batch.draw(frame, baseX, baseY, renderW, renderH);
                }
            }

            // when slide-out complete, reset to neutral and end flag
            if ( offset >= (FLASH_SLIDE_DIS - 3f)) {
                // The hit ends only when the offset has reached its 22 px cap and at least 0.08 s
                // have passed, returning to lastState.
                if (flashTime >= FLASH_SLIDE_IN) {
                    hitFlag = false;
                    rank = lastState;
                }
            }
        } else {
            // Without flashing, the hit rank draws the looping main frame in place; leaving 'H'
            // then relies on the deathAnim check above.
            if (!GameUtils.idleScreenShown){
            batch.draw(
                    this.mainAnim.getKeyFrame(stateTime, true),
                    !facingLeft ? getX() : getX() + getWidth(),
                    getY(),
                    !facingLeft ? getWidth() : -getWidth(),
                    getHeight()
            );}
        }
    }

    /**
     * Keeps the batch colour red for 0.15 s of unpaused time and then clears tinted. Because draw
     * calls this before the rank's own drawing, that frame is drawn red.
     */
    public void drawTint(Batch batch, float delta) {

        final float TINT_RED_DUR = 0.15f; // sec to stay red (adjust)
        // tintTime is advanced after this test, so the first tinted frame is always red.
        if (tintTime <= TINT_RED_DUR) {
            batch.setColor(1, 0, 0, 1f);
        } else {
            // done tinting
            tinted = false;
            tintTime = 0;
        }
        if(!GameUtils.paused){tintTime += frameDelta;}
    }

    /**
     * Mirroring uses a negative width with x moved right by the width, so the flipped sprite
     * covers the same area: x 100 and width 80 facing left draw from 180 with width −80, spanning
     * 100..180.
     */
    public void drawIdleFrame(Batch batch, float delta) {

        // Default idle animation
        if (!GameUtils.idleScreenShown) {
            batch.draw(
                    mainAnim.getKeyFrame(stateTime, true),
                    !facingLeft ? getX() : getX() + getWidth(),
                    getY(),
                    !facingLeft ? getWidth() : -getWidth(),
                    getHeight()
            );
        }
    }

    /**
     * Clock for drawBlink, fed from Gdx.graphics.getDeltaTime(); initialize does not reset it.
     */
    float deathElapsed=0.0f;

    /**
     * Draw scale for the blink frame and the multiplier for spawnX and spawnY on 'Z' spawns.
     */
    public float scale = 0.5f;

    /**
     * While this is 0 or less, drawBlink darkens the frame to 0.1 grey.
     */
    public int tintHold=0;

    /**
     * Uses its own deathElapsed from the frame delta, so it keeps animating while the
     * GameUtils.paused freeze holds stateTime. The frame is drawn dark unless tintHold > 0,
     * at spriteWidth * scale (scale is 0.5 by default).
     */
    public void drawBlink(Batch batch, float delta) {
        // Unlike the other draw methods, this frame and drawWalk's are drawn even while
        // GameUtils.idleScreenShown is set.
        deathElapsed += Gdx.graphics.getDeltaTime();
        if(tintHold<=0){
            batch.setColor(0.1f, 0.1f, 0.1f, 1f);
        }
        batch.draw(
                mainAnim.getKeyFrame(deathElapsed, true),
                !facingLeft ? getX() : getX() + (spriteWidth*scale),
                getY(),
                !facingLeft ? (spriteWidth*scale) : -(spriteWidth*scale),
                (spriteHeight*scale)
        );
    }

    /**
     * Looping main frame for rank 'R'; draw also advances attackTimer in that rank but never
     * checks for an attack.
     */
    public void drawWalk(Batch batch, float delta) {
        batch.draw(
                mainAnim.getKeyFrame(stateTime, true),
                !facingLeft ? getX() : getX() + getWidth(),
                getY(),
                !facingLeft ? getWidth() : -getWidth(),
                getHeight()
        );
    }

    /**
     * Frame for rank 'W', drawn after steerAround has moved the unit.
     */
    public void drawAttackFrame(Batch batch, float delta) {
        TextureRegion keyFrame;
        float regionX; float regionY;
        if (moveAnim == null) {
            if (!GameUtils.idleScreenShown){
                keyFrame = mainAnim.getKeyFrame(stateTime, true);
                regionX = !facingLeft ? getX() : getX() + getWidth();
                regionY = getY();

                batch.draw(
                        keyFrame,
                        regionX,
                        regionY,
                        !facingLeft ? getWidth() : -getWidth(),
                        getHeight()
                );
            }
        } else {
            if (!GameUtils.idleScreenShown){
                keyFrame = moveAnim.getKeyFrame(stateTime, true);
                regionX = !facingLeft ? getX() : getX() + getWidth();
                regionY = getY();

                batch.draw(
                        keyFrame,
                        regionX,
                        regionY,
                        !facingLeft ? getWidth() : -getWidth(),
                        getHeight()
                );
            }
        }

    }


    /**
     * Refreshes bounds, then places labelBounds so that its right edge sits 20 px right of
     * bounds.x and its y is 50 below bounds.y. With bounds.x 130 and a label width of 40,
     * labelBounds.x becomes 110.
     */
    public Rectangle updateBarPosition() {
        float offsetX = 20f;
        getSettings();
        labelBounds.setPosition(bounds.x + offsetX - labelBounds.width, bounds.y - 50);
        return labelBounds;
    }

    /**
     * Same as takeDamage with white damage text.
     */
    public void startHit(String monsterIndex, String damageCode, String count, double hitPoints, char hitBackType){
        takeDamage(monsterIndex,damageCode,count,hitPoints,hitBackType, Color.WHITE);
    }

    /**
     * Records the hit, lowers health and picks the next rank. A hitBackType of 'd' skips all of
     * that and only shows the damage text; a dead unit ignores the call completely.
     */
    public void takeDamage(String monsterIndex, String damageCode, String count, double hitPoints, char hitBackType, Color textColor) {
        if (dead) {return;}
        if(hitBackType!='d') {
            // Per-source totals are kept in GameData: the attacker's key always, plus
            // "monsterHit_"+damageCode for "heroHero" or "monsterHit_hero"+damageCode otherwise.
            double total = GameData.getInstance().getDouble("monsterHit_" + monsterIndex) + hitPoints;
            GameData.getInstance().setDouble("monsterHit_" + monsterIndex, total);

            if (monsterIndex.equals("heroHero")) {
                total = GameData.getInstance().getDouble("monsterHit_" + damageCode) + hitPoints;
                GameData.getInstance().setDouble("monsterHit_" + damageCode, total);
            } else {
                total = GameData.getInstance().getDouble("monsterHit_hero" + damageCode) + hitPoints;
                GameData.getInstance().setDouble("monsterHit_hero" + damageCode, total);
            }


            // For the 'S' and 'D' kinds, hpText is never lowered here; damage only adds to
            // "M_bossScore", so these units reach the death branch only when their stored health
            // is already 0 or below.
            double left = GameUtils.parseDoubleSafe(hpText);

            if (this.unitKind == 'S') {
                double best = GameData.getInstance().getDouble("M_bossScore");
                best += hitPoints;
                GameData.getInstance().setDouble("M_bossScore", best);
            } else if (this.unitKind == 'D') {
                double best = GameData.getInstance().getDouble("M_bossScore");
                best += hitPoints;
                GameData.getInstance().setDouble("M_bossScore", best);


                // tier 1 when every threshold has been passed
                int range = 1;
                // Picks the first reward tier whose threshold in column 3 is above the score; with
                // thresholds 100, 500 and 2000 and a score of 600, the tier is 2.
                for (int i = 0; i < RewardTable.battleDRewards.length; i++) {
                    if (best < RewardTable.battleDRewards[i][3]) {
                        range = i;
                        break;
                    }
                }
                // levelCount is not updated here, so while the tier differs from it, every hit
                // recomputes power from columns 4 and 5 of that tier.
                if (range != levelCount) {
                    int type = (int) RewardTable.battleDRewards[range][4];
                    int grade = (int) RewardTable.battleDRewards[range][5];
                    HashMap<String, Double> stats = battle.computeStats(type, grade, 0);
                    power = stats.get("powerB");
                }
            } else {
                // Health is written back encoded; with 250 left of 1000 the percentage is 25.
                left -= hitPoints;
                hpText = GameUtils.encodeDouble(left);

                double percentOfMax = (left / maxHp) * 100;
                // While the boss gauge is shown it receives the percentage instead of the unit's
                // bar, and 'A' kinds also add the damage to "M_bossScore".
                if (battle.bossGauge.isVisible()) {
                    if (this.unitKind == 'A') {
                        double best = GameData.getInstance().getDouble("M_bossScore");
                        best += hitPoints;
                        GameData.getInstance().setDouble("M_bossScore", best);
                    }
                    battle.bossGauge.setPercent((float) percentOfMax);
                } else {
                    if (this.healthBar != null) {
                        // SegmentedBar: set value based on % (0-100)
                        this.healthBar.setValueClamped((float) percentOfMax);
                    }
                }
            }

            if (left <= 0) {
                // An 'A' kind that hits 0 carries the overkill into the next ancient stages
                // instead of dying, unless it is already on the last stage.
                if (this.unitKind == 'A') {
                    int[][] levelData = RewardTable.ancientStages;
                    boolean isLast = false;
                    // The next stage is the gauge value plus one, clamped to the last row;
                    // clamping marks this as the final boss.
                    int index = battle.bossGauge.getValue() + 1;
                    if (index > levelData.length - 1) {
                        index = levelData.length - 1;
                        isLast = true;
                    }
                    int type = levelData[index][0];
                    int grade = levelData[index][1];

                    HashMap<String, Double> stats = battle.computeStats(type, grade, 0);

                    double maxHealth = stats.get("hpB");

                    // Overkill is the absolute value of the negative health left after the hit.
                    double remainingDamage = Math.abs(left);

                    double singleHealth = maxHealth;

                    int bossIndex = index;

                    int b;
                    // Rows before index are skipped. Each stage whose full health fits in the
                    // remaining overkill is cleared; the first that does not fit keeps its health
                    // minus the remainder. With 300 overkill and stages of 200 and 500, the first
                    // is cleared and the unit continues as the second with 400 of 500 health, so
                    // the gauge shows 80%.
                    for (b = 0; b < levelData.length; b++) {
                        if (b >= index) {
                            type = levelData[b][0];
                            grade = levelData[b][1];

                            stats = battle.computeStats(type, grade, 0);
                            double bossHealth = stats.get("hpB");
                            if (remainingDamage >= bossHealth) {
                                remainingDamage -= bossHealth;
                                bossIndex = b;
                            } else {
                                singleHealth = bossHealth - remainingDamage;
                                break;
                            }
                        }
                    }

                    // every remaining boss was cleared: stay on the last cleared one
                    if (b >= levelData.length) {
                        b = bossIndex;
                    }

                    if (b >= levelData.length - 1 && singleHealth <= 0) {
                        isLast = true;
                    }

                    // The unit takes on the reached stage's stats, health and dodge, and the gauge
                    // shows its stage number and health percent.
                    if (!isLast) {
                        GameData.getInstance().setDouble("M_bossLevel", b);

                        type = levelData[b][0];
                        grade = levelData[b][1];

                        // Retrieve monster stats (attack power, health, etc.)
                        HashMap<String, Double> data = battle.computeStats(type, grade, 0);

                        maxHp = data.get("hpB");
                        hpText = GameUtils.encodeDouble(singleHealth);
                        power = data.get("powerB");
                        dodge = data.get("dodge").floatValue();

                        double rate = (singleHealth / maxHp) * 100;
                        battle.bossGauge.setPercent((float) rate);
                        battle.bossGauge.applyChange(b);
                    } else {
                        GameData.getInstance().setDouble("M_bossLevel", b);
                        dead = true;
                        stateTime = 0;
                        rank = 'D'; // dying
                    }
                } else {
                    // Every other kind dies as soon as its health is 0 or below; stateTime
                    // restarts so the fade and the removal delay begin from zero.
                    dead = true;
                    stateTime = 0;
                    rank = 'D'; // dying
                }

            } else {
                // still alive
                if (!hitFlag) {
                    // Only an idle unit enters the hit rank; an attacking or walking unit keeps
                    // its rank and only gets the tint.
                    if (rank == 'I') {
                        hitFlag = true;
                        flashTime = 0;
                        lastState = rank;
                        rank = 'H'; // hit animation

                        // restart the hit animation from its first frame
                        if (specialCount > 0) {
                            // Without specialCount, stateTime keeps running so the idle loop
                            // continues smoothly in the hit pose.
                            stateTime = 0f;
                        }
                    }
                }


                // A hit restarts the red tint timer when the unit is not tinted, or when at least
                // 0.25 s of tint have passed.
                if (tinted) {
                    if (tintTime >= 0.25f) {
                        tinted = true;
                        tintTime = 0;
                    }
                } else {
                    // first frame that this unit got hit -> start red tint
                    tinted = true;
                    tintTime = 0;
                }

                // Boss units skip the health bar dwell timer
                if (unitType != 'B') {
                    // Each hit shows a non-boss bar again and restarts the hurtDuration countdown.
                    hurtTimer = 0;
                    if (healthBar != null) healthBar.setVisible(true);
                }
            }
        }


        // Damage text comes from an actor taken from Pools plus the shared overlay. Both are
        // skipped while GameUtils.idleScreenShown is set.
        if (!GameUtils.idleScreenShown) {
            // Both the pooled damage actor and the shared overlay are placed in mainHud; the
            // damage actor is also added to GameUtils.stageActors.
            AnimatedCombatActor dmg = Pools.obtain(AnimatedCombatActor.class);
            dmg.initFromTarget(this, monsterIndex, damageCode, count, hitPoints, hitBackType, textColor);
            if (GameUtils.mainHud != null)
                GameUtils.mainHud.addActor(dmg);
            if (GameUtils.stageActors != null) GameUtils.stageActors.add(dmg);

            // The overlay is added to mainHud again on every hit; spawnAt clears its texts.
            overlay.spawnText(this, monsterIndex, damageCode, count,hitPoints, hitBackType, textColor);
            if (GameUtils.mainHud != null) {
                GameUtils.mainHud.addActor(overlay);
            }
        }
    }

    /**
     * Damage text layer owned by this unit, cleared in spawnAt.
     */
    public DamageTextPool overlay = new DamageTextPool();
    public boolean visible=true;

    /**
     * When true, drawHitState slides the hit frame forward; initialize sets it to false.
     */
    boolean flashing = false;
    /**
     * While set, a new hit does not restart the hit rank; it is cleared when the hit ends or an
     * attack begins.
     */
    boolean hitFlag = false;
    /**
     * While set, draw calls drawTint so the unit flashes red.
     */
    boolean tinted = false;
    boolean invincible = false;

    /**
     * Resets all per-life state and sizes the unit for its kind. It is called from spawnAt after
     * setUnitType, since it reads unitType, unitId and powerScale. Boss growth is applied to the
     * current sprite sizes, so calling it again without reloading them enlarges the sprite a
     * second time.
     */
    public void initialize(char type, BattleStage battleRef, Array<Hero> listener) {
        bonusKind='0';
        if (attackInfo != null) {
            // Reads the attack type from the attackInfo set by the previous setUnitType call.
            grade=attackInfo.getChar("attackType");
        }

        // The kind is stored before the size switch and the charge bar check below, which both
        // read it.
        this.unitKind = type;
        this.battle = battleRef;
        this.spawnListener = listener;
        this.finished=false;
        dead = false;
        // With a new life, the rewards and the dying timer start over.
        attackTime = 0.55f;
        attackTimer = 0f;
        rank = 'I';
        lastState = 'I';
        stateTime = 0f;
        attacking = false;
        attackFired = false;
        hitStarted = false;
        stopped = false;
        pending = false;
        hidden = false;
        chargeActive = false;
        bossEnraged = false;
        displayName = "";
        // Clearing this lets applyReward run again for the new life.
        bonusRewarded=false;

        flashing = false;
        hitFlag = false;
        tinted = false;
        invincible = false;

        showTitle = false;
        flashTime = 0;
        tintTime = 0;
        elapsed = 0f;

        // reset hit bar dwell for spawn
        hurtTimer = 0f;
        // A non-boss bar stays up for 3 s after the last hit.
        hurtDuration = 3.0f;

        barHeight = 100;     // default
        stepHeight = 40;

        spawnX = 0;
        spawnY = 0;

        anchorX = 0;
        anchorY = 0;

        visible = true;
        chargeOffset = 15f;
        moveSpeed = 170f;
        moveRange = 170f;

        tint = getColor();

        // Bosses grow by percentages of their current size: 'P' keeps it, 'R' grows by powerScale
        // for "runeBoss1" ids and by 25% otherwise, 'B' grows by 140%, and others grow by
        // powerScale unless the id starts with "boss".
        if (unitType == 'B') {
            switch (this.unitKind) {
                case 'P':
                    setSize(spriteWidth, spriteHeight);
                    break;
                case 'R':
                    if(unitId.startsWith("runeBoss1")){
                        spriteWidth = spriteWidth + ((spriteWidth*powerScale)/100);
                        spriteHeight = spriteHeight + ((powerScale*spriteHeight)/100);
                        drawWidth = spriteWidth;
                        drawHeight = spriteHeight;
                    }else{
                        // 25% growth turns a 100 by 80 sprite into 125 by 100.
                        spriteWidth = spriteWidth + ((spriteWidth*25)/100);
                        spriteHeight = spriteHeight + ((25*spriteHeight)/100);
                        drawWidth = spriteWidth;
                        drawHeight = spriteHeight;
                    }
                    setSize(spriteWidth, spriteHeight);
                    break;
                case 'B':

                    // 140 is also stored as powerScale; hit range and draw size grow together so
                    // the dying strip matches the body.
                    powerScale=140;
                    spriteWidth = spriteWidth + ((spriteWidth*140)/100);
                    spriteHeight = spriteHeight + ((spriteHeight*140)/100);
                    drawWidth = drawWidth + ((drawWidth*140)/100);
                    drawHeight = drawHeight + ((drawHeight*140)/100);
                    hitRangeX = hitRangeX + ((hitRangeX*140)/100);
                    hitRangeY = hitRangeY + ((hitRangeY*140)/100);

                    setSize(spriteWidth, spriteHeight);
                    break;
                default:
                    // Ids starting with "boss" keep their loaded size and draw size.
                    if (!unitId.startsWith("boss")) {
                        spriteWidth = spriteWidth + ((spriteWidth*powerScale)/100);
                        spriteHeight = spriteHeight + ((powerScale*spriteHeight)/100);
                        drawWidth = spriteWidth;
                        drawHeight = spriteHeight;
                    }
                    setSize(spriteWidth, spriteHeight);
                    break;
            }

            // Bosses attack on a fixed 0.5 sec interval
            attackInterval = 0.5f;
            // Starting at half the interval, the boss's first idle attack check passes after 0.25
            // s of accumulated frame time.
            attackTimer = attackInterval / 2f;

            // Charge bar for the enraged attack
            if (this.unitKind == 'W' || this.unitKind == 'X' || this.unitKind == 'P' || this.unitKind == 'T' || this.unitKind == 'B') {
                // Lazy initialization
                if (chargeBar == null) {
                    // Style with black knob textures on an 80 by 7 white background, matching the
                    // bar size set below.
                    ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
                    style.knobBefore = GameUtils.createColoredTexture(0, 7, Color.BLACK);
                    style.background = GameUtils.createColoredTexture(80, 7, Color.WHITE);
                    style.knob = GameUtils.createColoredTexture(0, 7, Color.BLACK);

                    // Range 0 to 1.5 with a 0.1 step; updateCharge compares the value with this
                    // maximum to fire the enraged attack.
                    chargeBar = new ProgressBar(0f, 1.5f, 0.1f, false, style);
                    chargeBar.setSize(80, 7);
                }
                // The bar starts hidden, so updateCharge first waits for five completed attacks
                // before charging.
                frameIndex = 0;
                frameLimit = 5;
                chargeTime = 0;
                chargeBar.setValue(0);
                chargeActive = true;
            }
        } else {
            // Default monster (spawn timing logic)
            setSize(spriteWidth, spriteHeight);
            // Non-bosses get a random interval of 0.4 to 0.6 s and a random start inside it, so
            // units spawned together do not swing in step.
            float delay = MathUtils.random(0.4f, 0.6f);
            attackInterval = delay;
            // T units start with a full attack timer; others get a random delay
            if (unitKind == 'T') {
                // 'T' units start with a full timer and may attack at the first idle check.
                attackTimer = attackInterval;
            } else {
                attackTimer = MathUtils.random(attackInterval / 2f, attackInterval);
            }
        }

        // keep the charge bar hidden until it is needed
        if (chargeBar != null) chargeBar.setVisible(false);
    }

    public void spawnAt(float basex, float basey, char unitType, BattleStage battleRef, Array<Hero> listener, String hpString, String powerString, String rewardKey, float dodge, float extra, int gradex, String unitIndex) {
        // The char argument named unitType shadows the field; initialize stores it as unitKind,
        // and the 'Z' checks below read the argument, not the field.
        initialize(unitType, battleRef, listener);


        // Stats are set after initialize so the health bar and the rewards use this spawn's
        // values.
        setStats(gradex, hpString, powerString, rewardKey, dodge, extra);
        // initHealthBar reads unitKind, so it must run after initialize.
        if (unitType != 'Z') initHealthBar();

        // An index string that is not an integer makes parseInt throw here.
        this.rewardLevel = unitIndex.length()>0 ? Integer.parseInt(unitIndex) : 0;

        float startX, startY;
        // Only 'Z' spawns scale the offsets, matching the blink frame drawn at scale.
        if (unitType == 'Z') {
            startX = basex + (this.spawnX * scale);
            startY = basey + (this.spawnY * scale);
        } else {
            startX = basex + this.spawnX;
            startY = basey + this.spawnY;
        }
        setPosition(startX, startY);

        // Calculate attack range offsets
        getSettings();

        // The hit box uses the current bounds size, so it is rebuilt after getSettings.
        updateHitBox();

        // Clear previous damage indicator
        overlay.clearAll();
    }


    /**
     * Sets the actor name, boss class and attack data for an id, and clears the attack counters,
     * stop frames and powerScale. kk must not be empty because its first char is read, and any
     * counter values must be set after this call.
     */
    public void setUnitType(String unitId, String kk) {

        setName(unitId);
        //  Update monster class (D, B, P, etc.) parsed from metadata
        this.unitType = kk.charAt(0);

        //  Look up the attack settings for this monster
        this.attackInfo = GameData.getInstance().monsterData.get(unitId);

        // determined compares the new id with the previous one before unitId is overwritten.
        determined=false;
        if(this.unitId.equals("") || !this.unitId.equals(unitId)){
            determined = true;
        }
        this.unitId = unitId;

        // All counters start at 0, so without later settings the unit never starts an attack, has
        // one attack form, and uses the plain hit and dying frames.
        comboCount = 0;
        chainCount = 0;
        rangeCount = 0;
        spawnCount = 0;
        attackStopFrame =0;
        attack2StopFrame =0;
        specialCount = 0;
        skillCount = 0;
        powerScale=70;

    }

    /**
     * hpText keeps the caller's encoded string, while maxHp and power are parsed from it and from
     * powerStr.
     */
    public void setStats(int level, String healthString, String powerStr, String goldKey, float dodge, float extra){
        this.level = level;
        this.hpText = healthString;

        power = GameUtils.parseDoubleSafe(powerStr);
        // Double.parseDouble throws when the health string is not a number, unlike parseDoubleSafe
        // used for power.
        maxHp = Double.parseDouble(GameUtils.orEmptyString(healthString));

        this.rewardKey = goldKey;
        this.dodge = dodge;
        this.extra = extra;
    }

    /**
     * Plain overlap test against the current bounds, which getSettings moves each frame.
     */
    public boolean overlapsRect(Rectangle other) {
        return this.bounds.overlaps(other);
    }


    /**
     * Overlap test where only the right half of bounds counts on x; bounds at x 100 with width 80
     * collide from 140 to 180.
     */
    public boolean collidesWith(Rectangle rect) {
        Rectangle cr = this.bounds;

        // Overlap test that ignores the left half of this unit's bounds
        float collisionTopY = cr.y + cr.height;

        return (cr.x + ((cr.width)/2)) < rect.x + rect.width &&
                cr.x + cr.width > rect.x &&
                cr.y < rect.y + rect.height &&
                collisionTopY > rect.y;
    }


    // Check if currently active
    public boolean isActive() {
        // False while the unit is dead or while GameUtils.paused freezes the battle.
        return !this.dead&&!GameUtils.paused;
    }


    /**
     * Moves the unit left by moveSpeed times the frame delta; once labelBounds touches the hero's
     * hit box, it attacks when rangeCount > 0 and otherwise goes idle. attackTimer is left
     * unchanged.
     */
    public void chaseTarget(float delta) {
        // Returns only when the unit is inactive and not hidden; a hidden unit keeps moving even
        // when dead or paused.
        if (!isActive() && !this.hidden) return;

        if (battle.hero != null) {
            float x = getX();

            Rectangle cr = battle.hero.updateHitBox();
            // Chase when approaching
            float speed = moveSpeed;
            float move = GameUtils.multiply(speed, frameDelta);
            x -= move;

            setX(x);
            // labelBounds was placed during act, before this frame's movement.
            if(labelBounds.overlaps(cr)){
                if(rangeCount>0){
                    rank='A';
                }else{
                    rank = 'I';
                }

                stateTime = 0;
            }
        } else {
            rank = 'I';
        }
    }

    /**
     * Only the 'x' kind steers toward goal; every other kind chases the hero instead.
     */
    public void steerAround(float delta, char unitType) {
        // Each frame the unit moves moveSpeed·delta toward goal; the position is applied at the
        // end of the method.
        if(unitKind=='x'){
            targetPoint.set(getX(), getY());
            desired.set(goal).sub(targetPoint).nor();
            velocity.set(desired).scl(moveSpeed * delta);
            steering.set(velocity);


            // On arrival the unit stays in 'W', and the next goal is 30 to 35 px lower and 20 to
            // 30 px to one side.
            if (targetPoint.dst(goal) <= steering.len()) {
                rank='W';
                lastState='W';
                float x = getX();
                float y = getY();
                float ax = MathUtils.random(20,30);
                float ay = MathUtils.random(30,35);
                boolean isLeft = false;

                y = y - ay;
                // It steps left when facing left within 10 px of the right edge, or on a random
                // coin unless it faces right within 20 px of the left edge; otherwise it steps
                // right.
                if((facingLeft && (getX()+getWidth())+10>=Assets.designWidth) || ((facingLeft || !(getX()<=20)) && !MathUtils.randomBoolean())){
                    x = x - ax;
                    isLeft=false;
                }else{
                    x = x + ax;
                    isLeft=true;
                }
                // facingLeft becomes true when the new goal lies to the right.
                facingLeft = isLeft;
                goal.set(x,y);
                return ;
            }
        }else if(unitKind=='x' && rank=='x'){
            targetPoint.set(getX(), getY());
            desired.set(goal).sub(targetPoint).nor();
            velocity.set(desired).scl(moveSpeed * 18 * delta);
            steering.set(velocity);

            if (targetPoint.dst(goal) <= steering.len()) {
                if(!facingLeft){
                    float x = 0;
                    float y = 0;
                    x = Assets.designWidth/2-150;
                    y = Assets.designHeight/2;
                    facingLeft=true;
                    goal.set(x,y);
                    return;
                }else{
                    rank='I';
                    return ;
                }

            }
        }else{
            chaseTarget(delta);
            return;
        }
        // The step is added to the current position only when the goal was not reached this frame.
        targetPoint.add(steering);
        setPosition(targetPoint.x, targetPoint.y);
    }

    /**
     * Runs from the idle and hit ranks once attackTimer reaches the interval, and only for units
     * with rangeCount > 0.
     */
    public void checkAttackTrigger() {
        if (attackTimer >= attackInterval &&  rangeCount>0) { // Melee monster detection
            Rectangle cr = battle.hero.updateHitBox();
            // Out of reach, or with a dead hero, the unit goes idle and keeps its full timer, so
            // it checks again next frame.
            if(!labelBounds.overlaps(cr) || battle.hero.dead) {
                rank = 'I';
            }else{
                rank = 'A';
                // Zeroing the timer, clock and damage guard starts a fresh swing from frame 0.
                attackTimer = 0;
                stateTime = 0;
                attacking = true;
                hitFlag=false;
            }
        }
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    /**
     * Called by updateCharge while the bar is hidden; once frameIndex reaches frameLimit it starts
     * a new charge. It uses chargeBar directly, which updateCharge has already checked for null.
     */
    public void tickFrame() {
        if (frameIndex >= frameLimit) {
            frameIndex = 0;

            // 'P' kinds charge after every 5 attacks; others after a random 5 to 7.
            if (unitKind == 'P') {
                frameLimit = 5;
            } else {
                frameLimit = MathUtils.random(5, 7); // default random range
            }

            chargeTime = 0;
            chargeBar.setVisible(true);
        }
    }

    // Initialize or upgrade health bar
    public void initHealthBar() {
        // The bar is created once and reused across spawns; its range is 0..100.
        if (healthBar == null) {
            healthBar = new SegmentedBar(0, 100);
        }
        // Boss kinds W, P, D, O, T, H and B hide the bar. Other bosses, except "abominationBoss",
        // get a framed 160 by 16 bar raised 10 px, and kinds C, R, T and U also get the title
        // icon.
        if (unitType == 'B') {
            switch (this.unitKind) {
                case 'W':
                case 'P':
                case 'D':
                case 'O':
                case 'T':
                case 'H':
                case 'B':
                    if (healthBar != null) healthBar.setVisible(false);
                    break;
                default:
                    if (!unitId.equals("abominationBoss")) {
                        barHeight += 10;
                        healthBar.setSize(160, 16);
                        healthBar.setFramed(true);
                        healthBar.setVisible(true);

                        if ((this.unitKind == 'C' || this.unitKind == 'R' || this.unitKind == 'T' || this.unitKind == 'U')) {
                            if (titleIcon == null) {
                                titleIcon = new TextureRegion(GameUtils.getAtlas("icon").findRegion("play_boss_title_icon"));
                            }
                            showTitle = true;
                        }
                    } else {
                        if (healthBar != null) healthBar.setVisible(false);
                    }
                    break;
            }

        } else {
            // Non-boss bars are 80 by 12 and stay hidden until the first hit.
            healthBar.setSize(80, 12);
            healthBar.setFramed(false);
            healthBar.setVisible(false);
        }
        if (healthBar != null) {
            // Half the width centres the bar; every spawn starts at full.
            barOffsetY = healthBar.getWidth() /2f;
            healthBar.setValueClamped(100f);
        }
    }

    /**
     * Builds a new rectangle polygon in local coordinates from the current bounds size.
     */
    public void updateHitBox(){
        hitBox = new Polygon(
                new float[]{
                        0, 0,
                        bounds.width, 0,
                        bounds.width, bounds.height,
                        0, bounds.height
                }
        );
    }

    /**
     * Lets the owner run the unit again after it has reported finished.
     */
    @Override
    public void clearFinished() {

        finished = false;
    }

    /**
     * While the bar is hidden, this only counts attacks through tickFrame. While it is shown, it
     * fills at unpaused real time and holds attackTimer at 0, so normal attacks cannot start; a
     * full bar starts an enraged attack.
     */
    public void updateCharge(Batch batch, float delta) {
        if (chargeBar != null && chargeActive) {
            if (!chargeBar.isVisible()) {
                tickFrame();
                return;
            }
            // Real frame time from Gdx.graphics is used here, not the frameDelta the other timers
            // use.
            if(!GameUtils.paused){chargeTime += Gdx.graphics.getDeltaTime();}              // Keep track of elapsed time
            attackTimer = 0;

            // Position the bar above the unit
            Rectangle cr = this.bounds;
            // The 80 px bar is centred by moving it 40 px left of the centre of bounds, and sits
            // chargeOffset below bounds.y.
            chargeBar.setPosition(
                    cr.x + (cr.width) / 2f - 40,
                    cr.y - chargeOffset
            );

            chargeBar.setValue(chargeTime);

            if (!GameUtils.idleScreenShown) {
                chargeBar.draw(batch, delta);
            }

            // When finished, trigger enraged attack and hide bar
            if (!this.dead && chargeBar.getValue() >= chargeBar.getMaxValue()) {
                // Hiding the bar sends updateCharge back to counting attacks for the next charge.
                chargeBar.setVisible(false);
                bossEnraged = true;  // Flag this attack as enraged
                rank = 'A';
                attackTimer = 0f;
                stateTime = 0;
                attackFired = false;
                attacking=true;
            }
        }
    }

    @Override
    public void act(float delta){
        // Runs the actor's actions before this unit's own updates.
        super.act(delta);

        // stateTime advances by deltaTime unless GameUtils.paused is set. 'Z' units skip all
        // the movement below.
        if(!GameUtils.paused){stateTime += frameDelta;}
        // labelBounds is placed before the 'Z' return, so even 'Z' units keep a current reach
        // rectangle.
        updateBarPosition();
        if(unitKind=='Z'){
            return ;
        }
        Hero2 hero = battle.hero;
        // While the hero's cooldown is active, dead units scroll left at the hero's speed, and
        // living ones shift by the stage's drag amount while pullDistance is within pullLimit.
        if(hero.cooldownActive) {
            if (!GameUtils.paused) {
                if (this.dead) { // Dead monsters keep moving with the hero
                    setX(getX() - (hero.moveSpeed * frameDelta));
                } else {
                    float drag = battle.dragAmount();

                    if (battle.pullDistance<=battle.pullLimit) {

                        setX(getX() + drag);
                    }
                }
            }
        }else if(battle.godMode) {
            float moveSpeed = hero.moveSpeed * frameDelta;

            // Move all floor monsters toward the left
            if (!GameUtils.paused) {
                setX(getX() - moveSpeed);
            }
            // During spawning, everything scrolls left at the hero's speed and attackTimer stays
            // at 0. A living non-boss unit within 250 by getX() is placed 80 px right of
            // the hero's bounds.
            attackTimer=0;
            if(unitType!='B'){
                if(!this.dead && bounds.getX()<=(250)){
                    GameUtils.trace("------------- monster move --------------");
                    setX(hero.bounds.x+80);
                }
            }
        }
        // The second placement makes labelBounds follow the scroll applied above.
        updateBarPosition();

        hero = battle.hero;
        // A living unit whose bounds.x is less than 60 px right of the hero's bounds.x sets the
        // hero's x to spawnX − 40; nothing happens while the hero's displayName is "heroSkillF1".
        float xLimit = hero.spawnX-40;

        if(!this.dead && !hero.displayName.equals("heroSkillF1")){
            if(bounds.x<(hero.bounds.x+60)) {
                hero.setX(xLimit);
            }
        }
    }

    /**
     * Boss bars stay up for as long as they are visible. Non-boss bars, except on 'H' kinds, hide
     * once hurtTimer passes hurtDuration; hurtTimer counts even while paused.
     */
    public void drawHealthBar(Batch batch, float delta) {
        // Health bar
        if(!GameUtils.idleScreenShown){
            if (healthBar == null){return;}

            // Bosses: draw the bar and title icon while visible
            if (unitType == 'B') {
                if (healthBar.isVisible()) {
                    Rectangle cr = this.bounds;
                    healthBar.setPosition(
                            cr.x + (cr.width) / 2f - barOffsetY,
                            (cr.y + barHeight)
                    );

                    healthBar.draw(batch, delta);
                    if (showTitle && titleIcon != null) {
                        // The title icon is drawn 58 px left of the bar at 45 by 35.
                        batch.draw(titleIcon, healthBar.getX() - 58, healthBar.getY() - 10, 45, 35);
                    }
                }
            } else if(unitKind!='H'){
                if (healthBar.isVisible()) {
                    Rectangle cr = this.bounds;
                    healthBar.setPosition(
                            cr.x + (cr.width) / 2f - barOffsetY,
                            (cr.y + barHeight)
                    );

                    healthBar.draw(batch, delta);
                }
                hurtTimer += frameDelta;
                if (hurtTimer > hurtDuration && healthBar != null) {
                    healthBar.setVisible(false);
                }
            }
        }
    }

    /**
     * A normal hit deals power. An enraged 'W' hit deals 4 times power and shakes the camera, and
     * other enraged hits deal 5 times, so power 200 gives 800 or 1000. Nothing happens when the
     * hero is dead.
     */
    public void triggerAttack() {
        Hero2 hero = battle.hero;
        if (hero.dead) {return;}

        if (bossEnraged) {
            // Enraged attack deals extra damage
            if (unitKind == 'W') {
                hero.takeDamage(this, "cooldownAttack", power * 4);
                GameData.getInstance().shakeCamera(10f, 250f, false, 0f);
            } else {
                hero.takeDamage(this, "cooldownAttack", power * 5);
            }
        } else {
            // Normal attack
            hero.takeDamage(this, "", power);
        }
    }


    @Override
    public void draw(Batch batch, float delta) {

        // The second argument is the parent alpha that libGDX passes to Actor.draw; it is used
        // here as an alpha factor.
        super.draw(batch, delta);

        // The health bar is drawn first, in the unit's tint, before any red tint is applied.
        batch.setColor(tint.r, tint.g, tint.b, tint.a * delta);
        drawHealthBar(batch, delta);

        // Dead units are forced into the dying rank every frame, and their charge and tint steps
        // are skipped.
        if (dead) {
            rank = 'D';
        } else {
            updateCharge(batch, delta);
            if (tinted) {
                drawTint(batch, delta);
            } else {
                batch.setColor(tint.r, tint.g, tint.b, tint.a * delta); // ensure normal color
            }
        }

        // Each rank draws its frame; idle and hit also count attackTimer and may start an attack.
        // Paused units are drawn but do not count, and 'Z' units never attack from idle.
        switch (rank) {
            case 'I': // Idle
                drawIdleFrame(batch, delta);
                if(GameUtils.paused){return;}
                if(this.unitKind == 'Z'){
                    return ;
                }
                attackTimer += frameDelta;
                checkAttackTrigger();
                break;

            case 'W':
                if(!GameUtils.paused) {steerAround(frameDelta, this.unitType);}
                drawAttackFrame(batch, delta);
                break;

            case 'T':
                drawBlink(batch, delta);
                break;

            case 'R':
                if(!GameUtils.paused) {attackTimer += frameDelta;}
                drawWalk(batch, delta);
                break;

            case 'A': // Attack
                drawAttack(batch, delta);
                break;
            case 'H': // Hit
                drawHitState(batch, delta);
                if(GameUtils.paused){return;}
                attackTimer += frameDelta;
                checkAttackTrigger();
                break;
            case 'D': // Die
                drawDying(batch, delta);
                // updateAnimation runs after the dying frame is drawn, so the removal frame is
                // still rendered.
                updateAnimation();
                break;
        }




    }
}
