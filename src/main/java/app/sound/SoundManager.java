package app.sound;

import app.asset.Assets;
import app.asset.GameUtils;
import h2.a0_2;
import java.util.Iterator;

/**
 * 声音管理器：负责游戏内音乐、音效的加载、播放和控制
 */
public class SoundManager {
    // 单例实例
    public static SoundManager instance;

    // 底层音效对象缓存
    private a0_2<String, g1.b_2> effects = null;
    private a0_2<String, g1.a_2> musicTracks = null;

    // 后台混音线程
    SoundMixerThread mixer = null;

    // 静音标记
    private boolean muted = false;

    // 最近一次暂停的音乐名
    String currentMusic = "";
    
    // 播放前检查其 g() 是否小于 4
    f2.b_2<f2.g_2> pool;

    /**
     * 构造函数：初始化开关状态并加载资源
     */
    SoundManager() {
        // The sound option is stored in GameUtils.autoSave and the music option in
        // GameUtils.notifyEnabled. Every play path below reads these flags. They are set before
        // loadSounds starts the mixer thread, which polls autoSave.
        GameUtils.autoSave = GameSave.getInstance().isOption("sound");
        GameUtils.notifyEnabled = GameSave.getInstance().isOption("music");
        loadSounds();
    }

    /**
     * Lazily creates the single instance. The first call also registers every asset and starts the
     * mixer thread.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }
    
    /**
     * 加载所有音效与音乐资源并启动混音线程
     */
    private void loadSounds() {
        // Callers use these keys, not file names, and several keys point at differently named
        // files: stunSkill uses hit2.mp3, and uiClick2 uses battle.mp3.
        effects = new a0_2<>();
        musicTracks = new a0_2<>();

        // --- 战斗/功能音效 ---
        effects.t("weapon", Assets.manager.x("sound/weapon.mp3", g1.b_2.class));
        effects.t("heroWeapon", Assets.manager.x("sound/heroWeapon.mp3", g1.b_2.class));
        effects.t("coin", Assets.manager.x("sound/coin.mp3", g1.b_2.class));
        effects.t("stunSkill", Assets.manager.x("sound/hit2.mp3", g1.b_2.class));
        effects.t("blood", Assets.manager.x("sound/blood.mp3", g1.b_2.class));
        effects.t("skill1", Assets.manager.x("sound/skill1.mp3", g1.b_2.class));
        effects.t("skill4", Assets.manager.x("sound/skill4.mp3", g1.b_2.class));
        effects.t("skill5", Assets.manager.x("sound/skill5.mp3", g1.b_2.class));
        effects.t("touchSkill", Assets.manager.x("sound/touchSkill.mp3", g1.b_2.class));
        effects.t("skill6", Assets.manager.x("sound/magic2.mp3", g1.b_2.class));
        effects.t("heroBuff", Assets.manager.x("sound/heroBuff.mp3", g1.b_2.class));
        effects.t("explosion1", Assets.manager.x("sound/explosion1.mp3", g1.b_2.class));
        effects.t("explosion2", Assets.manager.x("sound/explosion2.mp3", g1.b_2.class));
        effects.t("boomWick", Assets.manager.x("sound/boomWick.mp3", g1.b_2.class));
        effects.t("windSkill", Assets.manager.x("sound/windSkill.mp3", g1.b_2.class));
        effects.t("heroAtk2", Assets.manager.x("sound/heroAtk2.mp3", g1.b_2.class));
        effects.t("arrowSkill", Assets.manager.x("sound/arrowSkill.mp3", g1.b_2.class));
        effects.t("dragon", Assets.manager.x("sound/dragon.mp3", g1.b_2.class));
        effects.t("swordHitSwing", Assets.manager.x("sound/swordHitSwing.mp3", g1.b_2.class));
        effects.t("rush", Assets.manager.x("sound/rush.mp3", g1.b_2.class));

        // --- UI/界面音效 ---
        effects.t("ui_item_equip", Assets.manager.x("sound/ui_item_equip.mp3", g1.b_2.class));
        effects.t("uiClick1", Assets.manager.x("sound/menuClick1.mp3", g1.b_2.class));
        effects.t("uiClick2", Assets.manager.x("sound/battle.mp3", g1.b_2.class));
        effects.t("btnClick1", Assets.manager.x("sound/glassbell.mp3", g1.b_2.class));
        effects.t("btnClick2", Assets.manager.x("sound/click2.mp3", g1.b_2.class));
        effects.t("btnClick3", Assets.manager.x("sound/click1.mp3", g1.b_2.class));
        effects.t("btnError", Assets.manager.x("sound/sfx_sounds_interaction3.mp3", g1.b_2.class));
        
        // --- 状态/舞台音效 ---
        effects.t("fail", Assets.manager.x("sound/fail.mp3", g1.b_2.class));
        effects.t("success1", Assets.manager.x("sound/orchestra.mp3", g1.b_2.class));
        effects.t("success2", Assets.manager.x("sound/click4.mp3", g1.b_2.class));
        effects.t("success3", Assets.manager.x("sound/SynthChime1.mp3", g1.b_2.class));
        effects.t("success4", Assets.manager.x("sound/mixkit-fairy-bell-bless.mp3", g1.b_2.class));

        effects.t("snare", Assets.manager.x("sound/snare.mp3", g1.b_2.class));
        effects.t("clash1", Assets.manager.x("sound/clash01.mp3", g1.b_2.class));
        effects.t("clash2", Assets.manager.x("sound/clash02.mp3", g1.b_2.class));
        effects.t("clash3", Assets.manager.x("sound/clash03.mp3", g1.b_2.class));
        
        effects.t("coin2", Assets.manager.x("sound/coinDouble3.mp3", g1.b_2.class));
        effects.t("boxCall", Assets.manager.x("sound/boxCall.mp3", g1.b_2.class));

        // --- 元素 / 魔法技能音效 ---
        effects.t("Fire_Hit_01", Assets.manager.x("sound/Fire_Hit_01.mp3", g1.b_2.class));
        effects.t("Fire_Hit_02", Assets.manager.x("sound/Fire_Hit_02.mp3", g1.b_2.class));
        effects.t("Fire_Hit_03", Assets.manager.x("sound/Fire_Hit_03.mp3", g1.b_2.class));
        effects.t("Fire_Magic_Whoosh_01", Assets.manager.x("sound/Fire_Magic_Whoosh_01.mp3", g1.b_2.class));
        effects.t("Fire_Magic_Whoosh_02", Assets.manager.x("sound/Fire_Magic_Whoosh_02.mp3", g1.b_2.class));
        
        effects.t("Wind_Whoosh_01", Assets.manager.x("sound/Wind_Whoosh_01.mp3", g1.b_2.class));
        effects.t("Wind_Whoosh_02", Assets.manager.x("sound/Wind_Whoosh_02.mp3", g1.b_2.class));
        effects.t("Wind_Hit_01", Assets.manager.x("sound/Wind_Hit_01.mp3", g1.b_2.class));
        effects.t("Wind_Hit_02", Assets.manager.x("sound/Wind_Hit_02.mp3", g1.b_2.class));
        effects.t("Wind_Hit_03", Assets.manager.x("sound/Wind_Hit_03.mp3", g1.b_2.class));
        
        effects.t("Lighting_Hit_01", Assets.manager.x("sound/Lighting_Hit_01.mp3", g1.b_2.class));
        effects.t("Lighting_Hit_02", Assets.manager.x("sound/Lighting_Hit_02.mp3", g1.b_2.class));
        effects.t("Lighting_Hit_03", Assets.manager.x("sound/Lighting_Hit_03.mp3", g1.b_2.class));
        effects.t("Lighting_Magic_Buff_02", Assets.manager.x("sound/Lighting_Magic_Buff_02.mp3", g1.b_2.class));
        
        effects.t("Ice_conjure", Assets.manager.x("sound/Ice_conjure.mp3", g1.b_2.class));
        effects.t("Ice_hit_02", Assets.manager.x("sound/Ice_hit_02.mp3", g1.b_2.class));
        effects.t("Ice_hit_03", Assets.manager.x("sound/Ice_hit_03.mp3", g1.b_2.class));
        
        effects.t("Mayo_BasicAttack_Hit", Assets.manager.x("sound/Mayo_BasicAttack_Hit.mp3", g1.b_2.class));
        effects.t("Water_Hit_01", Assets.manager.x("sound/Water_Hit_01.mp3", g1.b_2.class));
        
        effects.t("Rocks_Hit_01", Assets.manager.x("sound/Rocks_Hit_01.mp3", g1.b_2.class));
        effects.t("Rocks_Hit_02", Assets.manager.x("sound/Rocks_Hit_02.mp3", g1.b_2.class));
        
        effects.t("Dark_Hit_03", Assets.manager.x("sound/Dark_Hit_03.mp3", g1.b_2.class));
        effects.t("Dark_Magic_Whoosh_02", Assets.manager.x("sound/Dark_Magic_Whoosh_02.mp3", g1.b_2.class));
        effects.t("Dark_Spell_01", Assets.manager.x("sound/Dark_Spell_01.mp3", g1.b_2.class)); 
        effects.t("Dark_Resurrection", Assets.manager.x("sound/Dark_Resurrection.mp3", g1.b_2.class));
        
        effects.t("skill_magic24", Assets.manager.x("sound/skill_magic24.mp3", g1.b_2.class));
        effects.t("spell_holy05", Assets.manager.x("sound/spell_holy05.mp3", g1.b_2.class));
        effects.t("skill_magic04", Assets.manager.x("sound/skill_magic04.mp3", g1.b_2.class));

        effects.t("Dark_Magic_Buff_01", Assets.manager.x("sound/Dark_Magic_Buff_01.mp3", g1.b_2.class));
        effects.t("Dark_Magic_Buff_03", Assets.manager.x("sound/Dark_Magic_Buff_03.mp3", g1.b_2.class));
        effects.t("Lighting_Magic_Buff_01", Assets.manager.x("sound/Lighting_Magic_Buff_01.mp3", g1.b_2.class));

        // --- 背景音乐 (Music) ---
        musicTracks.t("main0", Assets.manager.x("music/Battle_Endless_Enemies.mp3", g1.a_2.class));
        musicTracks.t("main1", Assets.manager.x("music/01_Elderwyrm_LOOP.mp3", g1.a_2.class));
        musicTracks.t("main2", Assets.manager.x("music/05_Knight Errant_LOOP.mp3", g1.a_2.class));
        musicTracks.t("main3", Assets.manager.x("music/07_Doom-of-the-Living_LOOP.mp3", g1.a_2.class));
        musicTracks.t("main4", Assets.manager.x("music/15_Anxious-Heart_LOOP.mp3", g1.a_2.class));
        
        musicTracks.t("battle1", Assets.manager.x("music/03_A Dire Foe_LOOP.mp3", g1.a_2.class));
        musicTracks.t("battle2", Assets.manager.x("music/09_Cruel-Adversary_LOOP.mp3", g1.a_2.class));
        musicTracks.t("battle3", Assets.manager.x("music/13_Fae-Encounter_LOOP.mp3", g1.a_2.class));
        musicTracks.t("battle4", Assets.manager.x("music/Epic_Action_Loop.mp3", g1.a_2.class));
        musicTracks.t("battle5", Assets.manager.x("music/Epic_Boss_Fight_Loop.mp3", g1.a_2.class));
        musicTracks.t("battle6", Assets.manager.x("music/Theme_Infamous_Evildoer.mp3", g1.a_2.class));
        
        
        muted = false;
        // Five slots, each letting a sound through at most once per 550 units of t0_2.a() unless a
        // cooldown overrides it. As a daemon, the thread never keeps the JVM alive on exit.
        mixer = new SoundMixerThread(5, 550);
        mixer.setDaemon(true);
        mixer.start();
    }
    
