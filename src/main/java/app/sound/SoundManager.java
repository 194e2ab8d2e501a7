/*
 * Keeps the game's sound effects and music tracks in two maps, loaded once from Assets.manager. It
 * offers several play paths that differ in which switches they obey and whether they go through
 * the mixer thread. Mixer paths only mark a slot, and the thread plays the clip on its next pass;
 * the playClip paths call Sound.play at once. The sound and music switches live in
 * GameUtils.autoSave and GameUtils.notifyEnabled, while muted and the pool's checked index gate
 * only some paths. Music is driven directly on the Music objects, with currentMusic remembering
 * what pauseMusic stopped.
 */
package app.sound;

import app.asset.Assets;
import app.asset.GameUtils;
import com.badlogic.gdx.utils.ObjectMap;
import java.util.Iterator;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

/**
 * 声音管理器：负责游戏内音乐、音效的加载、播放和控制
 */
public class SoundManager {
    // 单例实例
    public static SoundManager instance;

    // 底层音效对象缓存
    private ObjectMap<String, Sound> effects = null;
    /**
     * Keyed main0 to main4 and battle1 to battle6; playMusic, pauseMusic and resumeMusic look
     * tracks up by these keys.
     */
    private ObjectMap<String, Music> musicTracks = null;

    // 后台混音线程
    SoundMixerThread mixer = null;

    // 静音标记
    private boolean muted = false;

    // 最近一次暂停的音乐名
    String currentMusic = "";
    
    // 播放前检查其 g() 是否小于 4
    ButtonGroup<ImageButton> pool;

    /**
     * 构造函数：初始化开关状态并加载资源
     */
    SoundManager() {
        // The "sound" option becomes GameUtils.autoSave, which every effect path checks. The
        // "music" option becomes GameUtils.notifyEnabled, which only playMusic checks, and only
        // when starting a loop.
        GameUtils.autoSave = GameSave.getInstance().isOption("sound");
        GameUtils.notifyEnabled = GameSave.getInstance().isOption("music");
        loadSounds();
    }

