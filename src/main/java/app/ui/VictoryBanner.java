package app.ui;

import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.SoundManager;

import f2.q_2;

import g2.l_2;

import l1.n_2;
import l1.o_2;

public class VictoryBanner extends d2.b_2
{
 private float timer = 0.0f,triggerTime = 1.2f;
 private boolean showing = false;
 private float progress = 0;
 q_2 panel = null;
 char mode = 'W';
 f2.i_2 subtitle,titleLabel;
 private l1.a_2<o_2> victoryAnim;
 public VictoryBanner()
 {
  panel = new q_2();
  panel.G1(new l_2(GameUtils.getAtlas("gui").m("title_btn_start")));
  panel.j0(Assets.designWidth/2 - 180,Assets.designHeight  - 310,360,120);
  panel.p0(1);
  this.subtitle = new f2.i_2("",GameUtils.getPrimaryButtonStyle());
  this.subtitle.j0(0,70,panel.O(),20);
  this.subtitle.R0(1.05f);
  this.subtitle.O0(1);

  this.titleLabel = new f2.i_2("VICTORY",GameUtils.getNavButtonStyle());
  this.titleLabel.j0(0,30,panel.O(),20);
  this.titleLabel.O0(1);
  this.titleLabel.l0(k1.b_2.A);
  this.titleLabel.R0(1.35f);
  panel.H0(titleLabel);
  panel.H0(subtitle);
  n_2 a = GameUtils.getAtlas("effect");
  o_2[] farr = new o_2[15];
  for(int i=0;i<farr.length;i++)farr[i] = a.n("effect236",i);
  victoryAnim = new l1.a_2<o_2>(0.05f, farr);
 }
 public void showResult(char mode,int stageLevel,boolean unlockOther)
 {
  this.mode = mode;
  this.timer = 0;
  this.triggerTime = 1.2f;
  // With unlockOther false, nothing is drawn and c0() runs once timer reaches 0.9.
  this.showing = unlockOther;
  if(this.mode=='P') {
    this.subtitle.U0(GameUtils.localize("promotion" + stageLevel)+" "+GameUtils.localize("other.promotion"));
    this.titleLabel.U0("CLEAR");
    // 'P' keeps the banner 1.5 instead of 1.2. Both values are reset on every call.
    this.triggerTime = 1.5f;
  }
  else if(this.mode=='W')
  {
    int stageIndex = GameUtils.getStageLevel(stageLevel);
    this.subtitle.U0(GameUtils.localize("stage.info." +stageIndex)+" "+GameUtils.formatStageLabel(stageLevel));
    this.titleLabel.U0("CLEAR");
  }
  else if(this.mode=='H')
  {
    this.subtitle.U0(GameUtils.localize("menu.battle.H"));
    this.titleLabel.U0("CLEAR");
  }
  // The label starts empty so the reveal in u builds it from the first letter.
  this.titleLabel.U0("");
  SoundManager.getInstance().playSoundDelayed("success3",0.6f,1500L);
 }
 @Override
 public void l(float delta)
 {
  super.l(delta);
  if(!GameUtils.musicEnabled)
  {
    timer += delta;
  }
 }
 @Override
 public void u(l1.b_2 batch, float parentAlpha)
 {
  super.u(batch,parentAlpha);
  if (showing)
  {
   panel.u(batch,parentAlpha);
   // reveal the title one letter at a time
   if(timer<=0.04) this.titleLabel.U0("V");
   else if(timer<=0.08) this.titleLabel.U0("VI");
   else if(timer<=0.12) this.titleLabel.U0("VIC");
   else if(timer<=0.16) this.titleLabel.U0("VICT");
   else if(timer<=0.20) this.titleLabel.U0("VICTO");
   else if(timer<=0.25) this.titleLabel.U0("VICTOR");
   else if(timer<=0.30) this.titleLabel.U0("VICTORY");
   batch.K(victoryAnim.c(timer, true),Assets.designWidth/2 - 160,panel.R()-160,320,400);
   // timer only advances while GameUtils.musicEnabled is false. Until then c0() is never reached.
   if(timer>= triggerTime)c0();
  }
  else
  {
   if (timer >= 0.9f)c0();
  }
 }
}
