/*
 * Animates a small icon that pops off a battle unit along a random quadratic Bézier arc. In count
 * mode, it instead shows an icon with an "x N" label that drifts upward. showIcon and
 * showSkillIcon build the arc from the target's rectangle, and showCount switches to count mode.
 * act advances elapsed, which is scaled and pausable for the arc but raw for the count. draw moves
 * and paints the icon and calls die when its time is up.
 */
package app.ui;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.sound.GameData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class IconPopup extends BattleActor {
	public boolean finished;
	Image iconSprite = null;
	Bezier<Vector2> path = new Bezier<>();
	Vector2 currentPos = new Vector2();
	Vector2 startPoint = new Vector2();
	Vector2 midPoint = new Vector2();
	Vector2 endPoint = new Vector2();
	Label countLabel = null;
	boolean showingCount = false;

	public IconPopup() {
		pathEnabled = true;
		iconSprite = new Image();
		// The empty name makes the first show call load a drawable. The name works as a cache key:
		// the drawable is rebuilt only when the name changes, and the atlas is not part of that
		// check.
		iconSprite.setName("");
		iconSprite.setSize(26, 26);
		bounds.setSize(30, 30);
	}

	@Override
	public void die() {
		finished = true;
		remove();
	}

	public void showIcon(BattleUnit target, String icon) {
		reset();
		showingCount = false;
		if (!iconSprite.getName().equals(icon)) {
			iconSprite.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(icon)));
		}
		iconSprite.setName(icon);
		// Names of three characters or fewer get a larger 34-pixel icon and, below, a farther
		// landing range that can also land above the rectangle's bottom.
		if (icon.length() <= 3) {
			iconSprite.setSize(34, 34);
		} else {
			iconSprite.setSize(26, 26);
		}
		Rectangle rect = target.getSettings();
		iconSprite.setPosition(rect.getX()+rect.getWidth()/2, rect.getY() + rect.getHeight() / 2);
		startPoint.set(iconSprite.getX(), iconSprite.getY());
		// Example: a target rectangle at (100, 50) of size 60×80 puts the start at (130, 90) and
		// the control point at x 170–180, y 230. With a longer name, the end lands at x 190–220, y
		// 40–50.
		midPoint.set(iconSprite.getX() + MathUtils.random(40, 50), rect.getY() + (rect.getHeight() + 100));
		float offset1 = MathUtils.random(60, 90);
		float offset2 = MathUtils.random(0, 10);
		if (icon.length() <= 3) {
			offset1 = MathUtils.random(90, 120);
			offset2 = MathUtils.random(-10, 10);
		} else if (icon.equals("enhanceStone")) {
			offset1 = MathUtils.random(75, 105);
			offset2 = MathUtils.random(-10, 10);
		}
		endPoint.set(iconSprite.getX() + offset1, rect.getY() - offset2);
		path.set(startPoint, midPoint, endPoint);
	}

	public void showSkillIcon(BattleUnit target, String source, String iconName) {
		reset();
		showingCount = false;
		if (!iconSprite.getName().equals(iconName)) {
			iconSprite.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas(source).findRegion(iconName)));
		}
		iconSprite.setName(iconName);
		if (source.equals("weapon")) {
			iconSprite.setSize(34, 34);
		} else {
			iconSprite.setSize(26, 26);
		}

		Rectangle rect = target.getSettings();
		float ox = rect.getWidth()/2;
		float oy = rect.getHeight()/2;
		iconSprite.setPosition(rect.getX()+ ox, rect.getY() + oy);
		// The start jitters up to 20 pixels each way, and the end lands 90–200 pixels right and
		// within 30 pixels of the rectangle's bottom.
		startPoint.set(iconSprite.getX() + MathUtils.random(-20, 20), iconSprite.getY() + MathUtils.random(-20, 20));
		midPoint.set(iconSprite.getX() + MathUtils.random(40, 70), rect.getY() + (rect.getHeight() + MathUtils.random(100, 160)));

		endPoint.set(iconSprite.getX() + MathUtils.random(90, 200), rect.getY() - MathUtils.random(-30, 30));
		path.set(startPoint, midPoint, endPoint);
	}

	/**
	 * Count mode neither calls reset nor uses the arc. The icon starts at (0, 0) so that the first
	 * draw snaps it to the actor's position.
	 */
	public void showCount(float x, float y, String iconName, int value) {
		pathEnabled = false;
		showingCount = true;
		elapsed = 0;
		if (!iconSprite.getName().equals(iconName)) {
			iconSprite.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconName)));
		}
		iconSprite.setName(iconName);
		iconSprite.setSize(30, 30);
		iconSprite.setPosition(0, 0);
		ensureCountLabel();
		countLabel.setText("x " + value);
		setPosition(x, y);
	}

	/**
	 * Created lazily once and reused across showCount calls.
	 */
	public void ensureCountLabel() {
		if (countLabel == null) {
			countLabel = new Label("", GameUtils.getPrimaryButtonStyle());
			countLabel.setSize(60, 15);
			countLabel.setAlignment(1);
		}
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void clearFinished() {
		elapsed = 0;
		finished = false;
	}

	@Override
	public void act(float delta) {
		// Count mode runs on the raw delta and keeps counting while paused; super.act is not
		// called here.
		if (showingCount) {
			elapsed += delta;
		} else {
			if (!GameUtils.paused) {
				frameDelta = GameData.getInstance().scaleDelta(delta);
				elapsed += frameDelta;
				// While the arc is still running, draw overwrites this shift, so it shows only
				// after the icon has landed.
				if (GameData.getInstance().battle.godMode && pathEnabled) {
						iconSprite.setX(iconSprite.getX() - (GameData.getInstance().battle.hero.moveSpeed * frameDelta));
				}
				bounds.setPosition(iconSprite.getX(), iconSprite.getY());
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (!finished) {
			if (showingCount) {
				// If the actor's x is 0 or less, the icon is snapped back every frame and does not
				// rise; otherwise it climbs 0.5 pixels per frame.
				if (iconSprite.getX() <= 0) {
					setPosition(getX(), getY());
					iconSprite.setPosition(getX(), getY());
				} else {
					iconSprite.setPosition(iconSprite.getX(), iconSprite.getY() + 0.5f);
				}
				iconSprite.draw(batch, parentAlpha);
				if (countLabel != null) {
					countLabel.setPosition(iconSprite.getX() - 15, iconSprite.getY() + 0.5f - 16);
					countLabel.draw(batch, parentAlpha);
				}
				// Count mode ends after 0.6 s of unscaled time.
				if (elapsed >= 0.6f) {
					die();
				}
				return;
			}
			iconSprite.draw(batch, parentAlpha);
			// follow the curve until its end is reached
			currentPos = path.valueAt(currentPos, elapsed * 2.5f);
			// The curve parameter is elapsed × 2.5, so it reaches 1 at 0.4 s. The icon is drawn
			// before this update, so each frame shows the previous frame's position.
			if (!(path.approximate(currentPos) >= 1)) {
				iconSprite.setPosition(currentPos.x,currentPos.y);
				return;
			}
			// After landing, the icon stays where it stopped until elapsed reaches 1.5 s.
			if (elapsed >= 1.5f) {
				die();
			}
		}
	}
}
