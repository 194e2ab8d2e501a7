/*
 * Shows an idle-mode popup that pauses music, counts the minutes spent in it, and closes when the
 * player drags the slider to its maximum. openPopup resets the counters and pauses music. act then
 * advances the timers each frame and refreshes the minutes label through onEnd once per second. A
 * click anywhere on the popup brings back the panel if it was auto-hidden, and hide restores
 * music, hero speed and the shared idleScreenShown flag.
 */
package app.pet;

import com.badlogic.gdx.graphics.Color;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import app.asset.Assets;
import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class IdleScreen extends BasePopup {
	/**
	 * elapsed is seconds since openPopup and feeds only the minutes label; idleSeconds counts
	 * seconds since the last click while the hide toggle is checked; tickTimer limits label
	 * refreshes to one per second.
	 */
	float elapsed=0, idleSeconds=0, tickTimer = 0;
	/**
	 * Stores the result of pauseMusic in openPopup, so hide resumes music only when that call
	 * returned true.
	 */
	boolean restoreOnExit=false;
	Table panel;
	Label minutesLabel;
	Slider slider;
	Label countdownLabel;
	ImageButton hideToggle;

	public IdleScreen(String name, Window.WindowStyle a_config) {
		super(name,a_config);

		panel = new Table().top().left().pad(100);
		panel.setBounds( 0,0,Assets.designWidth,Assets.designHeight);
		getContentTable().addActor(panel);

		Image s=new Image(GameUtils.getAtlas("icon").findRegion("timeItem"));
		s.setBounds(15, panel.getHeight()-40, 25,25);

		minutesLabel=new Label("", GameUtils.getPanelButtonStyle());
		minutesLabel.setBounds(s.getX()+s.getWidth()+10, s.getY(), 100, 25f);

		panel.addActor(s);
		panel.addActor(minutesLabel);

		// Add explanation label.
		Label info = new Label(GameUtils.localize("label.idle.mode"),  GameUtils.getPrimaryButtonStyle());
		info.setBounds(panel.getWidth()/2f-100, panel.getHeight()/2f + 20, 200, 20);
		info.setAlignment(1); // centered
		info.setColor(Color.LIGHT_GRAY);
		panel.addActor(info);

		Slider.SliderStyle style=new Slider.SliderStyle();
		style.background = GameUtils.createColoredTexture(300,20, Color.DARK_GRAY);
		style.knobBefore = GameUtils.createColoredTexture(300,20,Color.ORANGE);
		style.knob = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("slider_pointer")));

		// Range 1 to 100 with step 1, so values are whole numbers and the listener closes the
		// popup only once the knob reaches the far right end.
		slider = new Slider(1, 100, 1, false, style);
		slider.setBounds(panel.getWidth()/2f-160,100,320,50);
		slider.setValue(1);
		slider.addListener(new ChangeListener() {
			@Override
      public void changed(ChangeEvent event, Actor actor) {
        if ((int) slider.getValue() >= 100) {
					hide(null);
        }
      }
    });
		panel.addActor(slider);

		Label toggleInfo = new Label(GameUtils.localize("label.idle.help"), GameUtils.getPrimaryButtonStyle());
		toggleInfo.setBounds(slider.getX(), slider.getY() + slider.getHeight() + 20f, slider.getWidth(), 20f);
		toggleInfo.setAlignment(1); // centered
		toggleInfo.setTouchable(Touchable.disabled);
		panel.addActor(toggleInfo);

		// Any click on the popup restarts the auto-hide countdown and shows the panel again;
		// setting tickTimer to 1 makes the next act call refresh the minutes label at once.
		this.addListener(new ClickListener() {
			@Override
      public void clicked(InputEvent event, float localX, float localY) {
        idleSeconds = 0f;
        if (!panel.isVisible())
					tickTimer = 1f; // shortly so it appears immediately
				panel.setVisible(true);
        // The slider minimum is 1, so this value is clamped to 1, moving the knob back to the
        // start.
        slider.setValue(0f);
      }
    });

		initIdleControls();
	}

	private void initIdleControls() {
		countdownLabel = new Label("", GameUtils.getPanelButtonStyle());
		countdownLabel.setBounds(slider.getX(), slider.getY() - 25f, slider.getWidth(), 20f);
		countdownLabel.setAlignment(1); // centered
		panel.addActor(countdownLabel);

		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.imageUp = new  TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("radioOff"));
		style.imageChecked = new  TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("radioOn"));

		hideToggle = new ImageButton(style);
		hideToggle.setBounds(panel.getWidth() - 150, 105, 120f, 54f);
		// The saved state is applied before the listener is attached, so building the screen does
		// not write the option back.
		hideToggle.setChecked(GameSave.getInstance().isOption("idleHide"));
		hideToggle.addListener(new ChangeListener() {
			@Override
      public void changed(ChangeEvent event, Actor actor) {
        var button = (ImageButton) actor;
        if (!button.isChecked())
					countdownLabel.setText("");
        // Persisting the toggle keeps the auto-hide choice for later openings, since the
        // constructor reads the same option.
        GameSave.getInstance().setOption("idleHide", button.isChecked());
      }
    });
		panel.addActor(hideToggle);

		var info = new Label(GameUtils.localizeWithArg("other.hide.after", "5"), GameUtils.getPrimaryButtonStyle());
		// Shifts the caption 10 units left except for Korean, where it stays aligned with the
		// toggle.
		float adjustIt = GameSave.getInstance().getLanguage().equals("ko") ? -0f : -10f;
		info.setBounds(hideToggle.getX()+adjustIt, hideToggle.getY() + 60f, hideToggle.getWidth(), 20f);
		info.setAlignment(1); // centered
		info.setFontScale(0.95f);
		info.setColor(Color.LIGHT_GRAY);
		panel.addActor(info);
	}

	@Override
	public void hide(Action event) {
		if (restoreOnExit) {
			SoundManager.getInstance().resumeMusic();
		}

		super.hide(event);

		// The hero may be absent, so its speed is reset to normal only when one exists.
		if (GameData.getInstance().hero != null)
			GameData.getInstance().hero.speedScale = 1;
		GameUtils.idleScreenShown = false;
	}

	@Override
	public void openPopup() {
		super.openPopup();

		GameUtils.idleScreenShown = true;
		idleSeconds = 0;
		elapsed = 0;
		countdownLabel.setText("");
		minutesLabel.setText("0m");
		panel.setVisible(true);
		slider.setValue(0);

		restoreOnExit = SoundManager.getInstance().pauseMusic();
		tickTimer = 1f; // shortly so it appears immediately
	}

	@Override
	public void onEnd() {
		// Whole minutes, truncated; for example elapsed 150.7 gives 150.7/60 = 2.5, shown as "2m".
		int val=(int)(elapsed/60);
		if(val<0) val=0;

		minutesLabel.setText(val+"m");
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (panel.isVisible()) {
			// The countdown grows only while the toggle is checked; unchecking it leaves
			// idleSeconds where it was, without resetting it.
			if (hideToggle != null && hideToggle.isChecked()) {
				idleSeconds += delta;
				countdownLabel.setText((int) idleSeconds + "s");
			}

			// After 5 seconds without a click the panel is hidden, and it stays hidden until the
			// click listener shows it again.
			if (idleSeconds >= 5)
				panel.setVisible(false);
		}

		// elapsed advances by Gdx.timer's delta, not the update delta, and feeds only the minutes
		// label.
		elapsed += Gdx.graphics.getDeltaTime();

		tickTimer += delta;
		// Resetting to 0 rather than subtracting 1 drops any fraction left over, so refreshes come
		// about once per second, never in bursts.
		if (tickTimer >= 1) {
			tickTimer = 0;
			onEnd();
		}
	}
}
