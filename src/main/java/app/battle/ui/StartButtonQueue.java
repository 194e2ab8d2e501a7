/*
 * Shows short-lived rows, each an icon beside a label on a button background, starting at the
 * actor's position and pushed upward as new rows arrive. Five Table rows are reused in turn
 * through nextIndex, and each row's cooldowns entry is its age, with 0 meaning hidden. pushTask
 * and pushCompact fill the next row after shiftRows makes room, and draw ages, fades and retires
 * the rows.
 */
package app.battle.ui;

import app.asset.GameUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * 아이콘 + 텍스트 버튼 큐 위젯
 * 최대 5개 버튼을 순환하며 표시 후 페이드 아웃 (pushTask, pushCompact)
 */
public class StartButtonQueue extends Actor {	
	Table[] buttons = new Table[5] ;
	Label labels[] = new Label[5];
	Image icons[] = new Image[5];
	float[] cooldowns = {0, 0, 0, 0, 0};
	/**
	 * maxY is set once in the constructor as y + 170 and caps how high rows are pushed.
	 */
	int nextIndex = 0, maxY = 0;

	public StartButtonQueue(float x, float y) {
		setPosition(x, y);
		
		// 버튼 초기화
		for(int i=0;i<buttons.length;i++) {
			buttons[i] = new Table();
			buttons[i].setSize(140, 34);
			
			buttons[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("title_btn_start")));
			
			icons[i] = new Image();
			icons[i].setName("");
			icons[i].setBounds(5, 4, 26, 26);
			buttons[i].addActor(icons[i]);
			
			labels[i] = new Label("", GameUtils.getPrimaryButtonStyle());
			labels[i].setAlignment(1); // 가운데 정렬
			labels[i].setBounds(35, 0, 90, 34);
			labels[i].setFontScale(0.8f);

			buttons[i].addActor(labels[i]);
		}
		
		maxY = (int) (getY() + 170);
	}
	
	public void pushTask(String key, String name) {
		shiftRows();
		
		labels[nextIndex].setText(name);
		// The icon's name caches its region key, so the drawable is rebuilt only when the key
		// differs; names start empty.
		if(!icons[nextIndex].getName().equals(key)) {
			icons[nextIndex].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(key)));
		}
		icons[nextIndex].setName(key);
		icons[nextIndex].setBounds(5, 4, 26, 26);
		if(++nextIndex >= buttons.length) nextIndex = 0;
	}
	
	public void shiftRows() {
		boolean cmpos = false;
		for(int i=0;i<cooldowns.length;i++)
			if(i != nextIndex && cooldowns[i] > 0 && (cooldowns[i] - cooldowns[nextIndex]) <= 1.2f) { cmpos = true; }
		// 겹치는 버튼이 있으면 기존 버튼들을 한 칸씩 위로 이동 (maxY 이하까지)
		if(cmpos) {
			for(int i=0;i<cooldowns.length;i++)
				if(i != nextIndex && cooldowns[i] > 0) {
					float moveY = buttons[i].getY() + 33f;
					// Each lift adds 33 units, so a row can rise from y + 33 up to y + 165; a
					// sixth lift would reach y + 198 and is skipped. Each lift also adds 0.15 s of
					// age, which shortens that row's life.
					if(moveY <= maxY) {
						buttons[i].setY(moveY);
						cooldowns[i] += 0.15f;
					}
				}
			
		}
		
		// 새 버튼 위치 및 투명도 초기화
		buttons[nextIndex].setPosition(getX(), getY());
		buttons[nextIndex].getColor().a = 1f;
		labels[nextIndex].getColor().a = 1f;
		icons[nextIndex].getColor().a = 1f;
		// A tiny positive age marks the row as shown, so draw starts aging it.
		cooldowns[nextIndex] = 0.001f;
		
	}
	public void pushCompact(String key, String name) {
		shiftRows();
		
		labels[nextIndex].setText(name);
		if(!icons[nextIndex].getName().equals(key)) {
			icons[nextIndex].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(key)));
		}
		icons[nextIndex].setName(key);
		icons[nextIndex].setBounds(5, 2, 30, 30);
		if(++nextIndex >= buttons.length) nextIndex = 0;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		for(int i=0;i<cooldowns.length;i++) {
			if(cooldowns[i] > 0) {
				buttons[i].draw(batch, parentAlpha);
				// Aging and fading only happen while paused is false.
				if(!GameUtils.paused) {
					cooldowns[i] += Gdx.graphics.getDeltaTime();
					// 사라지는 페이드 아웃 조건
					float deltaTime = Gdx.graphics.getDeltaTime();
					// Fading starts at age 0.5 s at 0.7 alpha per second, so by 1.2 s alpha has
					// fallen to about 0.51 and the row then vanishes as its age resets to 0.
					if(cooldowns[i] >= 0.5f) { 
						buttons[i].getColor().a -= deltaTime * 0.7f;
						icons[i].getColor().a -= deltaTime * 0.7f;
						labels[i].getColor().a -= deltaTime * 0.7f;
					}
					if(cooldowns[i] >= 1.2f) {
						cooldowns[i] = 0;
					}
				}

			}
		}
		// Leaves the batch tint at opaque white for whatever draws next.
		batch.setColor(1,1,1,1);
	}
}
