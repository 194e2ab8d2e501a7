/*
 * Runs the chat screen: thirty message rows in a scroll list, and an input bar with a block-list
 * button, a text field and a send button. loadMessages sends a message, or an empty key to poll,
 * on a background thread. It posts the reply back to the render thread, where each JSON row string
 * "nick|costume|rank|message" fills a slot from the bottom up. draw advances two timers each
 * frame. It starts a poll every refreshInterval seconds while no poll is in flight, and it hides
 * the window after 200 idle seconds. waitingForSend marks a user-triggered request, which shows a
 * wait dialog, hides it on reply and scrolls the list. Clicking a row's avatar asks to add that
 * nick to the block list. Blocked nicks then show "-" in place of their messages.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

public class ChatWindow extends BasePopup {
	/**
	 * Created on the first click of the block icon and reused after that.
	 */
	public BlockListPopup blockPopup;
	String pendingMessage;
	JsonReader chatLog;
	/**
	 * The five row arrays are parallel, indexed by slot 0..29, and filled by createRow.
	 */
	Table[] rowPanels;
	Image[] rowButtons;
	Image[] rowIcons;
	Label[] rowNameLabels;
	Label[] rowMessageLabels;
	String language;
	/**
	 * True while a send or refreshWithLoading waits for its reply; the reply handler then hides
	 * the wait dialog and scrolls the list.
	 */
	boolean waitingForSend;
	/**
	 * Snapshot of the block list taken at each parsed reply and read by fillRow.
	 */
	String[] blockedNames;
	ChangeListener blockNotifyCallback;
	/**
	 * Nick of the last clicked avatar; it is cleared once it has been blocked.
	 */
	String selectedNick;
	/**
	 * Seconds since the last send; at 200 draw hides the window.
	 */
	float idleTimer;
	float refreshTimer;
	float refreshInterval;
	/**
	 * True while a poll started by draw is in flight, so polls never overlap.
	 */
	boolean refreshing;
	Table mainPanel;
	Table listPanel;
	ScrollPane scrollView;
	Button dropdownBox;
	Label inputField;

	public ChatWindow(String name, Window.WindowStyle config) {
		super(name, config);

		this.rowPanels = new Table[30];
		this.rowButtons = new Image[30];
		this.rowIcons = new Image[30];
		this.rowNameLabels = new Label[30];
		this.rowMessageLabels = new Label[30];
		this.language = "";
		this.waitingForSend = false;
		this.blockedNames = null;
		this.blockNotifyCallback = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					// An empty nick means nothing is selected or the block was already done, so a
					// repeated confirmation adds nothing.
					if (selectedNick.length() > 0) {
						GameUtils.confirmDialog().hide(null);

						// rebuild the block list without the selected user, then append it once at the end
						String[] blockList = GameSave.getInstance().getValue("blockUser").split(",");
						// Removes any existing copy before appending, so the nick appears exactly
						// once, at the end: save "a,b" with "a" selected becomes "b,a".
						String filtered = "";
						int i = 0;
						while (i < blockList.length) {
							if (!blockList[i].equals(selectedNick)) {
								filtered = filtered.length() > 0 ? filtered + "," + blockList[i] : filtered + blockList[i];
							}
							i++;
						}

						String blockUser = filtered.length() > 0 ? filtered + "," + selectedNick : filtered + selectedNick;
						GameUtils.trace("blockUser->" + blockUser);
						GameSave.getInstance().putString("blockUser", blockUser);
						selectedNick = "";
						SoundManager.getInstance().playEffect("uiClick1");
					}
				} catch (Exception error) {
					error.printStackTrace();
				}
			}
		};
		this.selectedNick = "";
		this.idleTimer = 0.0f;
		this.refreshTimer = 0.0f;
		this.refreshInterval = 5.0f;
		this.refreshing = false;

		Table root = new Table();
		root.setBackground(GameUtils.getDimBackground());
		root.setBounds(0.0f, 0.0f, Assets.designWidth, 1220.0f);
		this.mainPanel = root;

		Image titleBar = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));
		titleBar.setBounds(-30.0f, root.getHeight() - 70.0f, Assets.designWidth + 60, 70.0f);
		root.addActor(titleBar);

		Label titleLabel = new Label(GameUtils.localize("other.chat"), GameUtils.getPrimaryButtonStyle());
		titleLabel.setBounds(titleBar.getX(), titleBar.getY(), titleBar.getWidth(), titleBar.getHeight());
		titleLabel.setAlignment(1);
		root.addActor(titleLabel);

		Table listHolder = new Table().top();
		this.listPanel = listHolder;

		ScrollPane scroll = new ScrollPane(listHolder, new ScrollPane.ScrollPaneStyle());
		this.scrollView = scroll;
		scroll.setBounds(10.0f, 100.0f, 700.0f, 1040.0f);
		root.addActor(scroll);

		this.language = GameUtils.orDefault(GameSave.getInstance().getLanguage(), "ko");

		// All thirty rows are built once here; fillRow only changes their contents.
		int i = 0;
		while (i < 30) {
			Table row = createRow(i);
			this.listPanel.add(row).width(700.0f).height(100.0f).pad(5.0f).row();
			i++;
		}

		Table inputBar = new Table();
		inputBar.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("topBg")));
		inputBar.setBounds(0.0f, 0.0f, root.getWidth(), 100.0f);
		root.addActor(inputBar);

		Image blockIcon = new Image(GameUtils.getAtlas("gui").findRegion("btn_block"));
		blockIcon.setBounds(10.0f, 20.0f, 60.0f, 60.0f);
		inputBar.addActor(blockIcon);
		blockIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					if (blockPopup == null) {
						Window.WindowStyle config = new Window.WindowStyle();
						config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
						config.stageBackground = GameUtils.getDimBackground();
						blockPopup = new BlockListPopup("", config);
					}

					blockPopup.openPopup();
					blockPopup.show(ChatWindow.this.getStage(), null);
					// Bounds are set after show, centring the 600x800 popup on the design size.
					blockPopup.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 400, 600.0f, 800.0f);
				} catch (Exception error) {
					error.printStackTrace();
				}
			}
		});

		Button.ButtonStyle dropdownStyle = new Button.ButtonStyle();
		dropdownStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("dropbox_C-board")));
		this.dropdownBox = new Button(dropdownStyle);
		this.dropdownBox.setBounds(90.0f, 15.0f, 450.0f, 70.0f);
		this.inputField = new Label("", GameUtils.getSecondaryButtonStyle());
		this.inputField.setBounds(10.0f, 0.0f, this.dropdownBox.getWidth() - 20.0f, 70.0f);
		// Alignment 8 is left-aligned.
		this.inputField.setAlignment(8);
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			this.inputField.setFontScale(0.9f);
		}

		this.dropdownBox.addActor(this.inputField);
		inputBar.addActor(this.dropdownBox);

		// Input only replaces the label's text; nothing is sent until the send button is pressed.
		Input.TextInputListener callback = new Input.TextInputListener() {
			@Override
			public void input(String message) {
				ChatWindow.this.inputField.setText(message);
			}

			@Override
			public void canceled() {
			}
		};

		this.dropdownBox.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Editing is refused while save data exists with an empty userId.
				if (GameUtils.saveData != null && GameUtils.saveData.userId.length() == 0) {
					GameUtils.showMessage(ChatWindow.this.getStage(), GameUtils.localize("error.no.nickName"));
				} else {
					String text = ChatWindow.this.inputField.getText().toString().trim();
					// the placeholder hint is not offered as text to edit
					if (text.equals(GameUtils.localize("other.chat.help"))) {
						text = "";
					}

					// The platform dialog returns asynchronously through the callback, pre-filled
					// with the current text.
					Gdx.input.getTextInput(callback, "", text, "");
				}
			}
		});

		Actor sendButton = new TextButton(GameUtils.localize("other.send"), GameUtils.getDarkBlueButton());
		sendButton.setBounds(inputBar.getWidth() - 160.0f, 10.0f, 150.0f, 80.0f);
		inputBar.addActor(sendButton);
		sendButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					// Network availability is checked before anything else; the input is left
					// untouched on failure.
					if (!GameUtils.config.isNetworkAvailable()) {
						GameUtils.showMessage(ChatWindow.this.getStage(), GameUtils.localize("error.connection"));
					} else {
						ChatWindow.this.pendingMessage = ChatWindow.this.inputField.getText().toString().trim();
						if (ChatWindow.this.pendingMessage.length() > 0) {
							// The placeholder hint is never sent.
							if (ChatWindow.this.pendingMessage.equals(GameUtils.localize("other.chat.help"))) {
								return;
							}

							// reject messages containing a listed word, ignoring whitespace
							String compact = ChatWindow.this.pendingMessage.replaceAll("\\s+", "");
							boolean found = false;
							int i = 0;
							while (i < GameUtils.wordList.length) {
								if (compact.indexOf(GameUtils.wordList[i]) > -1) {
									found = true;
									break;
								}
								i++;
							}

							if (found) {
								if (ChatWindow.this.getStage() != null) {
									GameUtils.showMessage(ChatWindow.this.getStage(), GameUtils.localize("other.inputHelp3"));
								}
							} else {
								ChatWindow.this.inputField.setText("");
								// '|' separates the fields of a chat row
								ChatWindow.this.pendingMessage = ChatWindow.this.pendingMessage.replace("|", "");
								// Caps the message at 100 characters; a 120-character message
								// keeps its first 100.
								if (ChatWindow.this.pendingMessage.length() >= 100) {
									ChatWindow.this.pendingMessage = ChatWindow.this.pendingMessage.substring(0, 100);
								}

								LoadingPopup popup = GameUtils.getHelpDialog();
								popup.showMessage(GameUtils.localize("other.wait"));
								ChatWindow.this.getStage().addActor(popup);
								// Marks the request user-triggered and resets the idle countdown
								// before sending.
								ChatWindow.this.waitingForSend = true;
								ChatWindow.this.idleTimer = 0.0f;
								ChatWindow.this.loadMessages(ChatWindow.this.pendingMessage);
							}
						}
					}
				} catch (Exception error) {
					error.printStackTrace();
				}
			}
		});

		getContentTable().addActor(root);

		root.addActor(createExitButton(root.getWidth() - 58.0f, root.getHeight() - 60.0f));
	}

	@Override
	public void openPopup() {
		super.openPopup();
		// Clears the poll state so the first poll comes refreshInterval seconds after opening.
		this.refreshing = false;
		this.refreshTimer = 0.0f;
		this.pendingMessage = "";
		this.inputField.setText(GameUtils.localize("other.chat.help"));
		// With y = 0 this scrolls to the bottom of the list, where slot 29, filled first, lies.
		this.scrollView.scrollTo(0.0f, 0.0f, this.scrollView.getWidth(), this.scrollView.getHeight());
	}

	public void refreshWithLoading() {
		LoadingPopup popup = GameUtils.getHelpDialog();
		popup.showMessage(GameUtils.localize("other.wait"));
		getStage().addActor(popup);
		// Same wait-dialog path as a send, but with an empty key, which only fetches messages.
		this.waitingForSend = true;
		this.loadMessages("");
	}

	public void loadMessages(final String key) {
		// Resetting here delays the next timed poll until refreshInterval after this request.
		this.refreshTimer = 0.0f;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking network call made off the render thread; the results are applied
					// through postRunnable because scene2d actors must be changed on that thread.
					String response = GameUtils.config.sendChat("", key);

					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							try {
								if (waitingForSend) {
									GameUtils.getHelpDialog().hide();
								}

								refreshing = false;
								refreshTimer = 0.0f;

								// An empty reply or "[]" changes no rows; "check" and "exclusion"
								// are status replies shown as messages.
								if (response.length() > 0) {
									if (!response.equals("[]")) {
										if (response.equals("check")) {
											GameUtils.showMessage(ChatWindow.this.getStage(), GameUtils.localize("error.serverCheck"));
										} else if (response.equals("exclusion")) {
											GameUtils.showFloatMessage(ChatWindow.this.getStage(), GameUtils.localize("error.chat.lock"), 3.0f);
										} else {
											if (ChatWindow.this.chatLog == null) {
												ChatWindow.this.chatLog = new JsonReader();
											}

											// rows are filled from the last slot upwards
											int i = ChatWindow.this.rowPanels.length - 1;
											// The block list is re-read on each reply, so a newly
											// blocked nick is hidden by the next poll.
											ChatWindow.this.blockedNames = GameSave.getInstance().getValue("blockUser").split(",");
											JsonValue.JsonIterator rows = ChatWindow.this.chatLog.parse(response).iterator();

											while (rows.hasNext()) {
												JsonValue row = rows.next();
												if (i >= 0) {
													// split takes a regex, so the pipe is escaped; each
													// row needs four fields.
													String[] parts = row.asString().split("\\|");
													String nick = parts[0];
													String costume = parts[1].toLowerCase();
													int rank = Integer.parseInt(GameUtils.orDefault(parts[2], "0"));
													String message = parts[3];
													ChatWindow.this.fillRow(i, "", nick, costume, rank, message);
													i--;
												}
											}

											if (ChatWindow.this.waitingForSend) {
												ChatWindow.this.scrollView.scrollTo(0.0f, 0.0f, ChatWindow.this.scrollView.getWidth(), ChatWindow.this.scrollView.getHeight());
											}
										}
									}
								}

								// Reset only after the reply is handled, so the checks above still
								// see a user-triggered request.
								waitingForSend = false;
							} catch (Exception error) {
								// Clears all request flags so polling resumes after a bad reply.
								refreshing = false;
								refreshTimer = 0.0f;
								waitingForSend = false;
								error.printStackTrace();
								GameUtils.showMessage(ChatWindow.this.getStage(), GameUtils.localize("error.again"));
							}
						}
					});
				} catch (Exception error) {
					error.printStackTrace();
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// On a network failure only user-triggered requests show an error;
							// failed polls just retry at the next interval.
							if (waitingForSend) {
								GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
							}

							refreshing = false;
							refreshTimer = 0.0f;
							waitingForSend = false;
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Exact, case-sensitive match; a null or empty array gives false.
	 */
	public boolean containsName(String name, String[] names) {
		if (names != null && names.length > 0) {
			int i = 0;
			while (i < names.length) {
				if (names[i].equals(name)) {
					return true;
				}
				i++;
			}
		}

		return false;
	}

	public void fillRow(final int slot, String unused, String nick, String costume, int rank, String message) {
		this.rowButtons[slot].setVisible(true);
		this.rowButtons[slot].setName(nick);

		// The icon is reloaded only when the costume changes, with "chat_costumea" used when no
		// region exists for it.
		if (!this.rowIcons[slot].getName().equals(costume)) {
			TextureAtlas.AtlasRegion atlasRegion = GameUtils.getAtlas("icon").findRegion("chat_costume" + costume);
			TextureAtlas.AtlasRegion fallback = atlasRegion == null ? GameUtils.getAtlas("icon").findRegion("chat_costumea") : atlasRegion;
			this.rowIcons[slot].setDrawable(new TextureRegionDrawable(fallback));
		}

		this.rowIcons[slot].setName(costume);

		// Picks a colour markup tag by rank: 2 gives MAGENTA, 7 GOLD, 250 FOREST, and 1500 no tag.
		String rankTag;
		if (rank == 1) {
			rankTag = "[CYAN]";
		} else if (rank == 2) {
			rankTag = "[MAGENTA]";
		} else if (rank == 3) {
			rankTag = "[GOLDENROD]";
		} else if (rank <= 10) {
			rankTag = "[GOLD]";
		} else if (rank <= 50) {
			rankTag = "[SCARLET]";
		} else if (rank <= 100) {
			rankTag = "[PURPLE]";
		} else if (rank <= 300) {
			rankTag = "[FOREST]";
		} else if (rank <= 1000) {
			rankTag = "[ROYAL]";
		} else {
			rankTag = "";
		}

		String rankPrefix = "";
		// Rank 0 falls in the "<= 10" branch but gets no prefix because of the rank != 0 test.
		if (rank != 0 && rankTag.length() > 0) {
			rankPrefix = rankTag + "[" + GameUtils.localizeWithArg("other.rank.reward", Integer.toString(rank)) + "] ";
		}

		// Blocked users keep their name row, but their message text becomes "-".
		boolean blocked = this.blockedNames != null && this.blockedNames.length > 0 && this.containsName(nick, this.blockedNames);

		String displayName = rankPrefix + "[TAN]" + nick;
		this.rowNameLabels[slot].setText(displayName);

		if (blocked) {
			this.rowMessageLabels[slot].setText("-");
		} else {
			this.rowMessageLabels[slot].setText(message);
		}
	}

	/**
	 * Builds slot's row, stores its parts in the parallel arrays and returns the row for the list
	 * table.
	 */
	public Table createRow(final int slot) {
		this.rowPanels[slot] = new Table();

		this.rowButtons[slot] = new Image(GameUtils.getAtlas("gui").findRegion("101"));
		this.rowButtons[slot].setBounds(15.0f, 15.0f, 60.0f, 70.0f);
		this.rowButtons[slot].setVisible(false);
		// An empty name makes clicks do nothing until fillRow sets a nick.
		this.rowButtons[slot].setName("");
		this.rowButtons[slot].addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					if (event.getTarget() instanceof Image) {
						ChatWindow.this.selectedNick = event.getTarget().getName();
						String userName = GameSave.getInstance().getValue("userNm");
						if (ChatWindow.this.selectedNick.length() > 0) {
							// The player's own name, from the "userNm" save value, cannot be
							// blocked.
							if (!ChatWindow.this.selectedNick.equals(userName)) {
								String blockList = GameSave.getInstance().getValue("blockUser");
								boolean isBlocked = blockList.length() > 0 && ChatWindow.this.containsName(ChatWindow.this.selectedNick, blockList.split(","));
								if (isBlocked) {
									GameUtils.showMessage(ChatWindow.this.getStage(), GameUtils.localize("error.chat.block1"));
								} else {
									if (ChatWindow.this.getStage() != null) {
										String message = "[GOLD][ " + ChatWindow.this.selectedNick + " ]\n[WHITE]" + GameUtils.localize("error.chat.block2");
										// Accepting the dialog runs blockNotifyCallback with
										// selectedNick still set.
										GameUtils.showConfirmDialog(ChatWindow.this.getStage()).configure("common", ChatWindow.this.blockNotifyCallback, GameUtils.localize("other.notice"), message, "", "");
									}
								}
							}
						}
					}
				} catch (Exception error) {
					error.printStackTrace();
				}
			}
		});

		this.rowIcons[slot] = new Image();
		this.rowIcons[slot].setBounds(20.0f, 25.0f, 50.0f, 50.0f);
		// A placeholder name so the first fillRow normally loads an icon.
		this.rowIcons[slot].setName("-");
		// The icon lies on top of the avatar image, so disabling touch lets clicks reach the
		// avatar beneath.
		this.rowIcons[slot].setTouchable(Touchable.disabled);

		this.language.equals("ko");

		this.rowNameLabels[slot] = new Label("", GameUtils.getSecondaryButtonStyle());
		this.rowNameLabels[slot].setBounds(100.0f, 60.0f, 200.0f, 20.0f);

		this.rowMessageLabels[slot] = new Label("", GameUtils.getSecondaryButtonStyle());
		this.rowMessageLabels[slot].setBounds(100.0f, 10.0f, 580.0f, 45.0f);
		this.rowMessageLabels[slot].setWrap(true);

		this.rowPanels[slot].addActor(this.rowButtons[slot]);
		this.rowPanels[slot].addActor(this.rowIcons[slot]);
		this.rowPanels[slot].addActor(this.rowNameLabels[slot]);
		this.rowPanels[slot].addActor(this.rowMessageLabels[slot]);

		return this.rowPanels[slot];
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// Both timers advance by frame time, and draw runs only while the window is on a stage. At
		// 60 fps a delta of about 0.0167 s triggers a poll every 300 frames or so.
		this.idleTimer += Gdx.graphics.getDeltaTime();
		this.refreshTimer += Gdx.graphics.getDeltaTime();
		if (this.refreshTimer >= this.refreshInterval && !this.refreshing) {
			this.refreshTimer = 0.0f;
			this.refreshing = true;
			this.loadMessages("");
		} else if (this.idleTimer >= 200.0f) {
			// close the window after a long time without sending
			this.refreshTimer = 0.0f;
			this.idleTimer = 0.0f;
			hide(null);
		}
	}
}