    /**
     * 取消静音
     */
    public void unmute() {
        this.muted = false;
    }

    /**
     * 设置静音状态
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * 暂停当前正在播放的所有音乐
     */
    public boolean pauseMusic() {
        // Every track whose u() is true gets d(). If several match, currentMusic ends up as the
        // last of them in iteration order. An exception stops the loop, and the result covers only
        // tracks handled so far.
        boolean paused = false;
        try {
            for (String key : musicTracks.p()) {
                g1.a_2 music = musicTracks.l(key);
                if (music.u()) {
                    music.d();
                    currentMusic = key;
                    paused = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paused;
    }

    /**
     * 恢复最近一次暂停的音乐
     */
    public void resumeMusic() {
        // An empty name means pauseMusic has recorded nothing yet. The name is kept after
        // resuming, so a later call acts on the same track again.
        if (currentMusic.length() > 0) {
            g1.a_2 music = musicTracks.l(currentMusic);
            if (music != null && !music.u()) {
                music.z();
            }
        }
    }

    public void playSound(String name) {
        playSoundVolume(name, 1.0f);
    }

    public void playSoundVolume(String name, float volume) {
        playSoundDelayed(name, volume, 0);
    }

    /**
     * This needs the sound option on, vibrationEnabled off, not muted, and a pool whose g() is
     * below 4. A null pool silences this path until setPool is called. priority becomes the slot
     * cooldown, and 0 means the 550 default. The sound is dropped if no slot is both due and
     * inactive.
     */
    public void playSoundDelayed(String name, float volume, long priority) {
        if (!GameUtils.autoSave || GameUtils.vibrationEnabled || muted) {
            return; 
        }
        if (pool == null || pool.g() >= 4) {
            return;
        }
        if (effects.l(name) == null) {
            return;
        }
        mixer.playOnFreeSlot(effects.l(name), volume, priority);
    }

    /**
     * With loop, every other track whose u() is true gets a() first, even when name is unknown.
     * The requested track starts only if its u() is false and the music option is on. Without
     * loop, it only gets a() when N() is true.
     */
    public void playMusic(String name, boolean loop, float volume) {
        try {
            if (loop) {
                for (String key : musicTracks.p()) {
                    if (!key.equals(name)) {
                        g1.a_2 other = musicTracks.l(key);
                        if (other != null && other.u()) {
                            other.a();
                        }
                    }
                }
            }
            
            g1.a_2 current = musicTracks.l(name);
            if (current == null) {
                return;
            }
            if (loop) {
                if (!current.u() && GameUtils.notifyEnabled) {
                    current.i(true);
                    current.Q(volume);
                    current.z();
                }
            } else if (current.N()) {
                current.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the pooled path is printed and swallowed.
     */
    public void playSoundSafely(String name) {
        try {
            playSoundPooled(name, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same gates as playSoundDelayed, but the clip goes straight to playClipVolume instead of the
     * mixer, so no slot limit or interval applies.
     */
    public void playSoundPooled(String name, float volume) {
        if (!GameUtils.autoSave || muted) {
            return; 
        }
        if (pool == null || pool.g() >= 4) {
            return;
        }
        playClipVolume(name, volume);
    }

    public void playClip(String name) {
        playClipVolume(name, 1.0f);
    }

    /**
     * Calls r on the caller's thread. Neither muted nor the pool is consulted here.
     */
    public void playClipVolume(String name, float volume) {
        if (!GameUtils.autoSave) {
            return; 
        }
        if (GameUtils.vibrationEnabled) {
            return;
        }
        g1.b_2 clip = effects.l(name);
        if (clip != null) {
            clip.r(volume);
        }
    }

    public void playEffect(String name) {
        playEffectPooled(name, 1.0f);
    }

    /**
     * Ignores muted and the pool, and uses only the five regular slots. The sound is dropped when
     * none is due and inactive.
     */
    public void playEffectPooled(String name, float volume) {
        if (!GameUtils.autoSave || GameUtils.vibrationEnabled) {
            return; 
        }
        if (effects.l(name) == null) {
            return;
        }
        mixer.playOnFreeSlot(effects.l(name), volume, 0);
    }

    public void playEffectVolume(String name) {
        playEffectAt(name, 1.0f);
    }

    public void playEffectAt(String name, float volume) {
        playEffectDelayed(name, volume, 0);
    }

    /**
     * Ignores muted and the pool. If no regular slot takes the sound, the fallback slot with its
     * 500 interval is tried.
     */
    public void playEffectDelayed(String name, float volume, long priority) {
        if (!GameUtils.autoSave || GameUtils.vibrationEnabled) {
            return;
        }
        if (effects.l(name) == null) {
            return;
        }
        mixer.playOnAnySlot(effects.l(name), volume, priority);
    }

    public void setPool(f2.b_2<f2.g_2> pool) {
        this.pool = pool;
    }

    /**
     * 停止所有正在播放的音乐
     */
    public void stopAllMusic() {
        // Only tracks whose u() is true get a(). An exception ends the loop, leaving later tracks
        // untouched.
        try {
            Iterator<g1.a_2> it = this.musicTracks.A().iterator();
            while (it.hasNext()) {
                g1.a_2 m = it.next();
                if (m.u()) {
                    m.a();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止所有已加载的音效剪辑
     */
    public void stopAllClips() {
        // Calls a() on every clip regardless of state. The first exception ends the loop.
        try {
            Iterator<g1.b_2> it = this.effects.A().iterator();
            while (it.hasNext()) {
                g1.b_2 c = it.next();
                if (c != null) {
                    c.a();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止指定名称的音效剪辑
     */
    public void stopClip(String name) {
        // Unknown names are ignored.
        g1.b_2 c = effects.l(name);
        if (c != null) {
            c.a();
        }
    }
}
