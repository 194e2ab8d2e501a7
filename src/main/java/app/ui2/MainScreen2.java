/*
 * Main game screen that owns a fixed camera, two design-sized stages and the top HUD bar, and puts
 * itself ahead of the UI stage in the input chain. render clears the screen, advances shared game
 * data while not paused, adds quest progress every three seconds and hands the camera's matrix to
 * the game batch. pause and resume bracket time spent away: pause stores the server time as the
 * saved idle time on a background thread, and resume compares it with the current synchronized
 * time to decide whether showIdleReward opens the idle-reward dialog. initialize builds the
 * per-session collections and group, attachStages puts that group, the HUD menu and the main HUD
 * into the world, and removeDeadObjects prunes finished units and actors and runs one pending
 * action per call.
 */
package app.ui2;

import app.battle.BattleUnit;
import app.battle.ui.GoldBadge;
import app.pet.BasePopup;
import app.pet.PlayerInfoPopup;
import app.pet.WeaponIdleScreen;

import app.sound.BattleStage;
import app.sound.SaveData;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.Updatable;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.Gdx;

import game.enemy.Dragon;
import game.enemy.Hero;
import game.enemy.Hero2;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import app.game.MainGame;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import support.ActionProcessor;
import com.badlogic.gdx.utils.TimeUtils;
import support.PendingAction;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

import app.asset.Assets;
import app.asset.GameUtils;

import com.badlogic.gdx.utils.viewport.StretchViewport;

public class MainScreen2 implements Screen, InputProcessor {
	Group stage;
	SaveData saveData;
	Vector2 prefs = new Vector2();
	Table panel;
	Table sideMenu;

	ImageButton buttonF;
	ImageButton menuButton;
	ImageButton buttonH;
	ImageButton hudStage;
	ImageButton menuItem0;
	ImageButton rankButton;
	ImageButton messageButton;
	ImageButton coinButton;
	ImageButton settingButton;
	Image notificationIcon;
	Image iconP;
	Image iconQ;
	Image iconR;
	Image iconS;
	Image iconT;
	Image iconU;
	Image iconV;

	/**
	 * pause, resume and attachStages all do nothing while this is null.
	 */
	protected BattleStage world;
	protected Hero2 uiLayer;
	protected Dragon resourceMap;
	/**
	 * keyDown and touchDown reset this to false.
	 */
	public boolean touched = false;
	char mode = 'L';
	/**
	 * Millisecond timestamp of the last quest tick in updateTimers; resume sets it to the current
	 * time so the three-second interval restarts from the moment of resuming.
	 */
	public long lastTickTime = 0L;
	/**
	 * Seconds of unpaused play added up in render; at 300 the saved idle time is cleared, and
	 * pause and resume also reset it.
	 */
	private float idleTimer = 0f;

	/**
	 * resume clears this, then sets it to the synchronized server time only when an idle reward is
	 * shown.
	 */
	public long lastPlayTime = 0L;
	/**
	 * resume puts elapsedTime back to 0 and cooldown back to 60.
	 */
	public float elapsedTime = 5.0f;
	public float rewardInterval = 10.0f;
	public float cooldown = 60.0f;
	public float offsetX = 0.0f;
	public float offsetY = 0.0f;
	/**
	 * Both arrays stay null until initialize runs, which is why removeDeadObjects checks entities
	 * for null.
	 */
	protected Array<BattleUnit> entities = null;
	protected Array<Hero> overlays = null;

	boolean initialized = false;

	public MainGame game;

	OrthographicCamera camera;
	public Stage stage2;
	/**
	 * Captured once from the centered camera in the constructor; render writes them back every
	 * frame, so any camera move made elsewhere lasts only until the next frame.
	 */
	float cameraX;
	float cameraY;
	public Stage overlayStage;


