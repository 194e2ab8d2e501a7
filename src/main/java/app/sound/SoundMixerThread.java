/*
 * Delays and throttles effect playback for SoundManager. A play call only marks a slot as active
 * with its clip, and the run loop, every 55 ms, plays each active clip and frees its slot. Slots
 * are tried in order, and the first one that is due and inactive is taken. The fallback slot is
 * used only by playOnAnySlot.
 */
package app.sound;

import app.asset.GameUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.audio.Sound;

/**
 * 声音混音管理线程：负责多路声音的调度、频率限制和静音处理
 */
class SoundMixerThread extends Thread {
    private boolean running = true;
    Array<SoundSlot> slots = new Array<>();
    SoundSlot fallbackSlot = null;

    /**
     * 构造函数
     * 
     * @param slotCount 可用音频槽位数量
     * @param interval  每个槽位的最小播放间隔
     */
    SoundMixerThread(int slotCount, long interval) {
        slots.clear();
        running = true;
        for (int i = 0; i < slotCount; i++) {
            slots.add(new SoundSlot(interval));
        }
        this.fallbackSlot = new SoundSlot(500);
    }

    /**
     * 尝试在可用插槽中播放音效
     */
    public void playOnFreeSlot(Sound artifact, float gain, long delay) {
        int i = 0;
        while (true) {
            if (i < slots.size) {
                // isDue runs before isActive and stamps the slot's time when it returns true. A
                // due slot that is skipped for being active still has its gap restarted.
                if (slots.get(i).isDue() && !slots.get(i).isActive()) {
                    break;
                }
                i++;
            } else {
                // No slot qualified, so the sound is dropped, not queued.
                return;
            }
        }
        slots.get(i).start(artifact, gain, delay);
    }

    /**
     * 在任何空闲插槽中播放音效，若没有空闲插槽则尝试回退插槽（Fallback）
     */
    public void playOnAnySlot(Sound artifact, float gain, long delay) {
        boolean found = false;
        int i = 0;
        while (true) {
            if (i < slots.size) {
                if (slots.get(i).isDue() && !slots.get(i).isActive()) {
                    slots.get(i).start(artifact, gain, delay);
                    found = true;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        // The fallback is tried only when no regular slot took the clip.
        if (!found && fallbackSlot.isDue() && !fallbackSlot.isActive()) {
            fallbackSlot.start(artifact, gain, delay);
        }
    }

    /**
     * 线程核心循环：持续扫描插槽状态并执行播放
     */
    @Override
    public void run() {
        // An InterruptedException or any other exception ends the loop for good. After that,
        // marked slots stay active and playOnFreeSlot drops every later sound.
        try {
            while (running) {
                // While sound is off or idleScreenShown is set, started slots stay active. They
                // are released only once sound is back on.
                if (!GameUtils.autoSave || GameUtils.idleScreenShown) {
                    Thread.sleep(1000);
                } else {
                    int i = 0;
                    while (i < slots.size) {
                        if (slots.get(i).isActive()) {
                            slots.get(i).release();
                        }
                        i++;
                    }
                    if (fallbackSlot.isActive()) {
                        fallbackSlot.release();
                    }
                    // Sets the delay between a play call and the actual Sound.play to at most
                    // about 55 ms.
                    Thread.sleep(55);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
