/*
 * Shows the end-of-stage banner: a panel with a subtitle, a title typed out letter by letter, and
 * a looping victory animation. showResult sets the subtitle text by mode, resets the timer,
 * chooses whether anything is shown, and queues a delayed success sound. act advances the timer
 * only while the game is unpaused. draw either renders the banner until triggerTime and then
 * removes itself, or draws nothing and removes itself after 0.9 seconds.
 */
package app.ui;

import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.SoundManager;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

public class VictoryBanner extends Actor
{
 private float timer = 0.0f,triggerTime = 1.2f;
 private boolean showing = false;
 private float progress = 0;
 Table panel = null;
 char mode = 'W';
 Label subtitle,titleLabel;
 private Animation<TextureRegion> victoryAnim;
 public VictoryBanner()
 {
  panel = new Table();
  panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("title_btn_start")));
  // With width 360 and x at designWidth/2 − 180, the panel is horizontally centered.
  panel.setBounds(Assets.designWidth/2 - 180,Assets.designHeight  - 310,360,120);
  panel.setOrigin(1);
  this.subtitle = new Label("",GameUtils.getPrimaryButtonStyle());
  this.subtitle.setBounds(0,70,panel.getWidth(),20);
  this.subtitle.setFontScale(1.05f);
  this.subtitle.setAlignment(1);

  this.titleLabel = new Label("VICTORY",GameUtils.getNavButtonStyle());
  this.titleLabel.setBounds(0,30,panel.getWidth(),20);
  this.titleLabel.setAlignment(1);
  this.titleLabel.setColor(Color.ORANGE);
  this.titleLabel.setFontScale(1.35f);
  panel.addActor(titleLabel);
  panel.addActor(subtitle);
  TextureAtlas a = GameUtils.getAtlas("effect");
  TextureRegion[] farr = new TextureRegion[15];
  for(int i=0;i<farr.length;i++)farr[i] = a.findRegion("effect236",i);
  // 15 frames at 0.05 seconds make a 0.75-second loop, so by the 1.2-second trigger it has run
  // about 1.6 times.
  victoryAnim = new Animation<TextureRegion>(0.05f, farr);
 }
 public void showResult(char mode,int stageLevel,boolean unlockOther)
 {
  this.mode = mode;
  this.timer = 0;
  this.triggerTime = 1.2f;
  // unlockOther alone decides whether draw shows the banner or only waits out 0.9 seconds.
  this.showing = unlockOther;
  if(this.mode=='P') {
    this.subtitle.setText(GameUtils.localize("promotion" + stageLevel)+" "+GameUtils.localize("other.promotion"));
    this.titleLabel.setText("CLEAR");
    // Promotion results stay on screen 0.3 seconds longer than the 1.2-second default.
    this.triggerTime = 1.5f;
  }
  else if(this.mode=='W')
  {
    int stageIndex = GameUtils.getStageLevel(stageLevel);
    this.subtitle.setText(GameUtils.localize("stage.info." +stageIndex)+" "+GameUtils.formatStageLabel(stageLevel));
    this.titleLabel.setText("CLEAR");
  }
  else if(this.mode=='H')
  {
    this.subtitle.setText(GameUtils.localize("menu.battle.H"));
    this.titleLabel.setText("CLEAR");
  }
  // This runs after every mode branch, so the title starts empty whatever the mode. draw then
  // rebuilds it from the timer.
  this.titleLabel.setText("");
  SoundManager.getInstance().playSoundDelayed("success3",0.6f,1500L);
 }
 @Override
 public void act(float delta)
 {
  super.act(delta);
  if(!GameUtils.paused)
  {
    timer += delta;
  }
 }
 @Override
 public void draw(Batch batch, float parentAlpha)
 {
  super.draw(batch,parentAlpha);
  if (showing)
  {
   // The panel is drawn by hand here rather than as a stage child, so it appears only while
   // showing is true.
   panel.draw(batch,parentAlpha);
   // reveal the title one letter at a time
   if(timer<=0.04) this.titleLabel.setText("V");
   else if(timer<=0.08) this.titleLabel.setText("VI");
   else if(timer<=0.12) this.titleLabel.setText("VIC");
   else if(timer<=0.16) this.titleLabel.setText("VICT");
   else if(timer<=0.20) this.titleLabel.setText("VICTO");
   else if(timer<=0.25) this.titleLabel.setText("VICTOR");
   else if(timer<=0.30) this.titleLabel.setText("VICTORY");
   // The animation is 320 wide and centered horizontally, with its bottom 160 below the panel's
   // bottom.
   batch.draw(victoryAnim.getKeyFrame(timer, true),Assets.designWidth/2 - 160,panel.getY()-160,320,400);
   // timer only advances while GameUtils.paused is false. Until then c0() is never reached.
   if(timer>= triggerTime)remove();
  }
  else
  {
   // In the non-showing case nothing is drawn. The actor only waits 0.9 seconds of unpaused time
   // and then removes itself.
   if (timer >= 0.9f)remove();
  }
 }
}
