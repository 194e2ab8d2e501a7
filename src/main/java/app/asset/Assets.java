package app.asset;

import audio.MusicAsset;
import audio.SoundAsset;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader.FreeTypeFontLoaderParameter;

import core.General;

import files.TextFile;

import graphics.BitmapFont;
import graphics.TextureAtlas;

import font.FontLoader;

import manager.AssetManager;

import render.Color;

import resolvers.InternalResolver;

/**
 * 에셋 관리자
 */
public class Assets {
    static public AssetManager manager;
    /** 기준 화면 해상도 너비 */
    public static int designWidth = 720;
    /** 기준 화면 해상도 높이 */
    public static int designHeight = 1280;

    /** 암갈색 버튼 */
    public static String darkButtonName = "common_btn_dark";
    /** 갈색 버튼 */
    public static String brownButtonName = "common_btn_brown";
    /** 비활성화 버튼 */
    public static String disabledButtonName = "common_btn_disable";
    /** 기본 다국어 폰트 */
    public static String koFont1Name = "font_ko1.otf";
    public static String koFont2Name = "font_ko2.otf";
    /** 기본 숫자폰트 */
    public static String numFont1Name = "font_num1.otf";
    public static String numFont2Name = "font_num2.otf";
    public static String numFont3Name = "font_num3.otf";
    /** 텍스쳐 아틀라스 경로 */
    public static String crystalAtlasPath = "image/monster/crystal/crystal.atlas";
    public static String runeAtlasPath = "image/monster/rune/rune.atlas";
    public static String boarAtlasPath = "image/monster/boar/boar.atlas";
    public static String chaosAtlasPath = "image/monster/chaos/chaos.atlas";
    public static String ancientBossAtlasPath = "image/monster/ancientBoss/ancientBoss.atlas";
    public static String attrBossAtlasPath = "image/monster/attrBoss/attrBoss.atlas";
    public static String bossMonster2AtlasPath = "image/monster/bossMonster2/bossMonster2.atlas";

    /**
     * 매니져 생성
     */
    public static void createManager() {
        manager = new AssetManager();
    }

