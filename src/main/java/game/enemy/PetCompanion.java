/*
 * Draws one of eight pet types, chosen by the actor's name ("petA" to "petH"), using frames from
 * the "petFly" atlas. loadAnimations builds the idle animation and the size for that name. setPet
 * attaches the pet to a hero: it builds a fly animation only when the type changes, activates the
 * pet and works out its hover offset from the hero. spawnPet shows a pet on its own at a given
 * scale with following turned off. draw then either follows the hero and plays the fly or idle
 * frames, or plays idle frames on its own timer, tinted by tier.
 */
package game.enemy;

import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Array;
import app.ui.BattleActor;
import app.sound.BattleStage;
import app.sound.GameData;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.Color;
import app.asset.GameUtils;
import com.badlogic.gdx.Gdx;

public class PetCompanion extends BattleActor
{
	/**
	 * This is the ally list passed to setPet, and setOffsets reads its size.
	 */
	Array<Hero> heroes;
	TextureAtlas atlas;

	/**
	 * This is the type whose animations setPet last built. Because it starts empty, the first
	 * setPet always builds them.
	 */
	String petId = "";
	/**
	 * In the inactive draw branch, a tier of 0 draws the pet as a near-black silhouette.
	 */
	public int tier = 0;
	Animation<TextureRegion> idleAnim, flyAnim;
	public float hoverX = 0f, hoverY = 0f;
	/**
	 * Despite its name, this holds the actor's colour from getColor, and draw reads its channels
	 * for the batch tint.
	 */
	Color bounds;
	/**
	 * This is true after setPet and false after spawnPet. It decides whether draw follows the hero
	 * or shows the pet on its own.
	 */
	boolean active2 = false;

	public
	PetCompanion() {
		setName("");
		unitLevel = 1;
	}

