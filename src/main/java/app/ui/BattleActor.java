/*
 * Holds one battle unit's state: health, energy, hit and combo counters, and lock, hide, defeat
 * and escape flags. setupBattle or setupUnit first calls reset, then stores the Hero and callback
 * arrays, then calls loadStats, which reads level and type from that Hero under unitName. Each
 * unpaused act adds frameDelta to elapsed and shifts X, either with the battlefield drag or
 * leftward in godMode. die sets active and removes the actor, so isFinished turns true until
 * clearFinished clears it again.
 */
package app.ui;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.battle.ui.ValueDisplay;
import app.sound.GameData;
import app.sound.Updatable;

import game.enemy.Hero;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.Batch;

public class BattleActor extends ValueDisplay implements Updatable
{
 public boolean active;
 public Animation<TextureRegion> animation;
 public Color tint = null;
 public String unitName = "", unitType = "";
 public float unitLevel = 0;
 public Vector2 hitBox = new Vector2();
 public float elapsed = 0;
 public float moveSpeed = 0;
 public float maxHealth = 100,health = 0,maxEnergy = 100,energy = 0;
 public boolean isLocked = false;
 public boolean isHidden = false;
 public float offsetX = 0, offsetY = 0;
 public int hitCount = 0,comboCount = 0;
 public float damage = 0;
 public boolean pathEnabled = true;
 public Rectangle pathState = new Rectangle();
 // Secondary area of a projectile (the landing spot of a falling spike, the shard's top).
 public Rectangle idleAnim = new Rectangle();
 public Array<BattleUnit> onComplete;
 protected Hero stage,unit;
 protected Array<Hero> onFinish;
 public boolean isDefeated = false;
 public boolean isEscaping = false;

 public BattleActor()
 {
  this.tint = getColor();
 }
 /**
  * Setting active before remove() is what makes isFinished report true once the actor has left its
  * stage.
  */
 public void die()
 {
  this.active = true;
  remove();
 }
 /**
  * Only flags, counters and health are cleared. Health drops to 0, not to maxHealth. maxHealth,
  * maxEnergy, energy, offsets, tint, animation and the stored Hero references keep their values.
  */
 public void reset()
 {
  this.active = false;
  pathEnabled = true;
  isDefeated = false;
  isEscaping = false;
  isLocked = false;
  isHidden = false;
  elapsed = 0;
  moveSpeed = 0;
  hitCount = 0;
  comboCount = 0;
  damage = 0;
  health = 0;
 }
 /**
  * The order matters: reset runs first, and loadStats runs last because it reads unit and
  * unitName. A null unit fails there. stage is always taken from the battle's hero, not from a
  * parameter.
  */
 public void setupBattle(Hero unit,Array<Hero> onFinish,Array<BattleUnit> onComplete,String unitName)
 {
  reset();
  this.stage = GameData.getInstance().battle.hero;
  this.unit = unit;
  this.onFinish = onFinish;
  this.onComplete = onComplete;
  this.unitName = unitName;
  loadStats();
 }
 /**
  * Same sequence as setupBattle, but stage and onFinish keep whatever an earlier setup stored.
  */
 public void setupUnit(Hero unit,Array<BattleUnit> onComplete,String unitName)
 {
  reset();
  this.unit = unit;
  this.onComplete = onComplete;
  this.unitName = unitName;
  loadStats();
 }
 /**
  * Delegates the decision to GameData.dealDamage, using the level and type that loadStats filled
  * in. Calling it before any setup passes a null unit.
  */
 public boolean canUse(BattleUnit target)
 {
  return GameData.getInstance().dealDamage(unit,target,unitName,unitType,unitLevel);
 }
 public void loadStats()
 {
  unitLevel = unit.getDataFloat(unitName);
  unitType = unit.getDisplayName(unitName);
 }
 @Override
 public boolean isFinished() {return this.active;}
 @Override
 public void clearFinished()
 {
  this.elapsed = 0;
  this.active = false;
 }
 @Override
 public void act(float delta)
 {
  super.act(delta);
  if(!GameUtils.paused)
  {
    // elapsed grows by this.frameDelta rather than by delta. Nothing here advances while
    // GameUtils.paused is true.
    this.elapsed += this.frameDelta;
    // follow the scrolling of the battlefield
    if(GameData.getInstance().battle.hero.cooldownActive && pathEnabled){
      float move = GameData.getInstance().battle.dragAmount();
      // The actor follows the scroll only while pullDistance is at or below pullLimit.
      if(GameData.getInstance().battle.pullDistance<=GameData.getInstance().battle.pullLimit){
        setX(getX()+move);
      }
    }
    else if(GameData.getInstance().battle.godMode && pathEnabled){
      // Scrolls left by hero speed per frame. For example, moveSpeed 200 with frameDelta 0.016
      // moves the actor 3.2 units left.
      setX(getX()-GameData.getInstance().battle.hero.moveSpeed*this.frameDelta);
    }
  }
 }

 @Override
 public void draw(Batch batch,float alpha)
 {
  super.draw(batch,alpha);
  Color c = tint;
  // The tint's last component is scaled by alpha. It is passed to batch.setColor only after
  // super.draw has drawn.
  batch.setColor(c.r,c.g,c.b,c.a*alpha);
 }
}