    /**
     * 에셋 로더
     */
    public static void loadAssets(String effectType) {
        /** 폰트 로더 */
        InternalResolver local = new InternalResolver();
        manager.k0(FreeTypeFontGenerator.class, new FontLoader(local));
        manager.l0(BitmapFont.class, ".otf", new FreetypeFontLoader(local));

        TextFile textFile = General.e.b("font/fontInfo.txt");
        FreeTypeFontLoaderParameter paramKo1 = new FreeTypeFontLoaderParameter();
        paramKo1.b = "font/NEXONLv1GothicBold.ttf";
        paramKo1.c.a = 20;
        paramKo1.c.o = 4;
        paramKo1.c.d = Color.e;
        paramKo1.c.t = textFile.r("UTF-16");
        manager.i0(koFont1Name, BitmapFont.class, paramKo1);

        FreeTypeFontLoaderParameter paramKo22 = new FreeTypeFontLoaderParameter();
        paramKo22.b = "font/NEXONLv1GothicBold.ttf";
        paramKo22.c.a = 17;
        paramKo22.c.o = 4;
        paramKo22.c.d = Color.e;
        paramKo22.c.t = textFile.r("UTF-16");
        paramKo22.c.h = Color.i;
        paramKo22.c.g = 0.9f;
        manager.i0(koFont2Name, BitmapFont.class, paramKo22);

        FreeTypeFontLoaderParameter paramNum1 = new FreeTypeFontLoaderParameter();
        paramNum1.b = "font/karma_suture.otf";
        paramNum1.c.a = 18;
        paramNum1.c.d = Color.e;
        manager.i0(numFont1Name, BitmapFont.class, paramNum1);

        FreeTypeFontLoaderParameter paramNum2 = new FreeTypeFontLoaderParameter();
        paramNum2.b = "font/karma_suture.otf";
        paramNum2.c.a = 25;
        paramNum2.c.d = Color.e;
        paramNum2.c.h = Color.i;
        paramNum2.c.g = 1.2f;
        manager.i0(numFont2Name, BitmapFont.class, paramNum2);

        FreeTypeFontLoaderParameter paramNum3 = new FreeTypeFontLoaderParameter();
        paramNum3.b = "font/Galmuri11-Bold.ttf";
        paramNum3.c.a = 20;
        paramNum3.c.d = Color.e;
        paramNum3.c.t = textFile.r("UTF-16");
        manager.i0(numFont3Name, BitmapFont.class, paramNum3);

        /** TextureAtlas */
        manager.h0("image/gui/gui.atlas", TextureAtlas.class); // 사용
        manager.h0("image/icon/icon.atlas", TextureAtlas.class); // 사용

        manager.h0("image/effect/effect.atlas", TextureAtlas.class); // 사용
        manager.h0("image/artifact/artifact.atlas", TextureAtlas.class); // 사용
        manager.h0("image/hero/hero.atlas", TextureAtlas.class); // 사용
        manager.h0("image/hero2/hero2.atlas", TextureAtlas.class); // 사용
        manager.h0("image/pet/pet.atlas", TextureAtlas.class); // 사용
        manager.h0("image/petFly/petFly.atlas", TextureAtlas.class); // 사용
        manager.h0("image/monster/monster.atlas", TextureAtlas.class); // 사용
        manager.h0("image/monster/demon/demon.atlas", TextureAtlas.class); // 사용
        manager.h0("image/monster/bossMonster/bossMonster.atlas", TextureAtlas.class); // 사용

        manager.h0("image/map/map.atlas", TextureAtlas.class); // 사용

        manager.h0("image/monster/promoIdle/promoIdle.atlas", TextureAtlas.class); // 사용

        manager.h0("image/skill/skill.atlas", TextureAtlas.class); // 사용
        manager.h0("image/skill2/skill2.atlas", TextureAtlas.class); // 사용
        manager.h0("image/skill3/skill3.atlas", TextureAtlas.class); // 사용

        manager.h0("image/effect/effect.atlas", TextureAtlas.class); // 사용
        manager.h0("image/hit/hit.atlas", TextureAtlas.class); // 사용
        manager.h0("image/object/object.atlas", TextureAtlas.class); // 사용

        /** 사운드 */
        manager.h0("sound/weapon.mp3", SoundAsset.class);
        manager.h0("sound/heroWeapon.mp3", SoundAsset.class);
        manager.h0("sound/blood.mp3", SoundAsset.class);
        manager.h0("sound/dragon.mp3", SoundAsset.class);
        manager.h0("sound/coin.mp3", SoundAsset.class);
        manager.h0("sound/battle.mp3", SoundAsset.class);

        manager.h0("sound/menuClick1.mp3", SoundAsset.class);
        manager.h0("sound/click1.mp3", SoundAsset.class);
        manager.h0("sound/click2.mp3", SoundAsset.class);
        manager.h0("sound/click4.mp3", SoundAsset.class);
        manager.h0("sound/glassbell.mp3", SoundAsset.class);
        manager.h0("sound/coinDouble3.mp3", SoundAsset.class);
        manager.h0("sound/clash01.mp3", SoundAsset.class);
        manager.h0("sound/clash02.mp3", SoundAsset.class);
        manager.h0("sound/clash03.mp3", SoundAsset.class);
        manager.h0("sound/orchestra.mp3", SoundAsset.class);
        manager.h0("sound/boxCall.mp3", SoundAsset.class);
        manager.h0("sound/sfx_sounds_interaction3.mp3", SoundAsset.class);
        manager.h0("sound/SynthChime1.mp3", SoundAsset.class);
        manager.h0("sound/mixkit-fairy-bell-bless.mp3", SoundAsset.class);
        manager.h0("sound/fail.mp3", SoundAsset.class);
        manager.h0("sound/ui_item_equip.mp3", SoundAsset.class);
        manager.h0("sound/explosion1.mp3", SoundAsset.class);
        manager.h0("sound/explosion2.mp3", SoundAsset.class);
        manager.h0("sound/boomWick.mp3", SoundAsset.class);
        manager.h0("sound/skill1.mp3", SoundAsset.class);
        manager.h0("sound/skill4.mp3", SoundAsset.class);
        manager.h0("sound/skill5.mp3", SoundAsset.class);
        manager.h0("sound/heroBuff.mp3", SoundAsset.class);
        manager.h0("sound/touchSkill.mp3", SoundAsset.class);
        manager.h0("sound/magic2.mp3", SoundAsset.class);
        manager.h0("sound/windSkill.mp3", SoundAsset.class);
        manager.h0("sound/heroAtk2.mp3", SoundAsset.class);
        manager.h0("sound/snare.mp3", SoundAsset.class);
        manager.h0("sound/hit2.mp3", SoundAsset.class);
        manager.h0("sound/arrowSkill.mp3", SoundAsset.class);
        manager.h0("sound/swordHitSwing.mp3", SoundAsset.class);
        manager.h0("sound/rush.mp3", SoundAsset.class);
        manager.h0("sound/skill_magic04.mp3", SoundAsset.class);
        manager.h0("sound/skill_magic24.mp3", SoundAsset.class);
        manager.h0("sound/spell_holy05.mp3", SoundAsset.class);
        manager.h0("sound/Fire_Hit_01.mp3", SoundAsset.class);
        manager.h0("sound/Fire_Hit_02.mp3", SoundAsset.class);
        manager.h0("sound/Fire_Hit_03.mp3", SoundAsset.class);
        manager.h0("sound/Fire_Magic_Whoosh_01.mp3", SoundAsset.class);
        manager.h0("sound/Fire_Magic_Whoosh_02.mp3", SoundAsset.class);
        manager.h0("sound/Wind_Hit_01.mp3", SoundAsset.class);
        manager.h0("sound/Wind_Hit_02.mp3", SoundAsset.class);
        manager.h0("sound/Wind_Hit_03.mp3", SoundAsset.class);
        manager.h0("sound/Wind_Whoosh_01.mp3", SoundAsset.class);
        manager.h0("sound/Wind_Whoosh_02.mp3", SoundAsset.class);
        manager.h0("sound/Lighting_Hit_01.mp3", SoundAsset.class);
        manager.h0("sound/Lighting_Hit_02.mp3", SoundAsset.class);
        manager.h0("sound/Lighting_Hit_03.mp3", SoundAsset.class);
        manager.h0("sound/Lighting_Magic_Buff_01.mp3", SoundAsset.class);
        manager.h0("sound/Lighting_Magic_Buff_02.mp3", SoundAsset.class);
        manager.h0("sound/Dark_Hit_03.mp3", SoundAsset.class);
        manager.h0("sound/Dark_Magic_Whoosh_02.mp3", SoundAsset.class);
        manager.h0("sound/Dark_Spell_01.mp3", SoundAsset.class);
        manager.h0("sound/Dark_Resurrection.mp3", SoundAsset.class);
        manager.h0("sound/Dark_Magic_Buff_01.mp3", SoundAsset.class);
        manager.h0("sound/Dark_Magic_Buff_03.mp3", SoundAsset.class);
        manager.h0("sound/Ice_conjure.mp3", SoundAsset.class);
        manager.h0("sound/Ice_hit_02.mp3", SoundAsset.class);
        manager.h0("sound/Ice_hit_03.mp3", SoundAsset.class);
        manager.h0("sound/Mayo_BasicAttack_Hit.mp3", SoundAsset.class);
        manager.h0("sound/Water_Hit_01.mp3", SoundAsset.class);
        manager.h0("sound/Rocks_Hit_01.mp3", SoundAsset.class);
        manager.h0("sound/Rocks_Hit_02.mp3", SoundAsset.class);
        /** mp3 */
        manager.h0("music/Battle_Endless_Enemies.mp3", MusicAsset.class);

        manager.h0("music/01_Elderwyrm_LOOP.mp3", MusicAsset.class);
        manager.h0("music/05_Knight Errant_LOOP.mp3", MusicAsset.class);
        manager.h0("music/07_Doom-of-the-Living_LOOP.mp3", MusicAsset.class);
        manager.h0("music/15_Anxious-Heart_LOOP.mp3", MusicAsset.class);

        manager.h0("music/03_A Dire Foe_LOOP.mp3", MusicAsset.class);
        manager.h0("music/09_Cruel-Adversary_LOOP.mp3", MusicAsset.class);
        manager.h0("music/13_Fae-Encounter_LOOP.mp3", MusicAsset.class);
        manager.h0("music/Epic_Action_Loop.mp3", MusicAsset.class);
        manager.h0("music/Epic_Boss_Fight_Loop.mp3", MusicAsset.class);
        manager.h0("music/Theme_Infamous_Evildoer.mp3", MusicAsset.class);
    }
}
