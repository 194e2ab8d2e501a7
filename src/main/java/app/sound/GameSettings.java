/*
 * A scene2d Group that holds public settings fields with their defaults and adds no behaviour of
 * its own.
 */
package app.sound;


import com.badlogic.gdx.scenes.scene2d.Group;
public class GameSettings extends Group {
    public char controlKey = 'W';
    public boolean godMode = false;
    public boolean invincible = false;   
    public boolean fullscreen = false;
    public boolean vibrationEnabled = true;
    public int selectedSlot = 0;
    
}