    /**
     * Created on first call. The constructor needs every listed sound and music asset already
     * loaded in Assets.manager, because AssetManager.get throws for an asset that is not loaded.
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
        // Several keys map to files with other names (stunSkill plays hit2.mp3, uiClick2 plays
        // battle.mp3), so find the file here rather than inferring it from the key.
        effects = new ObjectMap<>();
        musicTracks = new ObjectMap<>();

        // --- 战斗/功能音效 ---
        effects.put("weapon", Assets.manager.get("sound/weapon.mp3", Sound.class));
        effects.put("heroWeapon", Assets.manager.get("sound/heroWeapon.mp3", Sound.class));
        effects.put("coin", Assets.manager.get("sound/coin.mp3", Sound.class));
        effects.put("stunSkill", Assets.manager.get("sound/hit2.mp3", Sound.class));
        effects.put("blood", Assets.manager.get("sound/blood.mp3", Sound.class));
        effects.put("skill1", Assets.manager.get("sound/skill1.mp3", Sound.class));
        effects.put("skill4", Assets.manager.get("sound/skill4.mp3", Sound.class));
        effects.put("skill5", Assets.manager.get("sound/skill5.mp3", Sound.class));
        effects.put("touchSkill", Assets.manager.get("sound/touchSkill.mp3", Sound.class));
        effects.put("skill6", Assets.manager.get("sound/magic2.mp3", Sound.class));
        effects.put("heroBuff", Assets.manager.get("sound/heroBuff.mp3", Sound.class));
        effects.put("explosion1", Assets.manager.get("sound/explosion1.mp3", Sound.class));
        effects.put("explosion2", Assets.manager.get("sound/explosion2.mp3", Sound.class));
        effects.put("boomWick", Assets.manager.get("sound/boomWick.mp3", Sound.class));
        effects.put("windSkill", Assets.manager.get("sound/windSkill.mp3", Sound.class));
        effects.put("heroAtk2", Assets.manager.get("sound/heroAtk2.mp3", Sound.class));
        effects.put("arrowSkill", Assets.manager.get("sound/arrowSkill.mp3", Sound.class));
        effects.put("dragon", Assets.manager.get("sound/dragon.mp3", Sound.class));
        effects.put("swordHitSwing", Assets.manager.get("sound/swordHitSwing.mp3", Sound.class));
        effects.put("rush", Assets.manager.get("sound/rush.mp3", Sound.class));

        // --- UI/界面音效 ---
        effects.put("ui_item_equip", Assets.manager.get("sound/ui_item_equip.mp3", Sound.class));
        effects.put("uiClick1", Assets.manager.get("sound/menuClick1.mp3", Sound.class));
        effects.put("uiClick2", Assets.manager.get("sound/battle.mp3", Sound.class));
        effects.put("btnClick1", Assets.manager.get("sound/glassbell.mp3", Sound.class));
        effects.put("btnClick2", Assets.manager.get("sound/click2.mp3", Sound.class));
        effects.put("btnClick3", Assets.manager.get("sound/click1.mp3", Sound.class));
        effects.put("btnError", Assets.manager.get("sound/sfx_sounds_interaction3.mp3", Sound.class));
        
        // --- 状态/舞台音效 ---
        effects.put("fail", Assets.manager.get("sound/fail.mp3", Sound.class));
        effects.put("success1", Assets.manager.get("sound/orchestra.mp3", Sound.class));
        effects.put("success2", Assets.manager.get("sound/click4.mp3", Sound.class));
        effects.put("success3", Assets.manager.get("sound/SynthChime1.mp3", Sound.class));
        effects.put("success4", Assets.manager.get("sound/mixkit-fairy-bell-bless.mp3", Sound.class));

        effects.put("snare", Assets.manager.get("sound/snare.mp3", Sound.class));
        effects.put("clash1", Assets.manager.get("sound/clash01.mp3", Sound.class));
        effects.put("clash2", Assets.manager.get("sound/clash02.mp3", Sound.class));
        effects.put("clash3", Assets.manager.get("sound/clash03.mp3", Sound.class));
        
        effects.put("coin2", Assets.manager.get("sound/coinDouble3.mp3", Sound.class));
        effects.put("boxCall", Assets.manager.get("sound/boxCall.mp3", Sound.class));

        // --- 元素 / 魔法技能音效 ---
        effects.put("Fire_Hit_01", Assets.manager.get("sound/Fire_Hit_01.mp3", Sound.class));
        effects.put("Fire_Hit_02", Assets.manager.get("sound/Fire_Hit_02.mp3", Sound.class));
        effects.put("Fire_Hit_03", Assets.manager.get("sound/Fire_Hit_03.mp3", Sound.class));
        effects.put("Fire_Magic_Whoosh_01", Assets.manager.get("sound/Fire_Magic_Whoosh_01.mp3", Sound.class));
        effects.put("Fire_Magic_Whoosh_02", Assets.manager.get("sound/Fire_Magic_Whoosh_02.mp3", Sound.class));
        
        effects.put("Wind_Whoosh_01", Assets.manager.get("sound/Wind_Whoosh_01.mp3", Sound.class));
        effects.put("Wind_Whoosh_02", Assets.manager.get("sound/Wind_Whoosh_02.mp3", Sound.class));
        effects.put("Wind_Hit_01", Assets.manager.get("sound/Wind_Hit_01.mp3", Sound.class));
        effects.put("Wind_Hit_02", Assets.manager.get("sound/Wind_Hit_02.mp3", Sound.class));
        effects.put("Wind_Hit_03", Assets.manager.get("sound/Wind_Hit_03.mp3", Sound.class));
        
        effects.put("Lighting_Hit_01", Assets.manager.get("sound/Lighting_Hit_01.mp3", Sound.class));
        effects.put("Lighting_Hit_02", Assets.manager.get("sound/Lighting_Hit_02.mp3", Sound.class));
        effects.put("Lighting_Hit_03", Assets.manager.get("sound/Lighting_Hit_03.mp3", Sound.class));
        effects.put("Lighting_Magic_Buff_02", Assets.manager.get("sound/Lighting_Magic_Buff_02.mp3", Sound.class));
        
        effects.put("Ice_conjure", Assets.manager.get("sound/Ice_conjure.mp3", Sound.class));
        effects.put("Ice_hit_02", Assets.manager.get("sound/Ice_hit_02.mp3", Sound.class));
        effects.put("Ice_hit_03", Assets.manager.get("sound/Ice_hit_03.mp3", Sound.class));
        
        effects.put("Mayo_BasicAttack_Hit", Assets.manager.get("sound/Mayo_BasicAttack_Hit.mp3", Sound.class));
        effects.put("Water_Hit_01", Assets.manager.get("sound/Water_Hit_01.mp3", Sound.class));
        
        effects.put("Rocks_Hit_01", Assets.manager.get("sound/Rocks_Hit_01.mp3", Sound.class));
        effects.put("Rocks_Hit_02", Assets.manager.get("sound/Rocks_Hit_02.mp3", Sound.class));
        
        effects.put("Dark_Hit_03", Assets.manager.get("sound/Dark_Hit_03.mp3", Sound.class));
        effects.put("Dark_Magic_Whoosh_02", Assets.manager.get("sound/Dark_Magic_Whoosh_02.mp3", Sound.class));
        effects.put("Dark_Spell_01", Assets.manager.get("sound/Dark_Spell_01.mp3", Sound.class)); 
        effects.put("Dark_Resurrection", Assets.manager.get("sound/Dark_Resurrection.mp3", Sound.class));
        
        effects.put("skill_magic24", Assets.manager.get("sound/skill_magic24.mp3", Sound.class));
        effects.put("spell_holy05", Assets.manager.get("sound/spell_holy05.mp3", Sound.class));
        effects.put("skill_magic04", Assets.manager.get("sound/skill_magic04.mp3", Sound.class));

        effects.put("Dark_Magic_Buff_01", Assets.manager.get("sound/Dark_Magic_Buff_01.mp3", Sound.class));
        effects.put("Dark_Magic_Buff_03", Assets.manager.get("sound/Dark_Magic_Buff_03.mp3", Sound.class));
        effects.put("Lighting_Magic_Buff_01", Assets.manager.get("sound/Lighting_Magic_Buff_01.mp3", Sound.class));

        // --- 背景音乐 (Music) ---
        musicTracks.put("main0", Assets.manager.get("music/Battle_Endless_Enemies.mp3", Music.class));
        musicTracks.put("main1", Assets.manager.get("music/01_Elderwyrm_LOOP.mp3", Music.class));
        musicTracks.put("main2", Assets.manager.get("music/05_Knight Errant_LOOP.mp3", Music.class));
        musicTracks.put("main3", Assets.manager.get("music/07_Doom-of-the-Living_LOOP.mp3", Music.class));
        musicTracks.put("main4", Assets.manager.get("music/15_Anxious-Heart_LOOP.mp3", Music.class));
        
        musicTracks.put("battle1", Assets.manager.get("music/03_A Dire Foe_LOOP.mp3", Music.class));
        musicTracks.put("battle2", Assets.manager.get("music/09_Cruel-Adversary_LOOP.mp3", Music.class));
        musicTracks.put("battle3", Assets.manager.get("music/13_Fae-Encounter_LOOP.mp3", Music.class));
        musicTracks.put("battle4", Assets.manager.get("music/Epic_Action_Loop.mp3", Music.class));
        musicTracks.put("battle5", Assets.manager.get("music/Epic_Boss_Fight_Loop.mp3", Music.class));
        musicTracks.put("battle6", Assets.manager.get("music/Theme_Infamous_Evildoer.mp3", Music.class));
        
        
        // Five slots, each with a 550 ms minimum gap between claims. The daemon flag lets the
        // process exit without stopping this thread.
        muted = false;
        mixer = new SoundMixerThread(5, 550);
        mixer.setDaemon(true);
        mixer.start();
    }
    
    /**
     * 取消静音
     */
    public void unmute() {
        // Same effect as setMuted(false). muted is read only by playSoundDelayed and
        // playSoundPooled, so the other play paths keep sounding while muted.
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
        // Every playing track is paused, and currentMusic ends as the last one met. ObjectMap keys
        // are not kept in insertion order, so with two tracks playing, which one resumeMusic
        // brings back depends on map order. Returns true if anything was paused.
        boolean paused = false;
        try {
            for (String key : musicTracks.keys()) {
                Music music = musicTracks.get(key);
                if (music.isPlaying()) {
                    music.pause();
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
        // currentMusic is never cleared, so after stopAllMusic this call restarts that track from
        // the beginning. It ignores notifyEnabled and muted.
        if (currentMusic.length() > 0) {
            Music music = musicTracks.get(currentMusic);
            if (music != null && !music.isPlaying()) {
                music.play();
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
     * This needs the sound option on, idleScreenShown off, not muted, and a pool whose g() is
     * below 4. A null pool silences this path until setPool is called. priority becomes the slot
     * cooldown, and 0 means the 550 default. The sound is dropped if no slot is both due and
     * inactive.
     */
    public void playSoundDelayed(String name, float volume, long priority) {
        if (!GameUtils.autoSave || GameUtils.idleScreenShown || muted) {
            return; 
        }
        // ButtonGroup.getCheckedIndex is -1 when nothing is checked, so a group with no checked
        // button still lets sound through.
        if (pool == null || pool.getCheckedIndex() >= 4) {
            return;
        }
        if (effects.get(name) == null) {
            return;
        }
        // Playback happens later on the mixer thread, on its next pass after the slot is marked.
        mixer.playOnFreeSlot(effects.get(name), volume, priority);
    }

    public void playMusic(String name, boolean loop, float volume) {
        try {
            // With loop set, every other playing track is stopped first. This happens even when
            // name is unknown and nothing new starts.
            if (loop) {
                for (String key : musicTracks.keys()) {
                    if (!key.equals(name)) {
                        Music other = musicTracks.get(key);
                        if (other != null && other.isPlaying()) {
                            other.stop();
                        }
                    }
                }
            }
            
            Music current = musicTracks.get(name);
            if (current == null) {
                return;
            }
            // A track that is already playing keeps its current volume, and with the music option
            // off nothing starts. Without loop nothing plays: a looping track of that name is
            // stopped instead. Example: playMusic("battle1", true, 0.5f) while main0 plays stops
            // main0 and starts battle1 looping at 0.5; a later playMusic("battle1", false, 1f)
            // stops it.
            if (loop) {
                if (!current.isPlaying() && GameUtils.notifyEnabled) {
                    current.setLooping(true);
                    current.setVolume(volume);
                    current.play();
                }
            } else if (current.isLooping()) {
                current.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playSoundSafely(String name) {
        try {
            // Any exception from the lookup or the play call is printed and swallowed.
            playSoundPooled(name, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playSoundPooled(String name, float volume) {
        // Unlike playSoundDelayed, this bypasses the mixer, so there is no slot limit and no gap
        // between repeats. idleScreenShown is checked later, in playClipVolume.
        if (!GameUtils.autoSave || muted) {
            return; 
        }
        if (pool == null || pool.getCheckedIndex() >= 4) {
            return;
        }
        playClipVolume(name, volume);
    }

    public void playClip(String name) {
        playClipVolume(name, 1.0f);
    }

    /**
     * Plays at once on the calling thread and ignores muted and the pool, so it sounds even when
     * playSoundDelayed would be silenced. An unknown name is ignored.
     */
    public void playClipVolume(String name, float volume) {
        if (!GameUtils.autoSave) {
            return; 
        }
        if (GameUtils.idleScreenShown) {
            return;
        }
        Sound clip = effects.get(name);
        if (clip != null) {
            clip.play(volume);
        }
    }

    public void playEffect(String name) {
        playEffectPooled(name, 1.0f);
    }

    public void playEffectPooled(String name, float volume) {
        // Obeys only the sound option and idleScreenShown, not muted or the pool. With no slot
        // both due and inactive, the effect is dropped.
        if (!GameUtils.autoSave || GameUtils.idleScreenShown) {
            return; 
        }
        if (effects.get(name) == null) {
            return;
        }
        mixer.playOnFreeSlot(effects.get(name), volume, 0);
    }

    public void playEffectVolume(String name) {
        playEffectAt(name, 1.0f);
    }

    public void playEffectAt(String name, float volume) {
        playEffectDelayed(name, volume, 0);
    }

    public void playEffectDelayed(String name, float volume, long priority) {
        // Same gate as playEffectPooled, but playOnAnySlot falls back to a spare 500 ms slot when
        // all five regular slots are busy or not due, so bursts lose fewer effects.
        if (!GameUtils.autoSave || GameUtils.idleScreenShown) {
            return;
        }
        if (effects.get(name) == null) {
            return;
        }
        mixer.playOnAnySlot(effects.get(name), volume, priority);
    }

    /**
     * Until this is called, playSoundDelayed and playSoundPooled stay silent, and passing null
     * silences them again.
     */
    public void setPool(ButtonGroup<ImageButton> pool) {
        this.pool = pool;
    }

    /**
     * 停止所有正在播放的音乐
     */
    public void stopAllMusic() {
        try {
            // The try wraps the whole loop, so an exception on one track leaves the tracks after
            // it playing.
            Iterator<Music> it = this.musicTracks.values().iterator();
            while (it.hasNext()) {
                Music m = it.next();
                if (m.isPlaying()) {
                    m.stop();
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
        try {
            // Sound.stop ends every playing instance of each clip, but slots already marked in the
            // mixer are still played on its next pass.
            Iterator<Sound> it = this.effects.values().iterator();
            while (it.hasNext()) {
                Sound c = it.next();
                if (c != null) {
                    c.stop();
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
        // An unknown name does nothing. Like stopAllClips, this does not cancel a pending mixer
        // slot.
        Sound c = effects.get(name);
        if (c != null) {
            c.stop();
        }
    }
}