	/**
	 * The camera is centered on half the design size. stage2 gets a StretchViewport with its own
	 * camera, while overlayStage reuses this camera, so overlayStage also picks up the zoom that
	 * render applies.
	 */
	public MainScreen2(MainGame g) {
		game = g;

		camera = new OrthographicCamera();
		camera.setToOrtho(false, Assets.designWidth, Assets.designHeight);
		camera.position.set(Assets.designWidth / 2, Assets.designHeight / 2, 0);
		stage2 = new Stage(new StretchViewport(Assets.designWidth, Assets.designHeight));
		Camera gamecam = camera;
        this.cameraX = gamecam.position.x;
        this.cameraY = gamecam.position.y;
		overlayStage = new Stage(new StretchViewport(Assets.designWidth, Assets.designHeight, gamecam));

	}
	@Override
	public boolean touchDragged(int i, int i1, int i2) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		// Returns false like every handler here, so the event still reaches stage2.
		touched = false;
		return false;
	}

	@Override
	public boolean keyUp(int i) {
		return false;
	}

	@Override
	public void show() {
		// This screen is added before stage2, and since each of its handlers returns false, every
		// event also reaches stage2. Calling show again replaces the global input processor with a
		// fresh multiplexer.
		InputMultiplexer multi = new InputMultiplexer();
		multi.addProcessor(this);
		multi.addProcessor(this.stage2);
		Gdx.input.setInputProcessor(multi);
		Gdx.input.setCatchKey(4, true); // 4번(뒤로가기) 키를 가로챔
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(16384); // 컬러 버퍼 지우기

		// Undoes any camera movement since the last frame.
		camera.position.x = cameraX; // camera X
		camera.position.y = cameraY; // camera Y
		if (!GameUtils.paused) {
			GameData.getInstance().update(delta, camera);
			// speedFactor grows by frame time only while unpaused.
			GameUtils.speedFactor += delta;
			this.idleTimer += delta;

			// 300초가 지나면 저장된 아이들 시간 초기화
			if (this.idleTimer >= 300f) {
				try {
					// While exiting, the timer is not reset, so this block runs again on every
					// frame past 300 seconds.
					if (!GameUtils.exiting) {
						this.idleTimer = 0.0f;
						// Writes only when a positive idle time is stored, so an already cleared
						// value is not saved again.
						if (GameSave.getInstance().getIdleTime() > 0L) {
							GameSave.getInstance().setIdleTime("0");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs even while paused, so quest time keeps accruing during a pause.
		updateTimers(delta);
		OrthographicCamera cam = camera;
		// Zoom follows the current UI scale; update must come after the position and zoom changes
		// so that combined reflects them before the batch uses it.
		cam.zoom = GameUtils.uiScaleX;
		cam.update();
		this.game.batch.setProjectionMatrix(camera.combined);

	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {
		// The request runs on a new thread; the returned server time becomes the new saved idle
		// time and the save is then written to the cloud.
		if (world != null && !GameUtils.exiting && GameUtils.config.isNetworkAvailable()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String result = GameUtils.config.getServerTime('S');
						// A null reply leaves the saved idle time unchanged, but the cloud save
						// below is still attempted.
						if (result != null) {
							idleTimer = 0.0f;

							GameUtils.initServerTime(result);
							GameSave.getInstance().setIdleTime(result);

						}
						GameUtils.trace("idleTime init");
						if(GameUtils.config != null) GameUtils.config.saveCloudData(null);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		}
	}

	@Override
	public void resume() {
		if (world != null) {
			try {
				GameUtils.trace("resume");
				// Restarting the tick clock here keeps updateTimers from crediting the time spent
				// in the background in a single tick.
				this.lastTickTime = TimeUtils.millis();
				this.elapsedTime = 0;
				this.lastPlayTime = 0L;
				this.cooldown = 60.0f;
				long lastSavedTime = GameSave.getInstance().getIdleTime(); // 마지막 동기화 타임
				long currentTime = GameUtils.getServerTimeOffset(); // 현재 동기화 타임
				// A value of zero on either side means there is no offline point to measure, so
				// nothing is done.
				if (lastSavedTime > 0L && currentTime > 0L) {
					// Example: saved 1,000,000 ms and current 1,090,000 ms gives 90 s, which is at
					// least 60, so a fresh server time is fetched. A gap under 60 s skips the
					// reward and clears the saved time.
					if ((currentTime - lastSavedTime) / 1000L >= 60L) {
						if (GameUtils.config.isNetworkAvailable()) { // 좀전 연결되서 활성화 되어있어야함
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										final String serverTime = GameUtils.config.getServerTime('S'); // 지금 가져온
										// The dialog and timer work is posted back to the render
										// thread instead of running on the network thread.
										Gdx.app.postRunnable(new Runnable() {

											@Override
											public void run() {
												if (serverTime != null) {
													try {
														// The value is read again here because it can be
														// cleared between the network request and this
														// callback, and a cleared value means no reward.
														long savedIdleTime = GameSave.getInstance().getIdleTime();
														if (savedIdleTime > 0L) { // 마지막 오프라인 타임이 있을 때만 아이들 보상 표시
															idleTimer = 0.0f;
															GameUtils.initServerTime(serverTime);
															lastPlayTime = GameUtils.getServerTimeOffset();
															// The saved time is the start and the fetched server
															// time is the end; a reply that is not a number
															// fails the parse and is caught below.
															showIdleReward(savedIdleTime, Long.parseLong(serverTime), false);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										});
									} catch (Exception e) {
										try {
											// If the fetch fails, the offline point is discarded,
											// so no reward can be claimed for this absence later.
											GameSave.getInstance().setIdleTime("0");
										} catch (Exception e2) {
											e2.printStackTrace();
										}
										e.printStackTrace();
									}
								}
							}).start();
						} else {
							// Without a network, the absence is dropped instead of being measured
							// later.
							GameSave.getInstance().setIdleTime("0");
						}
					} else {
						// A gap under 60 s is treated as no absence.
						this.idleTimer = 0.0f;
						GameSave.getInstance().setIdleTime("0");
					}
				}

				// The post dialog is reopened only if it still has a stage, that is, if it was
				// open when the app went to the background.
				if (GameUtils.dialogs.get("postDialog") != null
						&& ((BasePopup) GameUtils.dialogs.get("postDialog")).getStage() != null) {
					((BasePopup) GameUtils.dialogs.get("postDialog")).openPopup();
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// Any failure during resume also clears the idle time, so a half-handled
					// absence is not carried over.
					GameSave.getInstance().setIdleTime("0");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

	}

	@Override
	public void resize(int i, int i1) {

	}

	@Override
	public void dispose() {
		// The two stages built in the constructor are the screen's own.
		stage2.dispose();
		overlayStage.dispose();
	}

	public void removeDeadObjects() {
		try {
			if (this.entities != null) {
				// Walks backward so that removeIndex does not shift elements that have not been
				// visited yet.
				for (int i_c = this.entities.size - 1; i_c >= 0; i_c--) {
					BattleUnit hero = (BattleUnit) this.entities.get(i_c);
					if (hero.isFinished()) {
						this.entities.removeIndex(i_c);
						// The unit goes back to its pool and is then detached from its parent
						// actor.
						Pools.free(hero);
						hero.remove();
					}
				}
			}
			if (GameUtils.stageActors != null) {
				for (int i = GameUtils.stageActors.size - 1; i >= 0; i--) {
					// Each element is cast to Updatable; a failed cast ends the whole pass in the
					// outer catch.
					Updatable d_actor = (Updatable) GameUtils.stageActors.get(i);
					if (d_actor.isFinished()) {
						Pools.free(d_actor);
						if (d_actor instanceof Actor) {
							if (GameUtils.mainHud != null) {
								// Finished stage actors are detached from mainHud only, while
								// overlay actors below are detached from whatever parent they
								// have.
								GameUtils.mainHud.removeActor((Actor) d_actor);
							}
						}

						GameUtils.stageActors.removeIndex(i);
					}
				}
			}
			if (GameUtils.overlayActors != null) {
				for (int i = GameUtils.overlayActors.size - 1; i >= 0; i--) {
					Updatable u_actor = (Updatable) GameUtils.overlayActors.get(i);
					if (u_actor.isFinished()) {
						Pools.free(u_actor);
						if (u_actor instanceof Actor) {
							((Actor) u_actor).remove();
						}

						GameUtils.overlayActors.removeIndex(i);
					}
				}
			}
			// At most one queued action is handled per call, so a backlog drains over several
			// calls.
			PendingAction next = ActionProcessor.getInstance().pollAction();
            if (next != null) {
                ActionProcessor.getInstance().process(next, saveData);
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showIdleReward(long startTime, long endTime, boolean check) {
		// The saved time is cleared first, so the same absence cannot be rewarded twice, even when
		// it is too short for the dialog.
		GameSave.getInstance().setIdleTime("0");
		// Example: start 1,000,000 and end 1,200,000 give 200 s, which opens the dialog; 120 s
		// shows nothing.
		long idleTime = (endTime - startTime) / 1000L;
		// 180초 이상 비웠을 때만 보상 창 표시
		if (idleTime >= 180L) {
				WeaponIdleScreen p = (WeaponIdleScreen) GameUtils.dialogs.get("idleRewardDialog");
				// If the dialog is already on a stage, the call is ignored rather than restarting
				// the session.
				if (p != null && p.getStage() != null) {
					return;
				} else {
					// Built on first use and cached in GameUtils.dialogs under its key, so later
					// calls reuse the same instance.
					if (p == null) {
						Window.WindowStyle config = new Window.WindowStyle();
						config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
						config.background = GameUtils.getDarkestBackground();
						p = new WeaponIdleScreen("", config);

						GameUtils.dialogs.put("idleRewardDialog", p);
					}
					p.show(stage2, null);
					p.startIdleSession(check, startTime, endTime);

				// Bounds are set after show and centered on the design area: 660 by 600, offset by
				// half of each.
				p.setBounds(Assets.designWidth / 2 - 330, Assets.designHeight / 2 - 300, 660, 600);
			}
		}
	}

	/**
	 * Must run before attachStages, which adds the group created here.
	 */
	public void initialize(char mode) {

		this.uiLayer = new Hero2();
		this.resourceMap = new Dragon();
		this.overlays = new Array<>();
		this.entities = new Array<>();
		this.stage = new Group();

		this.saveData = new SaveData();

	}

	@Override
	public boolean touchUp(int i, int i1, int i2, int i3) {
		return false;
	}

	public void attachStages() {
		Group node = world;
		if (node != null) {
			// Actors added later are drawn on top, so the HUD added after the group draws above
			// it.
			node.addActor(stage);
		// Builds the top bar on stage2, not inside the world.
		createMenu();
			world.addActor(GameUtils.mainHud);
		}
	}

	@Override
	public boolean mouseMoved(int i, int i1) {
		return false;
	}

	@Override
	public boolean touchDown(int i, int i1, int i2, int i3) {
		touched = false;
		return false;
	}

	public void updateTimers(float dt) {
		try {
			// 3초마다 퀘스트 진행 갱신
			long currentTime = TimeUtils.millis();
			// Example: lastTickTime 10,000 and now 13,100 gives 3,100 ms, so each quest gains 3.
			// The timestamp is then read again, so any time past 3 s is dropped rather than
			// carried into the next tick.
			if (currentTime - this.lastTickTime >= 3000L) {
				GameData.getInstance().addQuestProgress("QB1", 3.0f, "QD1", 3.0f, "QW1", 3.0f);
				// The two event quests advance only while the event is active.
				if (GameData.getInstance().isEventActive()) {
					GameData.getInstance().addQuestProgress("QE1a", 3.0f);
					GameData.getInstance().addQuestProgress("QE1b", 3.0f);
				}
				this.lastTickTime = TimeUtils.millis();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createMenu() {

		Table hudPanel = new Table();
		// A 60-unit strip along the top edge of the design area holds the profile, rank, menu and
		// currency widgets.
		hudPanel.setBounds(0, Assets.designHeight - 60, Assets.designWidth, 60);
		stage2.addActor(hudPanel);

		Image line = new Image(GameUtils.getAtlas("gui").findRegion("line"));
		line.setBounds(0, 0, Assets.designWidth, 2);

		// This local button is the profile entry that opens the player info dialog.
		ImageButton hudStage = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("71")));
		hudStage.setBounds(2, 2, 56, 56);
		hudStage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The player info dialog is created on first click and cached, then filled for the
				// build's market before it is shown.
				PlayerInfoPopup p = (PlayerInfoPopup) GameUtils.dialogs.get("playInfoDialog");
				if (p == null) {
					Window.WindowStyle config = new Window.WindowStyle();
					config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
					config.background = GameUtils.getDimBackground();
					p = new PlayerInfoPopup("", config);
					GameUtils.dialogs.put("playInfoDialog", p);
				}
				p.showItem(game.buildConfig.marketId);
				p.show(stage2, null);
				// Centered on the design area, 700 by 820.
				p.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 400, 700, 820);
			}
		});

		Label l2 = GameData.getInstance().createProfileLabel();
		l2.setBounds(0, 0, 56, 56);
		l2.setAlignment(1);
		l2.setFontScale(0.88f);
		hudStage.addActor(l2);

		Actor a5 = GameData.getInstance().createHudBar();
		a5.setBounds(45, 30, 140, 14);

		Actor a3 = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));
		a3.setBounds(43, 4, 145, 20);
		hudPanel.addActor(a3);
		hudPanel.addActor(a5);
		hudPanel.addActor(hudStage);

		Actor a = new Image(GameUtils.getAtlas("icon").findRegion("ranking_list_icon2"));

		// The rank icon sits 60 units right of the profile button, level with the detail
		// background.
		a.setBounds(60 + hudStage.getX(), 2 + a3.getY(), 18, 16);
		hudPanel.addActor(a);

		Label l5 = GameData.getInstance().createRankLabel();
		// Starts 15 units past the icon's right edge.
		l5.setBounds(15 + a.getX() + a.getWidth(), a3.getY() + 1, 85, 18);
		l5.setAlignment(16);
		l5.setColor(Color.LIGHT_GRAY);
		l5.setFontScale(0.9f);
		hudPanel.addActor(l5);

		GameData.getInstance().refreshHud();

		menuButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_menu_f")));
		menuButton.setBounds(Assets.designWidth - 60, 2.5f, 55, 55);
		hudPanel.addActor(menuButton);

		// 메뉴 항목과 메뉴 패널을 번갈아 표시
		menuButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					// The current visibility of rankButton decides which of the two sets is shown
					// next.
					if (rankButton.isVisible()) {
						rankButton.setVisible(false);
						messageButton.setVisible(false);
						coinButton.setVisible(false);
						settingButton.setVisible(false);
						sideMenu.setVisible(true);
					} else {
						rankButton.setVisible(true);
						messageButton.setVisible(true);
						coinButton.setVisible(true);
						settingButton.setVisible(true);
						sideMenu.setVisible(false);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Starts hidden; as a child of the menu button it moves with the button.
		notificationIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
		notificationIcon.setVisible(false);
		notificationIcon.setPosition(30, 30);
		menuButton.addActor(notificationIcon);

		Table el1 = new Table();
		el1.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("Price_entry_bg")));
		// The three currency boxes sit at the center minus 150, the center, and the center plus
		// 150; each is 140 wide, leaving 10-unit gaps.
		el1.setBounds(Assets.designWidth / 2 - 150, 10, 140, 40);
		el1.setTouchable(Touchable.enabled);

		Label l = new Label("", GameUtils.getPanelButtonStyle());
		l.setBounds(50, 5, 80, 10);
		l.setAlignment(16);
		l.setFontScale(0.84f);
		l.setColor(Color.GOLD);
		// The gold badge gets an empty label, which sits in the same spot as the gold amount
		// label.
		el1.addActor(new GoldBadge(5, 7, l));

		Label l3 = GameData.getInstance().createGoldLabel();
		l3.setAlignment(16);
		l3.setBounds(50, 5, 80, 30);
		l3.setFontScale(0.9f);

		el1.addActor(l3);
		el1.addActor(l);
		hudPanel.addActor(el1);
		el1.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Each box opens the popup for its currency, passing that box's own kind and
				// position values.
				GameUtils.showPopup(stage2, "gold", 205, 1145);
			}
		});

		Table el2 = new Table();
		el2.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("Price_entry_bg")));
		el2.setBounds(Assets.designWidth / 2, 10, 140, 40);
		el2.setTouchable(Touchable.enabled);

		Actor a2 = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
		a2.setBounds(5, 7, 26, 26);
		el2.addActor(a2);

		Label l4 = GameData.getInstance().createGemLabel();
		l4.setAlignment(16);
		l4.setBounds(50, 5, 80, 30);
		l4.setFontScale(0.9f);

		el2.addActor(l4);
		hudPanel.addActor(el2);
		el2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameUtils.showPopup(stage2, "gem", 355, 1145);
			}
		});

		Table el3 = new Table();
		el3.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("Price_entry_bg")));
		el3.setBounds(Assets.designWidth / 2 + 150, 10, 140, 40);
		el3.setTouchable(Touchable.enabled);

		Actor a3_a = new Image(GameUtils.getAtlas("icon").findRegion("skillStone"));
		a3_a.setBounds(5, 7, 26, 26);
		el3.addActor(a3_a);

		Label l5_a = GameData.getInstance().createSkillStoneLabel();
		l5_a.setAlignment(16);
		l5_a.setBounds(50, 5, 80, 30);
		l5_a.setFontScale(0.9f);

		el3.addActor(l5_a);
		hudPanel.addActor(el3);
		el3.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameUtils.showPopup(stage2, "skillStone", 380, 1145);
			}
		});

	}

	@Override
	public boolean keyTyped(char c) {
		return false;
	}

	@Override
	public boolean touchCancelled(int i, int i1, int i2, int i3) {
		return false;
	}

	/**
	 * Scroll events are also left to stage2.
	 */
	@Override
	public boolean scrolled(float x, float y) {
		return false;
	}
}
