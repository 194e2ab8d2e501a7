package app.battle.ui;

import app.asset.GameUtils;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

/**
 * 자동 플레이 토글 버튼
 * 클릭 시 자동 플레이 ON/OFF 전환, ButtonGroup에 선택된 버튼이 있으면 전환 취소
 */
public class AutoPlayButton extends TextButton {
	ButtonGroup<ImageButton> group;
	String saveKey;
	Image onIcon, offIcon;
	float autoTimer = 0;

	/**
	 * 자동 플레이 버튼 생성 (클릭 시 ON/OFF 토글, 아이콘 애니메이션)
	 */
	public AutoPlayButton(String name, TextButton.TextButtonStyle style, ButtonGroup<ImageButton> group, String key) {
		super(name, style);
		
		this.group = group;
		saveKey = key;
		
		getLabel().setFontScale(0.98f);
		getLabel().setAlignment(1); // 가운데 정렬
		getLabelCell().padBottom(28);
		
		// on 이미지
		onIcon = new Image(GameUtils.getAtlas("gui").findRegion("btn_icon_auto1"));
		onIcon.setBounds(10, -2, 40, 40);
		onIcon.setOrigin(1);
		addActor(onIcon);
		
		// off 이미지
		offIcon = new Image(GameUtils.getAtlas("gui").findRegion("btn_icon_auto2"));
		offIcon.setBounds(10, -2, 40, 40);
		offIcon.setOrigin(1);
		addActor(offIcon);
		
		// 저장된 자동 플레이 상태
		if(GameSave.getInstance().isOption("playAuto"+key)) {
			getLabel().setColor(Color.GOLDENROD);
			onIcon.setVisible(false);
			offIcon.setVisible(true);
			setChecked(true);
		}else {
			getLabel().setColor(Color.GRAY);
			onIcon.setVisible(true);
			offIcon.setVisible(false);
			setChecked(false);
		}
		
		addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// The toggle only applies when there is no group or nothing in it is checked.
				// Otherwise event.cancel() is called and nothing is saved.
				if(group == null || group.getCheckedIndex() < 0) {
					if(isChecked()) {
						getLabel().setColor(Color.GOLDENROD);
						// Resets the spin so offIcon starts again from 0 rotation.
						autoTimer = 0;
						onIcon.setVisible(false);
						offIcon.setVisible(true);
					}else {
						getLabel().setColor(Color.GRAY);
						onIcon.setVisible(true);
						offIcon.setVisible(false);
					}
					// Saved under the same "playAuto" + key name the constructor reads.
					GameSave.getInstance().setOption("playAuto"+key, isChecked());
				}
				else {
					event.cancel();
				}
			}
		});
	}

	/**
	 * on일 경우 off 이미지 회전 애니메이션 출력
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// 버튼 on/off 검사
		isChecked();
		super.draw(batch, parentAlpha);
		// 버튼 상태가 on 이면 
		if(isChecked()) {
			//off image 회전
			autoTimer += 1.5f;
			if(offIcon != null)
				offIcon.setRotation(autoTimer);
		}
	}
}