	/**
	 * This moves pathState to the actor's corner and returns it. draw calls it every frame so the
	 * 50×50 rectangle keeps up with the pet.
	 */
	public Rectangle getCenter() {
		pathState.setPosition(getX(), getY());
		return pathState;
	}
	/**
	 * Sheets are cut into equal cells. Most are a single row, while petE and petG are two-row
	 * grids, and petD uses indexed regions 1 to 8. A name outside petA to petH leaves idleAnim and
	 * the size unchanged.
	 */
	public void loadAnimations(float x, float y, float scale)
	{
		atlas = GameUtils.getAtlas("petFly");
		if (getName().equals("petA")) {
			TextureRegion[] idleFrames = new TextureRegion[5];
			TextureRegion sheet = atlas.findRegion("reaperIdle");
			TextureRegion[][] temp = sheet.split(sheet.getRegionWidth() / 5, sheet.getRegionHeight() / 1);
			for (int i = 0, index = 0; i < 5; i++) {
				idleFrames[index++] = temp[0][i];
			}

			idleAnim = new Animation<>(0.068f, idleFrames);
			setBounds(x, y, 48f, 48f);
		}
		else if (getName().equals("petB")) {
			TextureRegion[] idleFrames = new TextureRegion[5];

			TextureRegion sheet = atlas.findRegion("Griffin_Sprite Sheet");
			TextureRegion[][] temp = sheet.split(sheet.getRegionWidth() / 5, sheet.getRegionHeight() / 1);
			for (int i = 0, index = 0; i < 5; i++) {
				idleFrames[index++] = temp[0][i];
			}
			idleAnim = new Animation<>(0.075f, idleFrames);
			setBounds(x, y, 60f, 60f);
		} else if (getName().equals("petC")) {
			TextureRegion[] idleFrames = new TextureRegion[4];

			TextureRegion sheet = atlas.findRegion("Manticore_Fly");
			TextureRegion[][] temp = sheet.split(sheet.getRegionWidth() / 4, sheet.getRegionHeight() / 1);
			for (int i = 0, index = 0; i < 4; i++) {
				idleFrames[index++] = temp[0][i];
			}
			idleAnim = new Animation<>(0.092f, idleFrames);
			setBounds(x, y, 60f, 60f);
		} else if (getName().equals("petD")) {
			TextureRegion[] idleFrames = new TextureRegion[8];

			for (int i = 0, index = 0; i < 8; i++) {
				idleFrames[index++] = atlas.findRegion("dragonRedready", i + 1);
			}

			idleAnim = new Animation<>(0.066f, idleFrames);
			setBounds(x, y, 92f, 92f);
		} else if (getName().equals("petE")) {
			TextureRegion[] idleFrames = new TextureRegion[8];

			TextureRegion sheet = atlas.findRegion("stoneGolem");
			// stoneGolem is a 10×2 grid. The idle frames are the first 8 cells of row 1, and
			// setPet takes the fly frames from row 0.
			TextureRegion[][] temp = sheet.split(sheet.getRegionWidth() / 10, sheet.getRegionHeight() / 2);
			for (int i = 0, index = 0; i < 8; i++) {
				idleFrames[index++] = temp[1][i];
			}
			idleAnim = new Animation<>(0.075f, idleFrames);
			setBounds(x, y, 82f, 82f);
		} else if (getName().equals("petF")) {
			TextureRegion[] idleFrames = new TextureRegion[8];

			TextureRegion sheet = atlas.findRegion("elementalMageidle");
			TextureRegion[][] temp = sheet.split(sheet.getRegionWidth() / 8, sheet.getRegionHeight() / 1);
			for (int i = 0, index = 0; i < 8; i++) {
				idleFrames[index++] = temp[0][i];
			}
			idleAnim = new Animation<>(0.075f, idleFrames);
			setBounds(x, y, 90f, 90f);
		} else if (getName().equals("petG")) {
			TextureRegion[] idleFrames = new TextureRegion[12];

			TextureRegion sheet = atlas.findRegion("fireElemental");
			// fireElemental is a 12×2 grid, with idle on row 0 and fly on row 1.
			TextureRegion[][] temp = sheet.split(sheet.getRegionWidth() / 12, sheet.getRegionHeight() / 2);
			for (int i = 0, index = 0; i < 12; i++) {
				idleFrames[index++] = temp[0][i];
			}
			idleAnim = new Animation<>(0.06f, idleFrames);
			setBounds(x, y, 128f, 68f);
		} else if (getName().equals("petH")) {
			TextureRegion[] idleFrames = new TextureRegion[4];

			TextureRegion sheet = atlas.findRegion("devilFly");
			TextureRegion[][] temp = sheet.split(sheet.getRegionWidth() / 4, sheet.getRegionHeight() / 1);
			for (int i = 0, index = 0; i < 4; i++) {
				idleFrames[index++] = temp[0][i];
			}
			idleAnim = new Animation<>(0.095f, idleFrames);
			setBounds(x, y, 130f, 65f);
		}
		bounds = getColor();

		pathState.setSize(50, 50);
		// The scale factors are the size times scale. Example: petA at 48 wide with 1.6 gives 76.8
		// on both axes.
		setScale(getWidth() * scale, getHeight() * scale);
	}
	/**
	 * unit becomes the followed hero, and onComplete holds the enemy array. Both animations are
	 * rebuilt only when type differs from petId, so calling again with the same type reuses them.
	 */
	public void setPet(float x, float y, String type, Hero2 metaHero, BattleStage screen, Array<Hero> allies, Array<BattleUnit> enemies)
	{
		setName(type);
		if (!petId.equals(type)) {
			loadAnimations(x, y, 1.6f);
		}
		unit = metaHero;
		heroes = allies;
		onComplete = enemies;

		if (!petId.equals(type)) {
			if (getName().equals("petA") || getName().equals("petB") || getName().equals("petC")) {
				// These types have no separate fly strip. draw falls back to idleAnim when flyAnim
				// is null.
				flyAnim = null;
			} else if (getName().equals("petD")) {
				TextureRegion[] flyFrames = new TextureRegion[8];
				for (int i = 0, index = 0; i < 8; i++) {
					flyFrames[index++] = atlas.findRegion("dragonRedflying", i + 1);
				}
				flyAnim = new Animation<>(0.05f, flyFrames);
			} else if (getName().equals("petE")) {
				TextureRegion[] flyFrames = new TextureRegion[4];
				TextureRegion sheet = atlas.findRegion("stoneGolem");
				TextureRegion[][] temp = sheet.split(sheet.getRegionWidth() / 10, sheet.getRegionHeight() / 2);
				for (int i = 0, index = 0; i < 4; i++) {
					flyFrames[index++] = temp[0][i];
				}
				flyAnim = new Animation<>(0.082f, flyFrames);
			} else if (getName().equals("petF")) {
				TextureRegion[] flyFrames = new TextureRegion[6];
				TextureRegion sheet = atlas.findRegion("elementalMagefly");
				TextureRegion[][] temp = sheet.split(sheet.getRegionWidth() / 6, sheet.getRegionHeight() / 1);
				for (int i = 0, index = 0; i < 6; i++) {
					flyFrames[index++] = temp[0][i];
				}
				flyAnim = new Animation<>(0.075f, flyFrames);
			} else if (getName().equals("petG")) {
				TextureRegion[] flyFrames = new TextureRegion[12];
				TextureRegion sheet = atlas.findRegion("fireElemental");
				TextureRegion[][] temp = sheet.split(sheet.getRegionWidth() / 12, sheet.getRegionHeight() / 2);
				for (int i = 0, index = 0; i < 12; i++) {
					flyFrames[index++] = temp[1][i];
				}
				flyAnim = new Animation<>(0.06f, flyFrames);
			} else if (getName().equals("petH")) {
				TextureRegion[] flyFrames = new TextureRegion[4];
				TextureRegion sheet = atlas.findRegion("devilFlyRun");
				TextureRegion[][] temp = sheet.split(sheet.getRegionWidth() / 4, sheet.getRegionHeight() / 1);
				for (int i = 0, index = 0; i < 4; i++) {
					flyFrames[index++] = temp[0][i];
				}
				flyAnim = new Animation<>(0.09f, flyFrames);
			}
		}

		// Recording the type here is what lets the next call with the same type skip the rebuild.
		petId = type;
		active2 = true;

		// Must run after heroes is assigned above, since setOffsets reads heroes.size.
		setOffsets();
	}

