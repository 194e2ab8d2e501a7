/*
 * Shows one popup that, depending on the mode string passed to showItem, offers either language
 * buttons or a text entry with an action button that submits a name to the server or handles typed
 * codes. Both panels are built lazily on first use and added once to the content table. After that
 * they are only shown or hidden, so their listeners are attached once per instance. Input is
 * checked on the render thread. Slow server calls run on new threads and post their results back
 * through Gdx.app.postRunnable before touching actors or saved data. Results update GameSave,
 * GameData, GameUtils state and, when set, the parent PlayerInfoPopup.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.battle.ui.DamageDialog;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SaveData;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;

public class UserInputPopup extends BasePopup {
	/**
	 * Its text is replaced on every showItem call, so the label starts empty and holds whichever
	 * title the last mode set.
	 */
	Label titleLabel;
	/**
	 * Each is created on first need and never removed. Visibility switches between them, and both
	 * stay on the stage once added, which is what the outside-click listener tests with getStage.
	 */
	Table inputPanel, languagePanel;
	/**
	 * This is a Label, not an editable field, so its text changes only through the platform
	 * text-input listener and the placeholder that showItem sets.
	 */
	public Label inputField;
	/**
	 * Its checked state is saved as the keyboard option and selects the hint argument passed to
	 * Gdx.input.getTextInput.
	 */
	TextButton keyboardButton;
	/**
	 * The language buttons and actionButton share this style, so changing it restyles all of them.
	 */
	TextButton.TextButtonStyle buttonStyle;
	/**
	 * It starts empty rather than null, so the equals checks in the listeners can run before
	 * showItem has set a mode.
	 */
	String mode = "";
	/**
	 * Holds the last text read from inputField: raw in the field's click handler, trimmed in the
	 * action handler. The worker thread that submits it reads it later.
	 */
	String inputText;
	/**
	 * Only applyCoupon consults it, where one value blocks three specific codes.
	 */
	String gameCode;
	TextButton actionButton;
	/**
	 * These are built the first time mode U is shown, then attached to or removed from
	 * actionButton on each later call.
	 */
	Image gemIcon;
	Label gemCostLabel;
	/**
	 * Optional: when it is null, server results only update saved data and show messages, with no
	 * parent refresh.
	 */
	PlayerInfoPopup parentWindow;
	/**
	 * Builds only the fixed frame: a shared button style, the title background and label, an exit
	 * button and the outside-click listener. The mode panels wait for showItem.
	 */
	public UserInputPopup(String p_title, WindowStyle p_config, String gameCode) {
		super(p_title, p_config);
		this.gameCode = gameCode;

		buttonStyle = new TextButton.TextButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion(Assets.darkButtonName));
		buttonStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion(Assets.disabledButtonName));
		buttonStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
     	
		Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg3"));
		titleBg.setBounds(100, 325, 300, 60);
		getContentTable().addActor(titleBg);
		
		titleLabel = new Label("", GameUtils.getPanelButtonStyle());
		// The label sits 4 units above the background's y, which raises the text inside the same
		// 300 by 60 box. Alignment 1 centres it.
		titleLabel.setBounds(titleBg.getX(), titleBg.getY() + 4,300, 60);
		titleLabel.setAlignment(1);
     	getContentTable().addActor(titleLabel);

		addActor(createExitButton(447f, 332f));
     	
     	// closes the popup when a touch lands outside the visible panel
     	addListener(new ClickListener() {
     		@Override
     		public void clicked(InputEvent event, float x, float y) {
     			// Only clicks whose target is the popup itself count, so presses on buttons or
     			// panels never close it. While inputPanel is on the stage, it alone decides. The
     			// language panel is tested only when inputPanel is absent or off the stage, and if
     			// neither panel is on the stage nothing closes. The lower edge is strict and the
     			// upper edge inclusive: with a panel at y 80 and height 250, y=80 closes the popup
     			// while y=330 keeps it open.
     			if (event.getTarget() instanceof UserInputPopup){
     				if(inputPanel != null && inputPanel.getStage() != null){
	         			if(x > inputPanel.getX() && x <= inputPanel.getX() + inputPanel.getWidth() && y > inputPanel.getY() && y <= inputPanel.getY() + inputPanel.getHeight()){
	         				return;
	         			}
     				}else if(languagePanel == null || languagePanel.getStage() == null
     						|| (x > languagePanel.getX() && x <= languagePanel.getX() + languagePanel.getWidth() && y > languagePanel.getY() && y <= languagePanel.getY() + languagePanel.getHeight())){
	         			return;
     				}
     				
         			hide(null);
         		}
     		}
     	});
	}
	
	@Override
	public void showItem(String p_mode) {
		super.openPopup();
		mode = p_mode;
		
		Actor panel = null;
		if(mode.equals("L")){
			titleLabel.setText(GameUtils.localize("other.language"));
			
			if(inputPanel != null){
				inputPanel.setVisible(false);
			}
			
			// The null check stops the buttons and their listener from being created or attached
			// twice when this mode is shown again.
			if(languagePanel == null){
	        	languagePanel = new Table();
				languagePanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg2")));
				languagePanel.setBounds(0, 80f, 500, 250f);
	        	
				// The actor name carries the language code that the shared listener reads, which
				// is why both buttons can use one ChangeListener.
				Actor korean = new TextButton("한국어", buttonStyle);
				korean.setName("ko");
				Actor english = new TextButton("English", buttonStyle);
				english.setName("en");
				languagePanel.add(korean).width(160).height(80).padRight(20);
				languagePanel.add(english).width(160).height(80);
				
				ChangeListener l = new ChangeListener(){
	    			@Override
	    			public void changed(ChangeEvent event, Actor actor) {
	    				String code = actor.getName();
	    				// Only a non-empty code after parseOrEmpty triggers anything. The language
	    				// is saved before restartActivity so the restarted session reads the new
	    				// value.
	    				if(GameUtils.parseOrEmpty(code).length() > 0){
							GameSave.getInstance().setLanguage(code);
							GameUtils.config.restartActivity();
	    				}
	    			}
	    		};
	    		korean.addListener(l);
	    		english.addListener(l);
	    		getContentTable().addActor(languagePanel);
			}
			panel = languagePanel;
		}else if(mode.equals("C") || mode.equals("N") || mode.equals("U")){
			// N and U share this title and all of the input checks below. C instead calls
			// prepareCoupon on every show.
			if(mode.equals("N") || mode.equals("U")){
				titleLabel.setText(GameUtils.localize("other.setNickName"));
			}else{
				titleLabel.setText(GameUtils.localize("other.coupon"));
				GameData.getInstance().prepareCoupon();
			}
			
			if(languagePanel != null){
				languagePanel.setVisible(false);
			}
			// Built once. The action listener below branches on the mode field at click time, so
			// the same panel serves C, N and U.
			if(inputPanel == null){
	        	inputPanel = new Table();
				inputPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg2")));
				inputPanel.setBounds(0, 80f, 500, 250f);
				
				ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
				style.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("Inset_Grey"));
				
				ImageButton nick = new ImageButton(style);
				inputField = new Label("", GameUtils.getPanelButtonStyle());
		    	inputField.setAlignment(1);
				inputField.setBounds(0, 0, 380, 50f);
				// The 0.95 scale depends on the saved language at the time the panel is first
				// built. A later language choice reaches it only through the restart that the
				// language buttons trigger.
				if(!GameSave.getInstance().getLanguage().equals("ko")){
					inputField.setFontScale(0.95f);
				}
				nick.addActor(inputField);
				
				inputPanel.add(nick).width(380).height(50f).padTop(10).padBottom(40).row();
				
				actionButton = new TextButton("", buttonStyle);
				inputPanel.add(actionButton).width(160).height(80);
				
				TextButton.TextButtonStyle style2 = new TextButton.TextButtonStyle();
				style2.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("radioOff"));
				style2.checked = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("radioOn"));
				style2.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);

				keyboardButton = new TextButton(GameUtils.localize("other.keyboard.pop"), style2);
				// The button is placed absolutely inside inputPanel rather than in a table cell,
				// measured from the right edge: 500 - 125 = 375.
				keyboardButton.setBounds(inputPanel.getWidth() - 125f, 40, 100, 46);
				keyboardButton.getLabel().setFontScale(0.88f);
				keyboardButton.getLabel().setColor(Color.LIGHT_GRAY);
				keyboardButton.getLabelCell().padBottom(64);
				// Restores the saved option so the toggle survives restarts. The change listener
				// below writes every toggle back.
				keyboardButton.setChecked(GameSave.getInstance().isOption("keyboard"));
				inputPanel.addActor(keyboardButton);
				
				keyboardButton.addListener(new ChangeListener(){
					@Override
					public void changed(ChangeEvent event, Actor p_actor) {
						try{
							TextButton bindBtn = ((TextButton)p_actor);
							GameSave.getInstance().setOption("keyboard", bindBtn.isChecked());
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});

				// Every text-input request shares this listener. A cancel leaves inputField
				// unchanged, and confirmed text is shown exactly as typed, untrimmed.
				final Input.TextInputListener listener = new Input.TextInputListener() {
					@Override
					public void canceled() {}
					
					@Override
					public void input(String text) {
						inputField.setText(text);
					}
				};
				
				nick.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// The placeholder written by showItem begins with a space. This equality
						// recognises it, so the dialog opens empty instead of pre-filled with the
						// help text.
						inputText = inputField.getText().toString();
						String text = inputText;
						if(inputText.equals(" " + GameUtils.localize("other.inputHelp1"))){
							text = "";
						}
						// The two calls differ only in the hint argument, which the saved keyboard
						// toggle chooses.
						if(keyboardButton != null && keyboardButton.isChecked()){
							Gdx.input.getTextInput(listener, "", text, "default");
						}else{
							Gdx.input.getTextInput(listener, "", text, "");
						}
					}
				});

				actionButton.addListener(new ChangeListener(){
					@Override
					public void changed(ChangeEvent event, Actor p_actor) {
						try{
							TextButton button = (TextButton)p_actor;
							// The displayed text is trimmed here, so leading and trailing spaces
							// never count toward the length limits below.
							inputText = inputField.getText().toString().trim();
							if(inputText.length() > 0){
								if(inputText.equals(" " + GameUtils.localize("other.inputHelp1"))) return;
								
								// The pattern is anchored at both ends, so find succeeds only when
								// every character is an ASCII digit or letter or a precomposed
								// Hangul syllable. For example, 'ab12' passes, while 'ab_1' or 'a
								// b' gets the inputHelp1 message. Empty text would match, but the
								// length check above has already excluded it.
								Pattern p = Pattern.compile("^[0-9a-zA-Z가-힣]*$");
								Matcher m = p.matcher(inputText);
								boolean isCorrect = m.find();
								if(!isCorrect){
									if(getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("other.inputHelp1"));
									return;
								}
								if(mode.equals("N") || mode.equals("U")){
									// Length counts Java chars, so 2 to 15 are allowed: 'a' is
									// refused, while 'ab' and a 15-letter name pass.
									if(inputText.length() < 2 || inputText.length() > 15){
										if(getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("other.inputHelp2"));
										return;
									}
									boolean isContain = false;
							  		// The word list is matched by substring against the
							  		// upper-cased form of the typed text, so an entry can match
							  		// anywhere inside it. The result is acted on only after the
							  		// fixed-name checks below.
							  		String inputStr = inputText.toUpperCase();
							  		for(int i=0;i<GameUtils.wordList.length;i++){
							  			if(inputStr.indexOf(GameUtils.wordList[i]) > -1){
							  				isContain = true;
							  				break;
							  			}
							  		}
							  		// These exact, case-sensitive checks run before the word-list
							  		// result is used. A listed fixed name therefore always gets
							  		// useError rather than inputHelp3.
							  		if(inputText.equals("initUserData")){
							  			if(getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("error.useError"));
							  			return;
							  		}
							  		if(inputText.equals("backupData")){
							  			if(getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("error.useError"));
							  			return;
							  		}
							  		// reserved nicknames
							  		if(inputText.equals("운영자")
							  			|| inputText.equals("데모스튜디오")
							  			|| inputText.equals("테스트"))
							  		{
							  			if(getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("error.useError"));
							  			return;
							  		}
							  		
									if(isContain){
										if(getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("other.inputHelp3"));
										return;
									}
									
									// The 1000-gem price is checked here, printed on gemCostLabel
									// and deducted after success, so all three must agree. With
									// 999 gems the request is refused before any server call.
									if(mode.equals("U")){
										long userGem = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
										long gemCost = 1000;
										if(gemCost > userGem){
											GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.gem"));
											return;
										}
									}
									
									// The wait dialog appears before the thread starts and is
									// hidden on the render thread once a result arrives.
									final LoadingPopup dialog = GameUtils.getHelpDialog();
									dialog.showMessage(GameUtils.localize("other.wait"));
									getStage().addActor(dialog);

									Thread t = new Thread(new Runnable() {
										public void run() {
											try{
												// createOrChangeUser runs off the render thread.
												// Everything that touches actors or saved state is
												// posted back to the render thread.
												final String result = GameUtils.config.createOrChangeUser(mode, inputText);
												Gdx.app.postRunnable(new Runnable() {
													public void run() {
														try{
															GameUtils.getHelpDialog().hide();
															// The result protocol works like this. Empty means
															// retry. A 'true' prefix carries comma-separated
															// fields. A 'false' prefix shows useError. The exact
															// words version and check have their own messages,
															// and anything else asks to retry.
															if(result.length() > 0){
																if(result.startsWith("true")){
																	String[] saveResult;
																	// For U the name is field 1, so 'true,abc' stores
																	// abc. The 1000 gems are then taken and resources
																	// refreshed before the parent is told and the popup
																	// hides.
																	if(mode.equals("U")){
																		saveResult = result.split(",");
																		String _nickName = saveResult[1];
																		GameSave.getInstance().putString("userNm", _nickName);
																		GameSave.getInstance().changeGem(false, 1000);
																		GameData.getInstance().refreshResources();
																		if(parentWindow != null) parentWindow.showSaveSuccess();
																		hide(null);
																	}else{
																		// Otherwise field 1 is the id and field 2 the name,
																		// e.g. 'true,42,abc'. Both are saved together and
																		// copied into GameUtils.saveData, which is created
																		// if absent. Unlike mode U, the popup stays open.
																		saveResult = result.split(",");
																		String nickId = saveResult[1];
																		String nickName = saveResult[2];

																		GameSave.getInstance().putPair("userId", nickId, "userNm", nickName);
																		if(GameUtils.saveData == null) GameUtils.saveData = new SaveData();
																		GameUtils.saveData.userId = nickId;
																		GameUtils.saveData.userName = nickName;
																		GameUtils.showMessage(UserInputPopup.this.getStage(), GameUtils.localize("other.save.success"));
																		SoundManager.getInstance().playSound("btnClick1");
																		
																		// The parent refreshes its name only while it is
																		// still on a stage.
																		if(parentWindow != null && parentWindow.getStage() != null){
																			parentWindow.restoreName();
																		}
																	}
																}else if(result.startsWith("false")){
																	GameUtils.showMessage(getStage(), GameUtils.localize("error.useError"));
																}else{
																	if(result.equals("version")){
																		GameUtils.showMessage(getStage(), GameUtils.localize("error.version"));
																	}else if(result.equals("check")){
																		GameUtils.showMessage(getStage(), GameUtils.localize("error.serverCheck"));
																	}else{
																		GameUtils.showMessage(getStage(), GameUtils.localize("error.again"));
																	}
																}
															}else{
																GameUtils.showMessage(getStage(), GameUtils.localize("error.again"));
															}
														}catch(Exception e){
															e.printStackTrace();
															GameUtils.showMessage(getStage(), GameUtils.localize("error.again"));
														}
													}
												});
											}catch(Exception e){
												e.printStackTrace();
												// Reached when the server call itself throws. Only
												// the retry message is shown; nothing is retried.
												GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
											}
										}
									});
									t.start();
								}else if(mode.equals("C")){
									// The commands below match the lower-cased text by prefix in
									// this order, so the first matching prefix wins; only savedata
									// needs an exact match. This lower-case form is also the key
									// used for coupon lookups.
									String _inputText = inputText.toLowerCase();

									if(_inputText.startsWith("myreward")){
										if(GameSave.getInstance().getValue("userId").length() > 0){
											// The whole lower-cased text, prefix included, is
											// passed on. A saved userId is required first.
											requestMyReward(_inputText);
										}else{
											GameUtils.showMessage(getStage(), "No nick name.");
										}
										return;
									}else if(_inputText.startsWith("post")){
										DamageDialog damage = GameUtils.getMessageDialog();
										damage.showTitleFor(GameUtils.localize("error.useError"), 1.5f);
										getStage().addActor(damage);
										return;
									}else if(_inputText.startsWith("cp")){
										// A code already recorded in the local coupon table under
										// its encoded id is refused without any network call.
										// Otherwise the server list is fetched.
										String encId = GameSave.getInstance().encodeValue(_inputText);
										String result = GameSave.getInstance().queryField("coupon", "id", encId);
										if(result.equals("")){
											checkServerCoupon(_inputText);
										}else{
											DamageDialog damage = GameUtils.getMessageDialog();
											damage.showTitleFor(GameUtils.localize("error.reward"), 1.5f);
											getStage().addActor(damage);
										}
										return;
									}else if(_inputText.equals("savedata")){
										if(GameSave.getInstance().getValue("userId").length() > 0){
											saveData(_inputText);
										}else{
											GameUtils.showMessage(getStage(), "No nick name.");
										}
										return;
									}else if(_inputText.startsWith("loaddata")){
										// replaceAll removes every occurrence, not just the
										// prefix: 'loaddataabc' and 'loaddatabakabc' both become
										// 'abc'. The name is already lower-cased at this point.
										String nickName = _inputText.replaceAll("loaddata", "");
										nickName = nickName.replaceAll("bak", "");
										loadData(nickName);
										return;
									}else if(_inputText.startsWith("initdata")){
										// The retry-style wait dialog stays up. Each callback
										// replaces its text with the returned message through
										// showLong.
										LoadingPopup dialog = GameUtils.getHelpDialog();
										dialog.showMessageRetry(GameUtils.localize("other.wait"), true);
										getStage().addActor(dialog);

										InputCallback callback = new InputCallback() {
							    			@Override
							    			public void onFailure(String msg){
							    				GameUtils.getHelpDialog().showLong(msg);
										    }
											@Override
											public void onSuccess(String json) {
						    					GameUtils.getHelpDialog().showLong(json);
											}
							    		};
							    		GameUtils.config.restoreFromBackup(callback);
							    		return;
									}else if(_inputText.startsWith("계정초기화")){
										// Nothing is reset until the user confirms. Only then does
										// the listener show a wait dialog and call resetLocalData.
										ChangeListener cb = new ChangeListener(){
											@Override
											public void changed(ChangeEvent event, Actor actor) {
												LoadingPopup waitDialog = GameUtils.getHelpDialog();
												waitDialog.showMessageRetry(GameUtils.localize("other.wait"), true);
												getStage().addActor(waitDialog);
												GameUtils.config.resetLocalData();
											}
										};
										
										GameUtils.showConfirmDialog(getStage()).configure("common", cb, GameUtils.localize("other.notice"), GameUtils.localize("other.data.reset"), "", "");
										return;
									}else if(_inputText.startsWith("notitest")){
										// test notification one minute from now
										Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")); 
										// The calendar arithmetic yields an absolute instant, so
										// the zone does not shift the scheduled moment. The app
										// exits right after scheduling.
										calendar.add(Calendar.MINUTE, 1);
										GameUtils.config.scheduleNotification(1017, calendar.getTimeInMillis());
										Gdx.app.exit();
										return;
									}else if(_inputText.startsWith("review")){
										// When this condition fails, there is no return, so the
										// text falls through to the local coupon lookup below.
										if(GameUtils.saveData != null && GameUtils.saveData.userName.equals("hello")){
											String userNm = _inputText.replace("review", "");
											requestReviewReward(userNm);
											return;
										}
									}

									// As a last resort, the code is looked up as a key of the
									// player table's coupon object. An unknown code ends here with
									// no message.
									JsonValue coupons = GameSave.getInstance().getPlayerTable().get("coupon");
									if(coupons != null){
										JsonValue data = coupons.get(_inputText);
										if(data != null){
											applyCoupon(data.name, data);
										}
									}
								}
							}
						}catch(Exception e){
							// Any exception in the handler, such as a failed number parse, hides a
							// wait dialog that is still on the stage so the screen is not left
							// covered.
							if(GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() != null) GameUtils.getHelpDialog().hide();
							e.printStackTrace();
						}
					}
				});
	        	getContentTable().addActor(inputPanel);
			}
			
			// Mode U relabels the button and pads its label upward to leave room for the gem icon
			// and cost beneath. Other modes reset the padding and detach those actors. A scene2d
			// actor has one parent, so repeated U calls leave a single copy of each.
			if(mode.equals("U")){
				actionButton.getLabelCell().padBottom(25);
				actionButton.setText(GameUtils.localize("other.change"));
				
				if(gemIcon == null){
					gemIcon = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
					gemIcon.setPosition(15, 10);
					gemCostLabel = new Label("1000", GameUtils.getPrimaryButtonStyle());
					gemCostLabel.setAlignment(1);
					gemCostLabel.setBounds(55f, gemIcon.getY(), 90, 38);
				}
				
				actionButton.addActor(gemIcon);
				actionButton.addActor(gemCostLabel);
			}else{
				actionButton.getLabelCell().padBottom(0);
				actionButton.setText(GameUtils.localize("other.input"));
				
				if(gemIcon != null){
					gemIcon.remove();
					gemCostLabel.remove();
				}
			}
			// The field is reset on every show so a previous entry never carries over. The leading
			// space is what the field's click handler looks for.
			inputField.setText(" " + GameUtils.localize("other.inputHelp1"));
			panel = inputPanel;
		}else{
			return;
		}
		panel.setVisible(true);
	}
	
	/**
	 * Sends the derived name to loadCouponData on a worker thread. On the render thread the wait
	 * dialog is hidden first. Then 'true' shows success, any other non-empty result shows
	 * useError, and an empty result shows nothing.
	 */
	public void loadData(final String nickName){
		final LoadingPopup dialog = GameUtils.getHelpDialog();
		dialog.showMessage(GameUtils.localize("other.wait"));
		getStage().addActor(dialog);

		Thread t = new Thread(new Runnable() {
			public void run() {
				try{
					final String result = GameUtils.config.loadCouponData(nickName, null);
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							GameUtils.getHelpDialog().hide();
							try{
								if(result.length() > 0){
									if(result.equals("true")){
										GameUtils.showMessage(getStage(), "success");
									}else{
										GameUtils.showMessage(getStage(), GameUtils.localize("error.useError"));
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				}catch(Exception e){
					if(GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() != null) GameUtils.getHelpDialog().hide();
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	/**
	 * Sends the text to redeemCoupon on a worker thread and applies the reply on the render
	 * thread. The plain words false, version and check map to messages. Any other non-empty reply
	 * is parsed as JSON with rewardType, rewardData and rewardSql, and rewardType picks the branch
	 * below.
	 */
	public void requestMyReward(final String nickName){
		final LoadingPopup dialog = GameUtils.getHelpDialog();
		dialog.showMessage(GameUtils.localize("other.wait"));
		getStage().addActor(dialog);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try{
					final String result = GameUtils.config.redeemCoupon(nickName);
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							GameUtils.getHelpDialog().hide();
							try{
								if(result.length() > 0){
									if(result.equals("false")) GameUtils.showMessage(getStage(), GameUtils.localize("error.useError"));
									else if(result.equals("version")) GameUtils.showMessage(getStage(), GameUtils.localize("error.version"));
									else if(result.equals("check")) GameUtils.showMessage(getStage(), GameUtils.localize("error.serverCheck"));
									else{
										JsonReader parser = new JsonReader();
										JsonValue resultData = parser.parse(result);
										if(resultData != null){
											String rewardType = resultData.getString("rewardType");
											String rewardData = resultData.getString("rewardData");
											String rewardSql = resultData.getString("rewardSql");
											// Only rewardSql goes through parseOrEmpty; rewardType
											// and rewardData are used as returned.
											rewardSql = GameUtils.parseOrEmpty(rewardSql);

											// datainfo writes rewardSql under the saved key named
											// by rewardData. userLock also clears playLocked,
											// while submitUser calls submitUserInfo instead of
											// writing anything or showing success.
											if(rewardType.equals("datainfo")){
												if(rewardData.equals("userLock")){
													GameSave.getInstance().putString(rewardData, rewardSql);
													GameData.getInstance().playLocked = false;
													GameUtils.showMessage(getStage(), "success");
												}else if(rewardData.equals("submitUser")){
													GameUtils.config.submitUserInfo(true);
												}else{
													GameSave.getInstance().putString(rewardData, rewardSql);
													GameUtils.showMessage(getStage(), "success");
												}
											}else if(rewardType.equals("shoppack")){
												// This reuses the purchase path. The stage manager
												// receives this stage, an optional heroId, a
												// callback and the SKU from rewardData, and then
												// grantPurchase delivers it. heroId is set only for
												// the listed values and only when rewardSql is
												// non-empty. Without a stage manager, nothing
												// happens.
												if(GameUtils.stageManager != null){
													GameUtils.stageManager.billingHelper = getStage();
													if(rewardSql.length() > 0){
														if(rewardData.equals("shoppackb4") ||
															rewardData.equals("shoptime2") || 
															rewardData.equals("shoptime4") ||
															rewardData.equals("shoptime6") ||
															rewardData.equals("shoptime7") ||
															rewardData.equals("shoptime8") ||
															rewardData.equals("shoptime9") ||
															rewardData.equals("shoptime20") ||
															rewardData.equals("shoptime16") ||
															rewardData.equals("shoppackc6") ||
															rewardData.equals("shoppacke2") ||
															rewardData.equals("shoppacke3") ||
															rewardData.equals("shoppacke4"))
														{
															GameUtils.stageManager.heroId = rewardSql;
														}
													}
													GameUtils.stageManager.callback = new InputCallback(){
			            										@Override
																public void onSuccess(String json) {
																	try{
																		SoundManager.getInstance().playSound("btnClick1");
																	}catch(Exception e){
																		GameUtils.showMessage(getStage(), e.getMessage());
																		e.printStackTrace();
																	}
																}
			            										@Override
																public void onFailure(String msg) {
																	GameUtils.showMessage(getStage(), msg);
																}
			            									};
													GameUtils.stageManager.pendingSku = rewardData;
													GameUtils.stageManager.grantPurchase();
												}
											}else if(rewardType.equals("petCnt")){
												// rewardData is the count added to three quest
												// entries. A non-numeric value throws and is only
												// printed by the catch below.
												int petCnt = Integer.parseInt(rewardData);
												GameData.getInstance().addQuestProgress("QAp", petCnt, "QB15", petCnt);
												GameData.getInstance().addQuestProgress("QM12sp", petCnt);
												if(GameUtils.dialogs.get("petDialog") != null) ((PetSummonDialog)GameUtils.dialogs.get("petDialog")).refreshSummonInfo();
											}else if(rewardType.equals("heroReward")){
												// Exp is stored encoded in both the database row and
												// the cached array, where index 2 is exp and index 3
												// the grade. For example, 120 old exp plus 30 gives
												// 150, written to both. The save happens before the
												// stage check, so a popup already off stage still
												// grants the exp but shows no dialog.
												int addExp = Integer.parseInt(rewardData);
												String[] heroData = GameData.getInstance().getHeroData(rewardSql);
												if(heroData == null) return;
												int oldExp = GameUtils.parseIntSafe(heroData[2]);
												int newExp = oldExp + addExp;
												int heroGrade = GameUtils.parseIntSafe(heroData[3]);
												GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(newExp), GameUtils.getTranslation(rewardSql));
												heroData[2] = GameUtils.encodeInt(newExp);
												GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", rewardSql, newExp);
												DamageDialog damage = GameUtils.getMessageDialog();
												damage.showWeaponStage(GameUtils.localize("other.reward"), Integer.toString(heroGrade), "hero_" + rewardSql, Integer.toString(addExp), 2.0f);
												if(getStage() == null) return;
												getStage().addActor(damage);
											}else if(rewardType.equals("skillReward")){
												// Same pattern for skills: the row is keyed by
												// getTranslation of rewardSql. After the write,
												// skillsDirty is set and a skill menu event is
												// posted.
												int addExp = Integer.parseInt(rewardData);
												String [] skillData = GameData.getInstance().getSkillData(rewardSql);
												if(skillData == null) return;
												String heroId = GameUtils.getTranslation(rewardSql);
												int oldExp = GameUtils.parseIntSafe(skillData[2]);
												int newExp = oldExp + addExp;
												int skillGrade = GameUtils.parseIntSafe(skillData[3]);

												String newSqlExp = GameSave.getInstance().encodeValue(newExp);
												GameSave.getInstance().updateRow("skill", "exp", newSqlExp, heroId);
												skillData[2] = GameUtils.encodeInt(newExp);
												GameData.getInstance().skillsDirty = true;
												GameData.getInstance().postMenuEvent("skillMenuSkillExp", "", 0);
												DamageDialog damage = GameUtils.getMessageDialog();
												damage.showWeaponStage(GameUtils.localize("other.reward"), Integer.toString(skillGrade), rewardSql, Integer.toString(addExp), 2.0f);
												if(getStage() == null) return;
												getStage().addActor(damage);
											}else if(rewardType.equals("CC")){
												// CC hands rewardSql straight to the save database
												// and reports success.
												GameSave.getInstance().execSql(rewardSql);
												GameUtils.showMessage(getStage(), "success");
											}else{
												// Any other type is treated as a reward id whose
												// numeric amount is in rewardData.
												long rewardAmt = Long.parseLong(rewardData);
												GameUtils.addReward(rewardType, rewardAmt);
												GameUtils.showTextMessage(getStage(), GameUtils.localize("other.coupon"), rewardType, rewardData);
											}
										}
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				}catch(Exception e){
					if(GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() != null) GameUtils.getHelpDialog().hide();
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	/**
	 * Checks, in order, the date window, the player level and the gameCode block. It then redeems
	 * each code once by recording its encoded id in the coupon table before granting rewardId with
	 * rewardData.
	 */
	public void applyCoupon(String couponCode, JsonValue data){
		int cpBegin = data.getInt("begin");
		int cpEnd = data.getInt("end");
		// begin and end are yyyyMMdd integers, which compare in calendar order because the year
		// comes first. A begin of 0 skips the whole window, and an end of 0 leaves it open-ended.
		if(cpBegin > 0){
			int now = Integer.parseInt(GameUtils.formatTime(GameUtils.getServerTimeOffset(), "yyyyMMdd"));
			if(now < cpBegin || (cpEnd > 0 && now > cpEnd)){
				DamageDialog damage = GameUtils.getMessageDialog();
				damage.showTitleFor(GameUtils.localize("error.useError"), 1.5f);
				getStage().addActor(damage);
				return;
			}
		}
		
		int heroLevel = GameData.getInstance().getPlayerLevel();
		int cpLevel = data.getInt("level");
		// A level of 0 means no requirement. With a level of 30, a level-29 player is told the
		// required level.
		if(cpLevel > 0 && heroLevel < cpLevel){
			GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("error.useError.level", Integer.toString(cpLevel)));
			return;
		}
		if((couponCode.equals("vip1") || couponCode.equals("vip2") || couponCode.equals("vip3"))
			&& gameCode.equals("amg")){
			DamageDialog damage = GameUtils.getMessageDialog();
			damage.showTitleFor(GameUtils.localize("error.useError"), 1.5f);
			getStage().addActor(damage);
			return;
		}
		// The cp branch uses the same encoding, so both paths recognise an already redeemed code.
		String encId = GameSave.getInstance().encodeValue(couponCode);
		
		String result = GameSave.getInstance().queryField("coupon", "id", encId);
		if(result.equals("")){
			// The code is recorded before the reward is granted, so it counts as used even if a
			// later step throws.
			String sql = "insert into coupon (id) values('" + encId + "');";
			GameSave.getInstance().execSql(sql);
			String rewardType = data.getString("rewardId");
			// The amount is read as an int and widened to double for addReward and for display
			// through formatLargeNumber.
			double rewardAmt = data.getInt("rewardData");
			GameUtils.addReward(rewardType, rewardAmt);
			DamageDialog damage = GameUtils.getMessageDialog();
			damage.showWeapon(GameUtils.localize("other.coupon"), rewardType, GameUtils.formatLargeNumber(rewardAmt, 6));
			getStage().addActor(damage);
			SoundManager.getInstance().playSound("btnClick1");
		}else{
			DamageDialog damage = GameUtils.getMessageDialog();
			damage.showTitleFor(GameUtils.localize("error.reward"), 1.5f);
			getStage().addActor(damage);
		}
	}
	
	/**
	 * Runs a two-step exchange. First a check request sends the Base64 name; any reply other than
	 * notUser is shown in a confirm dialog. On confirmation, a review request sends the userId
	 * parsed from that reply. Both responses are handed to the render thread, and failures or
	 * cancellations show nothing.
	 */
	public void requestReviewReward(final String userNm){
		try{
			Net.HttpRequest r = new Net.HttpRequest("POST");
			// The server base comes from the amg.server system property, with a built-in fallback.
			r.setUrl(System.getProperty("amg.server", "http://203.0.113.10") + "/amg/amgreview.php");
			r.setContent("secure=check&userNm=" + Base64Coder.encodeString(userNm));
			final Net.HttpResponseListener cb = new Net.HttpResponseListener(){
					@Override
					public void handleHttpResponse(Net.HttpResponse r) {
						final String body = r.getResultAsString();
						Gdx.app.postRunnable(new Runnable() { public void run() {
						if(body.equals("notUser")){
							if(getStage() != null) GameUtils.showMessage(getStage(), "notUser");
						}else{
							ChangeListener cb = new ChangeListener() {
		    					@Override
		    					public void changed(ChangeEvent event, Actor actor) {
		    						JsonReader parser = new JsonReader();
		    						JsonValue resultData = parser.parse(body);
		    						// An empty userId after parseOrEmpty means the confirmation
		    						// sends nothing.
		    						String userId = resultData.getString("userId");
		    						userId = GameUtils.parseOrEmpty(userId);
		    						if(userId.length() > 0){
		    							Net.HttpRequest r = new Net.HttpRequest("POST");
		    							r.setUrl(System.getProperty("amg.server", "http://203.0.113.10") + "/amg/amgreview.php");
		    							r.setContent("secure=review&userId=" + Base64Coder.encodeString(userId));

		    							final Net.HttpResponseListener cb = new Net.HttpResponseListener(){
		    								@Override
		    								public void handleHttpResponse(Net.HttpResponse r) {
		    									final String body = r.getResultAsString();
		    									Gdx.app.postRunnable(new Runnable() { public void run() {
		    									// Only an exact true counts as success; every other
		    									// body shows fail. Neither message appears once the
		    									// popup has left the stage.
		    									if(body.equals("true")){
		    										if(getStage() == null) return;
		    										GameUtils.showMessage(getStage(), "success");
		    									}else{
		    										if(getStage() == null) return;
		    										GameUtils.showMessage(getStage(), "fail");
		    									}
		    									}});
		    								}
		    								@Override
		    								public void failed(Throwable t) {
		    								}
		    								@Override
		    								public void cancelled() {
		    								}
		    							};
		    							Gdx.net.sendHttpRequest(r, cb);
		    						}
		    					}
		    				};
		    				System.out.println("->"+body);
		    				// The raw reply body becomes the confirm text, and the listener above
		    				// runs only if the user confirms.
		    				GameUtils.showConfirmDialog(getStage()).configure("reviewReward", cb, GameUtils.localize("other.notice"), body, "", "");
						}
						}});
					}

					@Override
					public void failed(Throwable t) {}

					@Override
					public void cancelled() {}
			};
			Gdx.net.sendHttpRequest(r, cb);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors loadData but calls checkCouponSave. The caller passes the literal command text
	 * savedata.
	 */
	public void saveData(final String nickName){
		final LoadingPopup dialog = GameUtils.getHelpDialog();
		dialog.showMessage(GameUtils.localize("other.wait"));
		getStage().addActor(dialog);
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				try{
					final String result = GameUtils.config.checkCouponSave(nickName);
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							GameUtils.getHelpDialog().hide();
							try{
								if(result.length() > 0){
									if(result.equals("true")){
										GameUtils.showMessage(getStage(), "success");
									}else{
										GameUtils.showMessage(getStage(), GameUtils.localize("error.useError"));
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				}catch(Exception e){
					if(GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() != null) GameUtils.getHelpDialog().hide();
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	/**
	 * Fetches the remote coupon list on a worker thread and applies the entry whose key equals the
	 * given text. The caller passes the lower-cased cp code.
	 */
	public void checkServerCoupon(final String nickName){
		final LoadingPopup dialog = GameUtils.getHelpDialog();
		dialog.showMessage(GameUtils.localize("other.wait"));
		getStage().addActor(dialog);
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				try{
					final String result = GameUtils.config.getRemoteKey("c");
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							GameUtils.getHelpDialog().hide();
							try{
								// Results of two characters or fewer count as empty. For example,
								// '{}' has length 2 and yields useError without being parsed.
								if(result.length() > 2){
									boolean matchCoupon = false;
									JsonValue coupons = new JsonReader().parse(result);
									for(JsonValue.JsonIterator it = coupons.iterator();it.hasNext();){
										JsonValue data = it.next();
										String couponCode = data.name;
										// Keys are compared exactly, so a remote key matches only
										// if it equals the lower-cased input. applyCoupon then
										// repeats the date, level and local redemption checks.
										if(couponCode.equals(nickName)){
											applyCoupon(couponCode, data);
											matchCoupon = true;
											break;
										}
									}
									if(matchCoupon) return;
									else GameUtils.showMessage(getStage(), GameUtils.localize("error.useError"));
								}else{
									GameUtils.showMessage(getStage(), GameUtils.localize("error.useError"));
								}
							}catch(Exception e){
								GameUtils.showMessage(getStage(), GameUtils.localize("error.useError"));
								e.printStackTrace();
							}
						}
					});
				}catch(Exception e){
					if(GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() != null) GameUtils.getHelpDialog().hide();
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	/**
	 * Lets the name-submission paths refresh the owning window: showSaveSuccess after a U change,
	 * and restoreName after the other modes.
	 */
	public void setParentWindow(PlayerInfoPopup target){
		parentWindow = target;
	}
}
