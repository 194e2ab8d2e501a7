/*
 * Draws an animated skill slot whose look is chosen by setType from a one-letter code: "s", "c",
 * "r", "k", "a", "ae" or "h". Most codes add a bobbing icon child, and all of them build at least
 * one frame Animation from texture atlases. act advances stateTime, and draw uses it to pick
 * looping frames, so all animations share one clock. refreshWeapon re-reads the equipped weapon
 * from GameSave and turns the extra weapon animation on or off. setType must run before the first
 * draw, because every draw branch reads skillAnim.
 */
package app.ui;

import app.asset.GameUtils;
import app.sound.GameSave;

import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.Batch;

public class SkillEffectWidget extends Table {
    Animation<TextureRegion> skillAnim,effectAnim;
    Image icon;
    Animation<TextureRegion> weaponAnim;
    float stateTime = 0;
    String type = "";
    boolean hasWeaponEffect = false;
    public boolean effectActive = false;
    public void setType(String type){
        this.type = type;
        // These three codes share the 19-frame skill animation from initSkillAnim. Each shows a
        // weapon icon whose name comes from the saved equip value, and that name is kept in icon's
        // name so refreshWeapon can compare against it later.
        if(this.type.equals("s") || this.type.equals("c") || this.type.equals("r")){
            initSkillAnim();
            if(this.type.equals("s")){
                String weaponSkill = GameSave.getInstance().getValue("equipWeaponS");
                icon = new Image(GameUtils.getAtlas("icon").findRegion(weaponSkill));
                icon.setName(weaponSkill);
                icon.setBounds(getX() + 48, getY()+15, 65, 65);
            }
            else if(this.type.equals("c")){
                String weaponSkill = GameSave.getInstance().getValue("equipWeaponC");
                icon = new Image(GameUtils.getAtlas("icon").findRegion(weaponSkill));
                icon.setName(weaponSkill);
                icon.setBounds(getX() + 48, getY()+15, 65, 65);
            }
            else{
                String weaponSkill = GameSave.getInstance().getValue("equipWeaponR");
                // Only the "r" slot substitutes "r1" for an empty save value. "s" and "c" look up
                // whatever string is stored.
                if(weaponSkill.length()==0)weaponSkill="r1";
                icon = new Image(GameUtils.getAtlas("icon").findRegion(weaponSkill));
                icon.setBounds(getX() + 50, getY()+15, 60, 60);
                icon.setName(weaponSkill);
            }
            // The bob lasts 1.4 seconds per cycle: up 5 over 0.7 seconds, then down 5. Net
            // movement is zero, so the icon stays anchored.
            icon.addAction(Actions.forever(new SequenceAction(Actions.moveBy(0,5,0.7f),Actions.moveBy(0,-5,0.7f))));
            addActor(icon);
        }
        else if(this.type.equals("k")){
            initSkillAnim();
            TextureAtlas a = GameUtils.getAtlas("effect");

            // 32 frames at 0.035 seconds loop every 1.12 seconds. Because effectAnim is set here,
            // later activate calls keep these frames.
            TextureRegion[] farr = new TextureRegion[32];
            for(int i=0;i<farr.length;i++)farr[i] = a.findRegion("relectricity",i);
            effectAnim = new Animation<TextureRegion>(0.035f, farr);
        }
        else if(this.type.equals("a")||this.type.equals("ae")) {
            if(this.type.equals("ae"))
                icon = new Image(GameUtils.getAtlas("artifact").findRegion("aeu0"));
            else
                icon = new Image(GameUtils.getAtlas("artifact").findRegion("af0"));
            icon.setBounds(getX() + 53,getY()+65,45,40);
            icon.addAction(Actions.forever(new SequenceAction(Actions.moveBy(0,5,0.7f),Actions.moveBy(0,-5,0.7f))));
            addActor(icon);

            TextureAtlas a = GameUtils.getAtlas("object");
            TextureRegion[] farr = new TextureRegion[16];
            TextureRegion t = a.findRegion("3grey-Sheet");
            // Cuts one sheet row into 16 equal frames. For example, a 1600-wide region gives
            // 100-wide frames. This branch never calls initSkillAnim, so this skillAnim and this
            // size are the only ones.
            TextureRegion[][] t2 = t.split(t.getRegionWidth() / 16, t.getRegionHeight() / 1);
            int i = 0;
            for(int j=0;j<1;j++)for(int k=0;k<16;k++)farr[i++] = t2[j][k];
            skillAnim = new Animation<TextureRegion>(0.08f, farr);
            setSize(162,168);
        }
        else if(this.type.equals("h")){
            icon = new Image(GameUtils.getAtlas("icon").findRegion("crystal"));
            icon.setBounds(getX() + 44,getY()+70,35,35);
            icon.addAction(Actions.forever(new SequenceAction(Actions.moveBy(0,5,0.7f),Actions.moveBy(0,-5,0.7f))));
            addActor(icon);

            TextureAtlas a = GameUtils.getAtlas("object");
            TextureRegion[] farr = new TextureRegion[17];
            TextureRegion t = a.findRegion("1-Sheet");
            // Same slicing as the "a" branch, but into 17 columns.
            TextureRegion[][] t2 = t.split(t.getRegionWidth() / 17, t.getRegionHeight() / 1);
            int i = 0;
            for(int j=0;j<1;j++)for(int k=0;k<17;k++)farr[i++] = t2[j][k];
            skillAnim = new Animation<TextureRegion>(0.08f, farr);
            setSize(150,130);

            TextureAtlas effects = GameUtils.getAtlas("effect");
            TextureRegion[] farr2 = new TextureRegion[32];
            for(int k=0;k<farr2.length;k++)farr2[k] = effects.findRegion("electricity",k);
            effectAnim = new Animation<TextureRegion>(0.033f, farr2);
        }
    }
    /**
     * Frames are built only when effectAnim is null, so a widget already set up as "k" or "h"
     * keeps its existing frames and frame time. Only the "a"/"ae" draw path checks effectActive.
     * The "h" and "k" paths draw effectAnim whenever it exists.
     */
    public void activateElectricity(){
        if(effectAnim == null){
            TextureAtlas effects = GameUtils.getAtlas("effect");
            TextureRegion[] farr = new TextureRegion[32];
            for(int k=0;k<farr.length;k++)farr[k] = effects.findRegion("electricity",k);
            effectAnim = new Animation<TextureRegion>(0.032f, farr);
        }
        effectActive = true;
    }
    /**
     * Differs from activateElectricity only in the region name used when effectAnim is still null.
     */
    public void activateReverseElectricity(){
        if(effectAnim == null){
            TextureAtlas effects = GameUtils.getAtlas("effect");
            TextureRegion[] farr = new TextureRegion[32];
            for(int k=0;k<farr.length;k++)farr[k] = effects.findRegion("relectricity",k);
            effectAnim = new Animation<TextureRegion>(0.032f, farr);
        }
        effectActive = true;
    }
    /**
     * Any type other than "s" or "c" takes the "equipWeaponR" branch and calls icon methods. Call
     * it only after setType with "s", "c" or "r", since other codes leave icon null or use
     * artifact icons.
     */
    public void refreshWeapon(){
        hasWeaponEffect = false;
        if(type.equals("s")){
            String weaponSkill = GameSave.getInstance().getValue("equipWeaponS");
            // A new drawable is built only when the saved value differs from icon.getName(). The
            // value is passed to setName either way.
            if(!weaponSkill.equals(icon.getName()))icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponSkill)));
            icon.setName(weaponSkill);
            if(weaponSkill.equals("s25")){
                hasWeaponEffect = true;
            }
        }
        else if(type.equals("c")){
            String weaponSkill = GameSave.getInstance().getValue("equipWeaponC");
            if(!weaponSkill.equals(icon.getName()))icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponSkill)));
            icon.setName(weaponSkill);
            if(weaponSkill.equals("c25")){
                hasWeaponEffect = true;
            }
        }
        else{
            String weaponSkill = GameSave.getInstance().getValue("equipWeaponR");
            if(weaponSkill.length()==0)weaponSkill="r1";
            if(!weaponSkill.equals(icon.getName()))icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponSkill)));
            icon.setName(weaponSkill);
            if(weaponSkill.equals("r25")){
                hasWeaponEffect = true;
            }
        }
        if(hasWeaponEffect){
            // Built once and kept even after hasWeaponEffect turns false. draw checks the flag, so
            // an unequipped weapon stops showing without the animation being freed.
            if(weaponAnim == null) {
                TextureRegion[] farr = new TextureRegion[25];
                TextureRegion t = GameUtils.getAtlas("effect").findRegion("weaponEffect7");
                // A 5×5 grid is read row by row into 25 frames. At 0.04 seconds each, one loop
                // takes 1.0 second.
                TextureRegion[][] t2 = t.split(t.getRegionWidth() / 5, t.getRegionHeight() / 5);
                int i = 0;
                for (int j = 0; j < 5; j++) {
                    for (int k = 0; k < 5; k++) {
                        farr[i++] = t2[j][k];
                    }
                }
                weaponAnim = new Animation<TextureRegion>(0.04f, farr);
            }
        }
    }
    /**
     * The null check means a second call neither rebuilds the frames nor resets the size to
     * 170×86.
     */
    public void initSkillAnim(){
        if(skillAnim == null) {
            TextureAtlas a = GameUtils.getAtlas("effect");
            TextureRegion[] farr = new TextureRegion[19];
            for (int i = 0; i < farr.length; i++) farr[i] = a.findRegion("effect138_skill0", i);
            skillAnim = new Animation<TextureRegion>(0.043f, farr);
            setSize(170,86);
        }
    }
    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);
        // stateTime advances whether or not the game is paused.
        stateTime += deltaTime;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(type.equals("a") || type.equals("ae")) {
            // Sizes come from getWidth/getHeight, so the setSize calls in setType decide how big
            // the skill frames are drawn.
            batch.draw(skillAnim.getKeyFrame(stateTime, true), getX(), getY()-25, getWidth(), getHeight());
            if(effectActive && effectAnim != null){
                batch.draw(effectAnim.getKeyFrame(stateTime, true), getX()+28,getY()+36,110,110);
            }
        }
        else if(type.equals("h")) {
            batch.draw(skillAnim.getKeyFrame(stateTime, true), getX(), getY()-10, getWidth(), getHeight());
        }
        else {
            // The weapon effect goes underneath the skill animation because it is drawn first.
            if(hasWeaponEffect && weaponAnim != null){
                batch.draw(weaponAnim.getKeyFrame(stateTime, true), getX()+30,getY()+13,120,120);
            }
            batch.draw(skillAnim.getKeyFrame(stateTime, true), getX(), getY(), getWidth(), getHeight());
        }
        if(type.equals("h")) {
            if (effectAnim != null) {
                batch.draw(effectAnim.getKeyFrame(stateTime, true), getX()+36,getY()+54,80,80);
            }
        }
        // super.draw paints the children, so the bobbing icon appears above everything drawn
        // before this line.
        super.draw(batch, parentAlpha);
        // Type "k" draws its electricity after super.draw. Type "h" draws its effect before super.draw.
        if(type.equals("k")) {
            if (effectAnim != null) {
                batch.draw(effectAnim.getKeyFrame(stateTime, true), getX()+30,getY()+25,120,120);
            }
        }

    }
}
