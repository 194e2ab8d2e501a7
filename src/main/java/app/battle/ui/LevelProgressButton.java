package app.battle.ui;

import app.asset.GameUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;

/**
 * 레벨 경험치 표시 바
 * - 다음 레벨까지 퍼센트 표시
 * - 경험치 획득 시 '+XX' 증가량을 잠깐 표시
 */
public class LevelProgressButton extends ProgressBar {
	/**
	 * Timer for how long the "+XX" gain text stays up; it is cleared 0.2 s after the last
	 * setProgress.
	 */
	boolean flashing = false;
	float flashTimer = 0;
	Label gainLabel, percentLabel;
	TextureRegion barBg;

	/**
	 * 레벨 프로그레스바 생성 (배경 + 경험치 바 + 퍼센트 표시)
	 */
	public LevelProgressButton(float x, float y, float w, boolean p, ProgressBar.ProgressBarStyle style) {
		super(x, y, w, p, style);
		
		barBg = new TextureRegion(GameUtils.getAtlas("gui").findRegion("levelBar_top" ));
		
		// 증가 표시 문자열
		gainLabel = new Label("", GameUtils.getPanelButtonStyle());
		gainLabel.setBounds(0, 5, 30, 14);
		gainLabel.setFontScale(0.52f);
		gainLabel.setAlignment(16); // 오른쪽 정렬
		gainLabel.setColor(Color.ORANGE);
		
		// 레벨 퍼센트 표시 문자열
		percentLabel = new Label("", GameUtils.getPanelButtonStyle());
		percentLabel.setBounds(0, 0, 140, 14);
		percentLabel.setFontScale(0.65f);
		percentLabel.setAlignment(1); // 가운데 정렬

	}

	/**
	 * 현재 레벨 경험치 업데이트, 다음 레벨까지의 퍼센트 갱신
	 * [증가량, 퍼센트] 갱신
	 */
	public void setProgress(double value, double max, double step) {
		// Every call restarts the 0.2 s window. A step of 0 or less keeps the old gain text but
		// still restarts the timer.
		flashTimer = 0;
		flashing = true;
		// 실제 증가량 표시
		if (step > 0)
			gainLabel.setText("+" + GameUtils.formatNumber(step));
		// 퍼센트 텍스트 부분
		double percent = value / max * 100f;
		// The percent text is only refreshed while idleScreenShown is false, the same flag that
		// hides it in draw.
		if(!GameUtils.idleScreenShown)
			percentLabel.setText(GameUtils.formatWithStyle(percent, "float2") + "%");
		// 경험치 바 실제 길이 부분
		super.setValue((float) percent);
	}

	/**
	 * 증가량 표시 시간 경과 후 텍스트 제거
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if (flashing) {
			// Time only accumulates while GameUtils.paused is false; otherwise the gain text
			// stays.
			if(!GameUtils.paused) flashTimer += delta;
			if (flashTimer >= 0.2f) {
				if (gainLabel != null)
					gainLabel.setText("");
				flashing = false;
			}
		}
	}

	/**
	 * 출력
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// bar 뒷쪽 배경
		batch.draw(barBg, getX() - 5, getY() - 6, 15.5f + getWidth(), 12f + getHeight());

		// bar manually
		super.draw(batch, parentAlpha);

		// 퍼센트 텍스트 부분
		if(!GameUtils.idleScreenShown) {
			// Labels are drawn after the bar so the text sits on top. They are repositioned every
			// frame to follow the bar.
			percentLabel.setPosition(getX(), getY());
			percentLabel.draw(batch, parentAlpha);
		}
		
		// 레벨 증가량 표시 부분
		if (gainLabel != null && !GameUtils.idleScreenShown) {
			// 108 px plus the label's 30 px right-aligned width puts the text's right edge at x +
			// 138.
			gainLabel.setPosition(getX() + 108, getY());
			gainLabel.draw(batch, parentAlpha);
		}
	}
}
