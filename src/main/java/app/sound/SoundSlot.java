/*
 * One throttled playback slot. start records a clip, volume and cooldown and marks the slot
 * active, release plays the clip and clears the flag, and isDue decides whether the slot may be
 * claimed again.
 */
package app.sound;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * 音频插槽：代表混音器中的一个独立音轨位
 */
class SoundSlot {
    boolean active;
    Sound clip;
    long lastPlayTime = 0;
    long cooldown = 0;
    long interval;
    float volume = 1.0f;

    /**
     * 构造函数
     * @param interval 播放间隔
     */
    SoundSlot(long interval) {
        this.interval = interval;
        active = false;
    }

    /**
     * 启动播放
     */
    public void start(Sound clip, float volume, long cooldown) {
        this.clip = clip;
        this.volume = volume;
        this.cooldown = cooldown;
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * 判定距上次播放是否已超过间隔（cooldown 大于 0 时优先使用）
     */
    public boolean isDue() {
        // The cooldown from the last start governs checks until the next start. Example with
        // cooldown 0 and interval 550: a slot claimed at time t is due again only after t+550 ms.
        // lastPlayTime starts at 0, so the first check always passes.
        long actualInterval = cooldown;
        if (actualInterval <= 0) {
            actualInterval = interval;
        }
        if (TimeUtils.millis() - lastPlayTime > actualInterval) {
            lastPlayTime = TimeUtils.millis();
            return true;
        }
        return false;
    }
    public void release() {
        if (clip != null) {
            clip.play(volume);
        }
        active = false;
    }
    
}
