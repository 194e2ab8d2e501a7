package app.sound;

/**
 * Public mutable fields, each starting at the value shown here.
 */
public class GameSettings extends d2.e_2 {
    public char controlKey = 'W';
    public boolean godMode = false;
    public boolean invincible = false;   
    public boolean fullscreen = false;
    public boolean vibrationEnabled = true;
    public int selectedSlot = 0;
    
}
