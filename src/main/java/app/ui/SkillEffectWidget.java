package app.ui;

import app.asset.GameUtils;
import app.sound.GameSave;

import e2.l_2;

import f2.q_2;

import l1.n_2;
import l1.o_2;

/**
 * Draws one looping skill animation per slot type, with an optional floating icon and overlay
 * effects. All animations share stateTime, so they stay in step with each other.
 */
public class SkillEffectWidget extends q_2 {
    l1.a_2<o_2> skillAnim,effectAnim;
    f2.f_2 icon;
    l1.a_2<o_2> weaponAnim;
    float stateTime = 0;
    String type = "";
    boolean hasWeaponEffect = false;
    public boolean effectActive = false;
    public void setType(String type){
        this.type = type;
        // "s", "c" and "r" each show the icon of the weapon equipped for that slot, read from the
        // save when the type is set.
        if(this.type.equals("s") || this.type.equals("c") || this.type.equals("r")){
            initSkillAnim();
            if(this.type.equals("s")){
                String weaponSkill = GameSave.getInstance().getValue("equipWeaponS");
                icon = new f2.f_2(GameUtils.getAtlas("icon").m(weaponSkill));
                icon.o0(weaponSkill);
                icon.j0(P() + 48, R()+15, 65, 65);
            }
            else if(this.type.equals("c")){
                String weaponSkill = GameSave.getInstance().getValue("equipWeaponC");
                icon = new f2.f_2(GameUtils.getAtlas("icon").m(weaponSkill));
                icon.o0(weaponSkill);
                icon.j0(P() + 48, R()+15, 65, 65);
            }
            else{
                String weaponSkill = GameSave.getInstance().getValue("equipWeaponR");
                // An empty save value for the "r" slot falls back to "r1", so the atlas lookup
                // always gets a name.
                if(weaponSkill.length()==0)weaponSkill="r1";
                icon = new f2.f_2(GameUtils.getAtlas("icon").m(weaponSkill));
                icon.j0(P() + 50, R()+15, 60, 60);
                icon.o0(weaponSkill);
            }
            // Builds the same repeating up-5 then down-5 sequence on every icon, so all slot icons
            // bob alike.
            icon.m(e2.a_2.c(new l_2(e2.a_2.d(0,5,0.7f),e2.a_2.d(0,-5,0.7f))));
            H0(icon);
        }
        else if(this.type.equals("k")){
            initSkillAnim();
            n_2 a = GameUtils.getAtlas("effect");

            o_2[] farr = new o_2[32];
            for(int i=0;i<farr.length;i++)farr[i] = a.n("relectricity",i);
            // Type "k" only uses the reverse electricity frames. Its effect is drawn regardless of
            // effectActive.
            effectAnim = new l1.a_2<o_2>(0.035f, farr);
        }
        else if(this.type.equals("a")||this.type.equals("ae")) {
            if(this.type.equals("ae"))
                icon = new f2.f_2(GameUtils.getAtlas("artifact").m("aeu0"));
            else
                icon = new f2.f_2(GameUtils.getAtlas("artifact").m("af0"));
            icon.j0(P() + 53,R()+65,45,40);
            icon.m(e2.a_2.c(new l_2(e2.a_2.d(0,5,0.7f),e2.a_2.d(0,-5,0.7f))));
            H0(icon);

            n_2 a = GameUtils.getAtlas("object");
            o_2[] farr = new o_2[16];
            o_2 t = a.m("3grey-Sheet");
            // The 16 and 1 divisors must match the loop bounds and the farr length, or farr gets
            // null cells or t2 is over-read.
            o_2[][] t2 = t.s(t.c() / 16, t.b() / 1);
            int i = 0;
            for(int j=0;j<1;j++)for(int k=0;k<16;k++)farr[i++] = t2[j][k];
            // This sets skillAnim directly, so the later null check in initSkillAnim never
            // replaces it for these types.
            skillAnim = new l1.a_2<o_2>(0.08f, farr);
            w0(162,168);
        }
        else if(this.type.equals("h")){
            icon = new f2.f_2(GameUtils.getAtlas("icon").m("crystal"));
            icon.j0(P() + 44,R()+70,35,35);
            icon.m(e2.a_2.c(new l_2(e2.a_2.d(0,5,0.7f),e2.a_2.d(0,-5,0.7f))));
            H0(icon);

            n_2 a = GameUtils.getAtlas("object");
            o_2[] farr = new o_2[17];
            o_2 t = a.m("1-Sheet");
            o_2[][] t2 = t.s(t.c() / 17, t.b() / 1);
            int i = 0;
            for(int j=0;j<1;j++)for(int k=0;k<17;k++)farr[i++] = t2[j][k];
            skillAnim = new l1.a_2<o_2>(0.08f, farr);
            w0(150,130);

            n_2 effects = GameUtils.getAtlas("effect");
            o_2[] farr2 = new o_2[32];
            for(int k=0;k<farr2.length;k++)farr2[k] = effects.n("electricity",k);
            effectAnim = new l1.a_2<o_2>(0.033f, farr2);
        }
    }
    public void activateElectricity(){
        // An existing effectAnim is kept. After setType("h") or setType("k") this call only sets
        // the flag, and the frames stay as they were.
        if(effectAnim == null){
            n_2 effects = GameUtils.getAtlas("effect");
            o_2[] farr = new o_2[32];
            for(int k=0;k<farr.length;k++)farr[k] = effects.n("electricity",k);
            effectAnim = new l1.a_2<o_2>(0.032f, farr);
        }
        // effectActive only matters when drawing types "a" and "ae". Types "h" and "k" draw
        // effectAnim whenever it exists.
        effectActive = true;
    }
    public void activateReverseElectricity(){
        if(effectAnim == null){
            n_2 effects = GameUtils.getAtlas("effect");
            o_2[] farr = new o_2[32];
            for(int k=0;k<farr.length;k++)farr[k] = effects.n("relectricity",k);
            effectAnim = new l1.a_2<o_2>(0.032f, farr);
        }
        effectActive = true;
    }
    public void refreshWeapon(){
        // Cleared first so that switching away from a 25 weapon removes the glow. The cached
        // weaponAnim is kept for later reuse.
        hasWeaponEffect = false;
        if(type.equals("s")){
            String weaponSkill = GameSave.getInstance().getValue("equipWeaponS");
            // A new drawable is built only when the saved value differs from icon.D(). The value
            // is passed to o0 either way.
            if(!weaponSkill.equals(icon.D()))icon.K0(new g2.l_2(GameUtils.getAtlas("icon").m(weaponSkill)));
            icon.o0(weaponSkill);
            if(weaponSkill.equals("s25")){
                hasWeaponEffect = true;
            }
        }
        else if(type.equals("c")){
            String weaponSkill = GameSave.getInstance().getValue("equipWeaponC");
            if(!weaponSkill.equals(icon.D()))icon.K0(new g2.l_2(GameUtils.getAtlas("icon").m(weaponSkill)));
            icon.o0(weaponSkill);
            if(weaponSkill.equals("c25")){
                hasWeaponEffect = true;
            }
        }
        else{
            String weaponSkill = GameSave.getInstance().getValue("equipWeaponR");
            if(weaponSkill.length()==0)weaponSkill="r1";
            if(!weaponSkill.equals(icon.D()))icon.K0(new g2.l_2(GameUtils.getAtlas("icon").m(weaponSkill)));
            icon.o0(weaponSkill);
            if(weaponSkill.equals("r25")){
                hasWeaponEffect = true;
            }
        }
        if(hasWeaponEffect){
            if(weaponAnim == null) {
                o_2[] farr = new o_2[25];
                o_2 t = GameUtils.getAtlas("effect").m("weaponEffect7");
                // 5 by 5 cells are read row by row into 25 frames, filling farr from index 0 to
                // 24.
                o_2[][] t2 = t.s(t.c() / 5, t.b() / 5);
                int i = 0;
                for (int j = 0; j < 5; j++) {
                    for (int k = 0; k < 5; k++) {
                        farr[i++] = t2[j][k];
                    }
                }
                weaponAnim = new l1.a_2<o_2>(0.04f, farr);
            }
        }
    }
    public void initSkillAnim(){
        // Only the first call builds the animation and calls w0(170,86). Later calls change
        // nothing.
        if(skillAnim == null) {
            n_2 a = GameUtils.getAtlas("effect");
            o_2[] farr = new o_2[19];
            for (int i = 0; i < farr.length; i++) farr[i] = a.n("effect138_skill0", i);
            skillAnim = new l1.a_2<o_2>(0.043f, farr);
            w0(170,86);
        }
    }
    @Override
    public void l(float deltaTime) {
        super.l(deltaTime);
        stateTime += deltaTime;
    }

