package app.battle.ui;

import app.sound.GameData;
import graphics.Batch;
import scene.Actor;

/**
 * 전투 수치 표시 위젯
 * 매 프레임 GameData에서 갱신된 값을 받아 보관
 */
public class ValueDisplay extends Actor {
	public a2.m_2 emitter = new a2.m_2 ();
	public float value = 0f;

	public ValueDisplay() {
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Replaced every act by GameData's result; draw adds nothing of its own.
		value = GameData.getInstance().updateValue(delta);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
	}
}
