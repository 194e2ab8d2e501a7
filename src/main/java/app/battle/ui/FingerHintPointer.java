/*
 * Draws a bobbing finger hint with a looping tap-ripple effect while visible is true. showAt or
 * showAtState clears the flags, places the actor and sets its touchability; draw then moves the
 * finger, advances the ripple clock and draws both at the actor's position, with the finger 25
 * units to the right.
 */
package app.battle.ui;

import app.asset.GameUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class FingerHintPointer extends Actor {
	Image fingerIcon;
	Animation<TextureRegion> fingerAnim;
	float animTime = 0, baseY;
	public boolean visible = false, dragging = false, tapped = false, locked = false;
	boolean moveUp = false;
	float lockedY = 0;

	public FingerHintPointer() {
		// 손가락 이미지
		fingerIcon = new Image(GameUtils.getAtlas("icon").findRegion("finger"));
		fingerIcon.setOrigin(1);
		fingerIcon.setTouchable(Touchable.disabled);
		setSize(80, 70);
		// effect 이미지 (4x2 분할, 앞쪽 7프레임 사용)
		TextureRegion round_tex = GameUtils.getAtlas("effect").findRegion("aeffect1");

		int tileWidth = round_tex.getRegionWidth() / 4;
		int tileHeight = round_tex.getRegionHeight() / 2;

		// The region is cut into a 4-column by 2-row grid, and only the first 7 tiles in row order
		// become frames; the break ends the inner loop, and the outer loop then stops because row
		// reaches 2.
		TextureRegion[][] tmp_regions = round_tex.split(tileWidth, tileHeight);
		TextureRegion[] frames = new TextureRegion[7];
		
		int i = 0;
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 4; col++) {
				frames[i] = tmp_regions[row][col];
				if (++i >= 7) break;
			}
		}
		fingerAnim = new Animation<TextureRegion>(0.065f, frames);
	}

	public void reset() {
		baseY = 0;
		visible = false;
		moveUp = true;
		locked = false;
		dragging = false;
		tapped = false;
		setPosition(-100, 0);
	}
	public void showAt(float x, float y) { showAtState(x, y, false); }

	public void showAtState(float x, float y, boolean locked2) {
		reset();

		setPosition(x, y);
		fingerIcon.setPosition(getX(), getY());
		visible = true;

		setTouchable(locked2 ? Touchable.enabled : Touchable.disabled);
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		if(visible) {		
			// 기본 위치 변경
			if(baseY != getY()) {
				baseY = getY();
				fingerIcon.setY(baseY);
			}
			// y 위치 이동
			if(!moveUp) {
				// The finger moves 0.3 units per drawn frame, not per second, so each sweep
				// between baseY - 3 and baseY + 3 takes about 20 frames.
				fingerIcon.setY(fingerIcon.getY() - 0.3f);
				if(fingerIcon.getY() <= baseY - 3) {
					moveUp = true;
				}
			}else {
				fingerIcon.setY(fingerIcon.getY() + 0.3f);
				if(fingerIcon.getY() >= baseY + 3) {
					moveUp = false;
				}
			}
			if(!GameUtils.paused)
				animTime +=Gdx.graphics.getDeltaTime();
			
			// effect 출력			
			if (!fingerAnim.isAnimationFinished(animTime)) {
				batch.draw(fingerAnim.getKeyFrame(animTime, true), getX()-2, getY()+ 15, 70, 70);
			}
			else {
				// Seven frames at 0.065 s finish at 0.455 s, and nothing is drawn until animTime
				// reaches 0.8 s and restarts, which leaves a gap of about 0.345 s between ripples.
				if(animTime >= 0.8f) {
					animTime = 0f;
				}
			}
			
			// 손가락 이미지
			fingerIcon.setPosition(getX() + 25, fingerIcon.getY());
			fingerIcon.draw(batch, parentAlpha);
		}
	}
}
