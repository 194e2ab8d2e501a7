/*
 * Holds one shared libGDX AssetManager and queues every font, texture atlas, sound and music track
 * the game needs, under string keys that later lookups must repeat exactly. createManager must run
 * before loadAssets, since loadAssets uses the static manager directly. loadAssets only queues
 * work: the files load when the manager is updated or told to finish, and each asset is then
 * fetched by the same name and type. The public static strings give shared names for fonts,
 * buttons and extra monster atlases.
 */
package app.asset;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader.FreeTypeFontLoaderParameter;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.files.FileHandle;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import font.FontLoader;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;

/**
 * 에셋 관리자
 */
public class Assets {
    /**
     * Null until createManager runs; every method here reads it without a check.
     */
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
    /**
     * Like koFont1Name, this is an asset key, not a file on disk; its ".otf" suffix is what routes
     * it to the FreeType loader.
     */
    public static String koFont2Name = "font_ko2.otf";
    /** 기본 숫자폰트 */
    public static String numFont1Name = "font_num1.otf";
    /**
     * Key for the bordered, size-25 number font built from paramNum2.
     */
    public static String numFont2Name = "font_num2.otf";
    /**
     * Key for the Galmuri11 number font, limited to the glyph list from fontInfo.txt.
     */
    public static String numFont3Name = "font_num3.otf";
    /** 텍스쳐 아틀라스 경로 */
    public static String crystalAtlasPath = "image/monster/crystal/crystal.atlas";
    /**
     * Like crystalAtlasPath, these monster atlas paths are not queued by loadAssets, so fetching
     * one from the manager requires a separate load call first.
     */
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
        // A second call replaces the reference, so assets queued on the earlier manager are no
        // longer reachable through Assets.manager.
        manager = new AssetManager();
    }

    /**
     * 에셋 로더
     */
    public static void loadAssets(String effectType) {
        /** 폰트 로더 */
        InternalFileHandleResolver local = new InternalFileHandleResolver();
        // FreetypeFontLoader asks the manager for a FreeTypeFontGenerator of fontFileName as a
        // dependency, so a loader must be registered for that type; FontLoader fills that role
        // here.
        manager.setLoader(FreeTypeFontGenerator.class, new FontLoader(local));
        // Every BitmapFont whose key ends in ".otf" goes through FreetypeFontLoader, which
        // rasterizes the file named in fontFileName rather than the key itself.
        manager.setLoader(BitmapFont.class, ".otf", new FreetypeFontLoader(local));

        // Lists the glyphs to rasterize for the fonts that set characters; it is read as UTF-16
        // and reread for each such font.
        FileHandle textFile = Gdx.files.internal("font/fontInfo.txt");
        FreeTypeFontLoaderParameter paramKo1 = new FreeTypeFontLoaderParameter();
        paramKo1.fontFileName = "font/NEXONLv1GothicBold.ttf";
        // Glyph pixel size; spaceY adds 4 pixels of extra line spacing.
        paramKo1.fontParameters.size = 20;
        paramKo1.fontParameters.spaceY = 4;
        paramKo1.fontParameters.color = Color.WHITE;
        // Only characters in the file are rasterized, so any other character drawn with this font
        // has no glyph.
        paramKo1.fontParameters.characters = textFile.readString("UTF-16");
        // The key koFont1Name, not the ttf path, is what manager.get must be given to fetch this
        // font.
        manager.load(koFont1Name, BitmapFont.class, paramKo1);

        FreeTypeFontLoaderParameter paramKo22 = new FreeTypeFontLoaderParameter();
        paramKo22.fontFileName = "font/NEXONLv1GothicBold.ttf";
        // Same face as koFont1Name but at size 17 with a 0.9-pixel black outline and the same
        // glyph list.
        paramKo22.fontParameters.size = 17;
        paramKo22.fontParameters.spaceY = 4;
        paramKo22.fontParameters.color = Color.WHITE;
        paramKo22.fontParameters.characters = textFile.readString("UTF-16");
        paramKo22.fontParameters.borderColor = Color.BLACK;
        paramKo22.fontParameters.borderWidth = 0.9f;
        manager.load(koFont2Name, BitmapFont.class, paramKo22);

        FreeTypeFontLoaderParameter paramNum1 = new FreeTypeFontLoaderParameter();
        // No characters are set for this font, so the generator falls back to its default Latin
        // character set.
        paramNum1.fontFileName = "font/karma_suture.otf";
        paramNum1.fontParameters.size = 18;
        paramNum1.fontParameters.color = Color.WHITE;
        manager.load(numFont1Name, BitmapFont.class, paramNum1);

        FreeTypeFontLoaderParameter paramNum2 = new FreeTypeFontLoaderParameter();
        paramNum2.fontFileName = "font/karma_suture.otf";
        paramNum2.fontParameters.size = 25;
        paramNum2.fontParameters.color = Color.WHITE;
        paramNum2.fontParameters.borderColor = Color.BLACK;
        // A 1.2-pixel outline, thicker than the 0.9 used for koFont2Name.
        paramNum2.fontParameters.borderWidth = 1.2f;
        manager.load(numFont2Name, BitmapFont.class, paramNum2);

        FreeTypeFontLoaderParameter paramNum3 = new FreeTypeFontLoaderParameter();
        paramNum3.fontFileName = "font/Galmuri11-Bold.ttf";
        paramNum3.fontParameters.size = 20;
        paramNum3.fontParameters.color = Color.WHITE;
        // Shares the fontInfo.txt glyph list with the Korean fonts, so it is limited the same way.
        paramNum3.fontParameters.characters = textFile.readString("UTF-16");
        manager.load(numFont3Name, BitmapFont.class, paramNum3);

        /** TextureAtlas */
        manager.load("image/gui/gui.atlas", TextureAtlas.class); // 사용
        // Each atlas is queued by path with no parameters; the manager loads the page textures the
        // atlas file lists as its dependencies.
        manager.load("image/icon/icon.atlas", TextureAtlas.class); // 사용

        manager.load("image/effect/effect.atlas", TextureAtlas.class); // 사용
        manager.load("image/artifact/artifact.atlas", TextureAtlas.class); // 사용
        manager.load("image/hero/hero.atlas", TextureAtlas.class); // 사용
        manager.load("image/hero2/hero2.atlas", TextureAtlas.class); // 사용
        manager.load("image/pet/pet.atlas", TextureAtlas.class); // 사용
        manager.load("image/petFly/petFly.atlas", TextureAtlas.class); // 사용
        manager.load("image/monster/monster.atlas", TextureAtlas.class); // 사용
        manager.load("image/monster/demon/demon.atlas", TextureAtlas.class); // 사용
        manager.load("image/monster/bossMonster/bossMonster.atlas", TextureAtlas.class); // 사용

        manager.load("image/map/map.atlas", TextureAtlas.class); // 사용

        manager.load("image/monster/promoIdle/promoIdle.atlas", TextureAtlas.class); // 사용

        manager.load("image/skill/skill.atlas", TextureAtlas.class); // 사용
        manager.load("image/skill2/skill2.atlas", TextureAtlas.class); // 사용
        manager.load("image/skill3/skill3.atlas", TextureAtlas.class); // 사용

        manager.load("image/effect/effect.atlas", TextureAtlas.class); // 사용
        manager.load("image/hit/hit.atlas", TextureAtlas.class); // 사용
        manager.load("image/object/object.atlas", TextureAtlas.class); // 사용

        /** 사운드 */
        manager.load("sound/weapon.mp3", Sound.class);
        // Sounds are decoded fully into memory; their keys are these paths, so playback code must
        // use the same strings, case included.
        manager.load("sound/heroWeapon.mp3", Sound.class);
        manager.load("sound/blood.mp3", Sound.class);
        manager.load("sound/dragon.mp3", Sound.class);
        manager.load("sound/coin.mp3", Sound.class);
        manager.load("sound/battle.mp3", Sound.class);

        manager.load("sound/menuClick1.mp3", Sound.class);
        manager.load("sound/click1.mp3", Sound.class);
        manager.load("sound/click2.mp3", Sound.class);
        manager.load("sound/click4.mp3", Sound.class);
        manager.load("sound/glassbell.mp3", Sound.class);
        manager.load("sound/coinDouble3.mp3", Sound.class);
        manager.load("sound/clash01.mp3", Sound.class);
        manager.load("sound/clash02.mp3", Sound.class);
        manager.load("sound/clash03.mp3", Sound.class);
        manager.load("sound/orchestra.mp3", Sound.class);
        manager.load("sound/boxCall.mp3", Sound.class);
        manager.load("sound/sfx_sounds_interaction3.mp3", Sound.class);
        manager.load("sound/SynthChime1.mp3", Sound.class);
        manager.load("sound/mixkit-fairy-bell-bless.mp3", Sound.class);
        manager.load("sound/fail.mp3", Sound.class);
        manager.load("sound/ui_item_equip.mp3", Sound.class);
        manager.load("sound/explosion1.mp3", Sound.class);
        manager.load("sound/explosion2.mp3", Sound.class);
        manager.load("sound/boomWick.mp3", Sound.class);
        manager.load("sound/skill1.mp3", Sound.class);
        manager.load("sound/skill4.mp3", Sound.class);
        manager.load("sound/skill5.mp3", Sound.class);
        manager.load("sound/heroBuff.mp3", Sound.class);
        manager.load("sound/touchSkill.mp3", Sound.class);
        manager.load("sound/magic2.mp3", Sound.class);
        manager.load("sound/windSkill.mp3", Sound.class);
        manager.load("sound/heroAtk2.mp3", Sound.class);
        manager.load("sound/snare.mp3", Sound.class);
        manager.load("sound/hit2.mp3", Sound.class);
        manager.load("sound/arrowSkill.mp3", Sound.class);
        manager.load("sound/swordHitSwing.mp3", Sound.class);
        manager.load("sound/rush.mp3", Sound.class);
        manager.load("sound/skill_magic04.mp3", Sound.class);
        manager.load("sound/skill_magic24.mp3", Sound.class);
        manager.load("sound/spell_holy05.mp3", Sound.class);
        manager.load("sound/Fire_Hit_01.mp3", Sound.class);
        manager.load("sound/Fire_Hit_02.mp3", Sound.class);
        manager.load("sound/Fire_Hit_03.mp3", Sound.class);
        manager.load("sound/Fire_Magic_Whoosh_01.mp3", Sound.class);
        manager.load("sound/Fire_Magic_Whoosh_02.mp3", Sound.class);
        manager.load("sound/Wind_Hit_01.mp3", Sound.class);
        manager.load("sound/Wind_Hit_02.mp3", Sound.class);
        manager.load("sound/Wind_Hit_03.mp3", Sound.class);
        manager.load("sound/Wind_Whoosh_01.mp3", Sound.class);
        manager.load("sound/Wind_Whoosh_02.mp3", Sound.class);
        manager.load("sound/Lighting_Hit_01.mp3", Sound.class);
        manager.load("sound/Lighting_Hit_02.mp3", Sound.class);
        manager.load("sound/Lighting_Hit_03.mp3", Sound.class);
        manager.load("sound/Lighting_Magic_Buff_01.mp3", Sound.class);
        manager.load("sound/Lighting_Magic_Buff_02.mp3", Sound.class);
        manager.load("sound/Dark_Hit_03.mp3", Sound.class);
        manager.load("sound/Dark_Magic_Whoosh_02.mp3", Sound.class);
        manager.load("sound/Dark_Spell_01.mp3", Sound.class);
        manager.load("sound/Dark_Resurrection.mp3", Sound.class);
        manager.load("sound/Dark_Magic_Buff_01.mp3", Sound.class);
        manager.load("sound/Dark_Magic_Buff_03.mp3", Sound.class);
        manager.load("sound/Ice_conjure.mp3", Sound.class);
        manager.load("sound/Ice_hit_02.mp3", Sound.class);
        manager.load("sound/Ice_hit_03.mp3", Sound.class);
        manager.load("sound/Mayo_BasicAttack_Hit.mp3", Sound.class);
        manager.load("sound/Water_Hit_01.mp3", Sound.class);
        manager.load("sound/Rocks_Hit_01.mp3", Sound.class);
        manager.load("sound/Rocks_Hit_02.mp3", Sound.class);
        /** mp3 */
        manager.load("music/Battle_Endless_Enemies.mp3", Music.class);

        // Music tracks are streamed from the file rather than held in memory; several names
        // contain spaces, which must match exactly when fetched.
        manager.load("music/01_Elderwyrm_LOOP.mp3", Music.class);
        manager.load("music/05_Knight Errant_LOOP.mp3", Music.class);
        manager.load("music/07_Doom-of-the-Living_LOOP.mp3", Music.class);
        manager.load("music/15_Anxious-Heart_LOOP.mp3", Music.class);

        manager.load("music/03_A Dire Foe_LOOP.mp3", Music.class);
        manager.load("music/09_Cruel-Adversary_LOOP.mp3", Music.class);
        manager.load("music/13_Fae-Encounter_LOOP.mp3", Music.class);
        manager.load("music/Epic_Action_Loop.mp3", Music.class);
        manager.load("music/Epic_Boss_Fight_Loop.mp3", Music.class);
        manager.load("music/Theme_Infamous_Evildoer.mp3", Music.class);
    }
}
