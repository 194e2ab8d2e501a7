/*
 * Each act converts the frame delta through GameData.scaleDelta and stores the result in
 * frameDelta for other code to read; draw adds nothing to Actor's own drawing.
 */
package app.battle.ui;

import app.sound.GameData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.math.Rectangle;

/**
 * 전투 수치 표시 위젯
 * 매 프레임 GameData에서 갱신된 값을 받아 보관
 */
public class ValueDisplay extends Actor {
	public Rectangle bounds = new Rectangle ();
	public float frameDelta = 0f;

	public ValueDisplay() {
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		frameDelta = GameData.getInstance().scaleDelta(delta);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
	}
}