	public void spawnPet(float scale, String type, int tier)
	{
		// The pet is placed at (0, 0) and stays inactive, so draw runs its own timer instead of
		// following a hero. petId is not updated, so a later setPet still rebuilds.
		setName(type);
		loadAnimations(0, 0, scale);
		active2 = false;
		isHidden = false;
		this.tier = tier;
	}
	public void setOffsets()
	{
		// These are defaults for a name outside the list. petD changes only hoverY and keeps
		// hoverX 320.
		hoverX = 320;
		hoverY = 85;
		if (getName().equals("petA")) {
			hoverX = 296;
			hoverY = 120;
		} else if (getName().equals("petB")) {
			hoverX = 295;
			hoverY = 120;
		} else if (getName().equals("petC")) {
			hoverX = 295;
			hoverY = 120;
		} else if (getName().equals("petD")) {
			hoverY = 100;
		} else if (getName().equals("petE")) {
			hoverX = 315;
			hoverY = 100;
		} else if (getName().equals("petF")) {
			hoverX = 318;
			hoverY = 120;
		} else if (getName().equals("petG")) {
			hoverX = 342;
			hoverY = 125;
		} else if (getName().equals("petH")) {
			hoverX = 350;
			hoverY = 130;
		}

		// Example: petH with two heroes gets hoverX 350 − 80 = 270, with hoverY staying 130.
		if (heroes.size <= 2) {
			hoverX -= 80;
		}
	}
	// Feeding fills the pet's health, which stands for its happiness.
	public void feed() {
		health = maxHealth;
	}

	public void followHero() {
		// The locals shadow the offset fields. The pet sits hoverX to the left of the hero's
		// bounds and hoverY above them.
		float hoverX = this.unit.bounds.x - this.hoverX, hoverY = this.unit.bounds.y + this.hoverY;

		// Example: with bounds.x 900, hoverX 320, levelSuffix '2' and mode 'A', the x becomes 900
		// − 320 − 30 − 30 = 520.
		if (GameUtils.levelSuffix == '2') {
			hoverX -= 30;
		} else if (GameUtils.levelSuffix == '3') {
			hoverX += 20;
		}
		if (GameData.getInstance().mode == 'D' || GameData.getInstance().mode == 'A') {
			hoverX -= 30;
		}

		setPosition(hoverX, hoverY);
	}
	@Override
	public void act(float elapsed) {
		super.act(elapsed);
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		Animation<TextureRegion> anim; float elapsed;
		if (active2) {
			// The pet is repositioned before the idle-screen check, so it keeps following even on
			// frames where it is not drawn.
			getCenter();
			followHero();

			if (GameData.getInstance().isPetFlying()) {
				if (GameUtils.idleScreenShown) {
					return;
				}
				// The tint keeps the actor colour's RGB and multiplies its alpha by parentAlpha.
				batch.setColor(bounds.r, bounds.g, bounds.b, bounds.a * parentAlpha);
				anim = flyAnim == null ? idleAnim : flyAnim;
				elapsed = this.elapsed;
			}
			else {
				if (GameUtils.idleScreenShown) {
					return;
				}
				batch.setColor(bounds.r, bounds.g, bounds.b, bounds.a * parentAlpha);
				anim = idleAnim;
				elapsed = this.elapsed;
			}
		} else {
			// moveSpeed is used here as the frame timer. It grows by each frame's delta, so a
			// standalone pet animates without elapsed.
			moveSpeed += Gdx.graphics.getDeltaTime();
			if (tier > 0) {
				batch.setColor(bounds.r, bounds.g, bounds.b, bounds.a * parentAlpha);
			} else {
				// A tier above 0 keeps the actor's own colour.
				batch.setColor(0.06f, 0.06f, 0.06f, bounds.a * parentAlpha);
			}
			anim = idleAnim;
			elapsed = moveSpeed;
		}

		// getKeyFrame is called with looping set to true, so the short strips repeat for as long
		// as the timer keeps growing.
		batch.draw(anim.getKeyFrame(elapsed, true), getX(), getY(), getWidth(), getHeight());
	}
}
