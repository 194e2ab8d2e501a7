/*
 * Shows a message on a panel: a Table background that carries a title icon, a close image near the
 * lower-right corner and a label spread over the whole panel. show and showAt replace the text and
 * messageType, and showAt also moves the actor; draw then moves the table to the actor's position
 * and draws it.
 */
package app.battle.ui;

import app.asset.GameUtils;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * 알림 메시지 패널
 */
public class NoticePanel extends Actor {
	public Table background;
	public boolean visible = false;
	public int messageType = 0;
	Label messageLabel;
	
	/**
	 * 알림 패널 배경 생성 (메시지 라벨 포함)
	 */
	public NoticePanel() {
		background = new Table();
		background.setTouchable(Touchable.disabled);
		background.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));
		
		// 언어에 따른 배경 크기
		String lang = GameSave.getInstance().getLanguage();
		// Korean gets a 450-wide panel and every other language gets 540; the close image and the
		// label below are placed from this width, so it must be set first.
		if(lang.equals("ko"))
			background.setSize(450, 150);
		else
			background.setSize(540, 150);
		
		// 왼쪽 위 아이콘
		Image titleImg = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
		titleImg.setBounds(5, 110, 30, 30);
		background.addActor(titleImg);
		
		Image closeButton = new Image(GameUtils.getAtlas("icon").findRegion("btn_icon_undo"));
		// Placed 40 units in from the right edge, for example at x 500 on the 540-wide panel,
		// which leaves 5 units beside its 35-unit width.
		closeButton.setBounds(background.getWidth() - 40, 5, 35, 35);
		background.addActor(closeButton);

		messageLabel = new Label("", GameUtils.getPrimaryButtonStyle());
		messageLabel.setBounds(0,0, background.getWidth(), background.getHeight());
		messageLabel.setAlignment(1); // 가운데 정렬
		messageLabel.setFontScale(1.0f);
		messageLabel.setTouchable(Touchable.disabled);
		background.addActor(messageLabel);
	}
	/**
	 * 패널 숨기기
	 */
	public void hide() {
		visible = false;
	}
	
	/**
	 * 특정 위치에 표시 (텍스트/타입 설정)
	 */
	public void showAt(float x, float y, String text, int type) {
		hide();
		setPosition(x, y);
		messageLabel.setText(text);
		messageType = type;
	}
	
	/**
	 * 기본 위치에서 메시지 표시
	 */
	public void show(String text, int type) {
		hide();
		messageLabel.setText(text);
		messageType = type;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		background.setPosition(getX(), getY());
		background.draw(batch, parentAlpha);
	}
}