    @Override
    public void u(l1.b_2 batch, float parentAlpha) {
        if(type.equals("a") || type.equals("ae")) {
            batch.K(skillAnim.c(stateTime, true), P(), R()-25, O(), B());
            if(effectActive && effectAnim != null){
                batch.K(effectAnim.c(stateTime, true), P()+28,R()+36,110,110);
            }
        }
        else if(type.equals("h")) {
            batch.K(skillAnim.c(stateTime, true), P(), R()-10, O(), B());
        }
        else {
            // The weapon glow is drawn before the skill animation, so the skill frames cover it.
            if(hasWeaponEffect && weaponAnim != null){
                batch.K(weaponAnim.c(stateTime, true), P()+30,R()+13,120,120);
            }
            batch.K(skillAnim.c(stateTime, true), P(), R(), O(), B());
        }
        if(type.equals("h")) {
            if (effectAnim != null) {
                batch.K(effectAnim.c(stateTime, true), P()+36,R()+54,80,80);
            }
        }
        super.u(batch, parentAlpha);
        // Type "k" draws its electricity after super.u. Type "h" draws its effect before super.u.
        if(type.equals("k")) {
            if (effectAnim != null) {
                batch.K(effectAnim.c(stateTime, true), P()+30,R()+25,120,120);
            }
        }

    }
}
