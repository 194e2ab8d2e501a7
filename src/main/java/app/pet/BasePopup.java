/*
 * Base for the game's popup dialogs: opening one mutes the sound, and hiding one unmutes it only
 * once no dialog registered in GameUtils.dialogs is still on a stage. Subclasses override the
 * empty hooks and can add a ready-made close button, which the closing flag can block.
 */
package app.pet;

import app.sound.SoundManager;
import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class BasePopup extends Dialog {

	public BasePopup parentPopup;
	public boolean closing=false;

	public BasePopup(String name,Window.WindowStyle g){
		super(name,g);
	}

	@Override
	public void hide(Action action){
		// Overlay actors are cleared before the dialog itself is hidden.
		GameUtils.clearOverlayActors();
		super.hide(action);

		// Unmute once no dialog is left on a stage.
		boolean allClosed = false;
		try {
			if (GameUtils.dialogs == null) {
				allClosed = true;
			} else {
				// allClosed starts true and flips on the first dialog still attached to a stage;
				// null entries count as closed.
				allClosed = true;
				for (BasePopup d : GameUtils.dialogs.values()) {
					if (d != null && d.getStage() != null) {
						allClosed = false;
						break;
					}
				}
			}
			if (allClosed) {
				SoundManager.getInstance().unmute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			SoundManager.getInstance().unmute();
		}
	}

	/**
	 * Hooks below do nothing here; subclasses override the ones they need.
	 */
	public void onOpen(){
	}
	
	public void showItem(String item){
	}
	
	public void onStart(){
	}

	public void onEnd(){
	}
	
	public void onChildChanged(BasePopup popup,String result){
	}

	/**
	 * Builds a 50x50 close button at (x, y) in its parent's coordinates; a click hides the dialog
	 * with no action unless closing is set.
	 */
	public ImageButton createExitButton(float x,float y){
		ImageButton.ImageButtonStyle style=new ImageButton.ImageButtonStyle();
		style.up=new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_close_n"));
		ImageButton btn = new ImageButton(style);
		btn.setName("exitBtn");
		btn.setBounds(x,y,50,50);
		btn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent e,Actor a){
				if (!closing) {
					hide(null);
				}
			}
		});
		return btn;
	}
	
	/**
	 * Call when showing the popup: clears closing so the exit button works again, then mutes until
	 * hide finds every dialog closed.
	 */
	public void openPopup(){
		closing=false;
		SoundManager.getInstance().playEffect("uiClick1");
		// Mute while a dialog is open.
		SoundManager.getInstance().setMuted(true);
	}

}
