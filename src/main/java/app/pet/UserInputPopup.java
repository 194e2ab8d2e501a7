package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.battle.ui.DamageDialog;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SaveData;
import app.sound.SoundManager;
import color.Color;
import config.ConfigNode;
import config.ConfigParser;
import config.HexCodec;
import graphics.Texture;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import listeners.ClickListener;
import listeners.ClickListener.ClickEvent;
import listeners.ClickListener2;
import listeners.Drawable;
import platform.HttpRequest;
import platform.TextInput;
import platform.Time;
import scene.Actor;
import scene.Event2;
import ui.Button2;
import ui.Image;
import ui.ImageButton;
import ui.Label;
import ui.Panel;
import ui.Window.ScreenConfig;

public class UserInputPopup extends BasePopup {
	Label titleLabel;
	Panel inputPanel, languagePanel;
	public Label inputField;
	Button2 keyboardButton;
	Button2.ButtonStyle buttonStyle;
	String mode = "";
	String inputText;
	String gameCode;
	Button2 actionButton;
	Image gemIcon;
	Label gemCostLabel;
	PlayerInfoPopup parentWindow;
	public UserInputPopup(String p_title, ScreenConfig p_config, String gameCode) {
		super(p_title, p_config);
		this.gameCode = gameCode;

		buttonStyle = new Button2.ButtonStyle();
		buttonStyle.a = new Drawable(GameUtils.getAtlas("gui").m(Assets.darkButtonName));
		buttonStyle.b = new Drawable(GameUtils.getAtlas("gui").m(Assets.disabledButtonName));
		buttonStyle.p = Assets.manager.x(Assets.koFont1Name, Texture.class);
     	
		Image titleBg = new Image(GameUtils.getAtlas("gui").m("titleBg3"));
		titleBg.j0(100, 325, 300, 60);
		R1().H0(titleBg);
		
		titleLabel = new Label("", GameUtils.getLabelStyle());
		titleLabel.j0(titleBg.P(), titleBg.R() + 4,300, 60);
		titleLabel.O0(1);
     	R1().H0(titleLabel);

		H0(createExitButton(447f, 332f));
     	
     	// closes the popup when a touch lands outside the visible panel
     	o(new ClickListener2() {
     		@Override
     		public void l(Event2 event, float x, float y) {
     			if (event.e() instanceof UserInputPopup){
     				if(inputPanel != null && inputPanel.L() != null){
	         			if(x > inputPanel.P() && x <= inputPanel.P() + inputPanel.O() && y > inputPanel.R() && y <= inputPanel.R() + inputPanel.B()){
	         				return;
	         			}
     				}else if(languagePanel == null || languagePanel.L() == null
     						|| (x > languagePanel.P() && x <= languagePanel.P() + languagePanel.O() && y > languagePanel.R() && y <= languagePanel.R() + languagePanel.B())){
	         			return;
     				}
     				
         			T1(null);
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
			titleLabel.U0(GameUtils.localize("other.language"));
			
			if(inputPanel != null){
				inputPanel.z0(false);
			}
			
			if(languagePanel == null){
	        	languagePanel = new Panel();
				languagePanel.G1(new Drawable(GameUtils.getAtlas("gui").m("popupBg2")));
				languagePanel.j0(0, 80f, 500, 250f);
	        	
				Actor korean = new Button2("한국어", buttonStyle);
				korean.o0("ko");
				Actor english = new Button2("English", buttonStyle);
				english.o0("en");
				languagePanel.g1(korean).x(160).i(80).q(20);
				languagePanel.g1(english).x(160).i(80);
				
				ClickListener l = new ClickListener(){
	    			@Override
	    			public void b(ClickEvent event, Actor actor) {
	    				String code = actor.D();
	    				if(GameUtils.nullToEmpty(code).length() > 0){
							GameSave.getInstance().setLanguage(code);
							GameUtils.currentStage.reload();
	    				}
	    			}
	    		};
	    		korean.o(l);
	    		english.o(l);
	    		R1().H0(languagePanel);
			}
			panel = languagePanel;
		}else if(mode.equals("C") || mode.equals("N") || mode.equals("U")){
			if(mode.equals("N") || mode.equals("U")){
				titleLabel.U0(GameUtils.localize("other.setNickName"));
			}else{
				titleLabel.U0(GameUtils.localize("other.coupon"));
				GameData.getInstance().prepareCoupon();
			}
			
			if(languagePanel != null){
				languagePanel.z0(false);
			}
			if(inputPanel == null){
	        	inputPanel = new Panel();
				inputPanel.G1(new Drawable(GameUtils.getAtlas("gui").m("popupBg2")));
				inputPanel.j0(0, 80f, 500, 250f);
				
				ImageButton.Style style = new ImageButton.Style();
				style.a = new Drawable(GameUtils.getAtlas("gui").m("Inset_Grey"));
				
				ImageButton nick = new ImageButton(style);
				inputField = new Label("", GameUtils.getLabelStyle());
		    	inputField.O0(1);
				inputField.j0(0, 0, 380, 50f);
				if(!GameSave.getInstance().getLanguage().equals("ko")){
					inputField.R0(0.95f);
				}
				nick.H0(inputField);
				
				inputPanel.g1(nick).x(380).i(50f).r(10).o(40).s();
				
				actionButton = new Button2("", buttonStyle);
				inputPanel.g1(actionButton).x(160).i(80);
				
				Button2.ButtonStyle style2 = new Button2.ButtonStyle();
				style2.a = new Drawable(GameUtils.getAtlas("gui").m("radioOff"));
				style2.f = new Drawable(GameUtils.getAtlas("gui").m("radioOn"));
				style2.p = Assets.manager.x(Assets.koFont2Name, Texture.class);

				keyboardButton = new Button2(GameUtils.localize("other.keyboard.pop"), style2);
				keyboardButton.j0(inputPanel.O() - 125f, 40, 100, 46);
				keyboardButton.V1().R0(0.88f);
				keyboardButton.V1().l0(Color.f);
				keyboardButton.W1().o(64);
				keyboardButton.P1(GameSave.getInstance().getBoolean("keyboard"));
				inputPanel.H0(keyboardButton);
				
				keyboardButton.o(new ClickListener(){
					@Override
					public void b(ClickEvent event, Actor p_actor) {
						try{
							Button2 bindBtn = ((Button2)p_actor);
							GameSave.getInstance().setBoolean("keyboard", bindBtn.L1());
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});

				final TextInput.Listener listener = new TextInput.Listener() {
					@Override
					public void b() {}
					
					@Override
					public void a(String text) {
						inputField.U0(text);
					}
				};
				
				nick.o(new ClickListener2() {
					@Override
					public void l(Event2 event, float x, float y) {
						inputText = inputField.M0().toString();
						String text = inputText;
						if(inputText.equals(" " + GameUtils.localize("other.inputHelp1"))){
							text = "";
						}
						if(keyboardButton != null && keyboardButton.L1()){
							Time.keyboard.i(listener, "", text, "default");
						}else{
							Time.keyboard.i(listener, "", text, "");
						}
					}
				});

				actionButton.o(new ClickListener(){
					@Override
					public void b(ClickEvent event, Actor p_actor) {
						try{
							Button2 button = (Button2)p_actor;
							inputText = inputField.M0().toString().trim();
							if(inputText.length() > 0){
								if(inputText.equals(" " + GameUtils.localize("other.inputHelp1"))) return;
								
								Pattern p = Pattern.compile("^[0-9a-zA-Z가-힣]*$");
								Matcher m = p.matcher(inputText);
								boolean isCorrect = m.find();
								if(!isCorrect){
									if(L() != null) GameUtils.showMessage(L(), GameUtils.localize("other.inputHelp1"));
									return;
								}
								if(mode.equals("N") || mode.equals("U")){
									if(inputText.length() < 2 || inputText.length() > 15){
										if(L() != null) GameUtils.showMessage(L(), GameUtils.localize("other.inputHelp2"));
										return;
									}
									boolean isContain = false;
							  		String inputStr = inputText.toUpperCase();
							  		for(int i=0;i<GameUtils.wordList.length;i++){
							  			if(inputStr.indexOf(GameUtils.wordList[i]) > -1){
							  				isContain = true;
							  				break;
							  			}
							  		}
							  		if(inputText.equals("initUserData")){
							  			if(L() != null) GameUtils.showMessage(L(), GameUtils.localize("error.useError"));
							  			return;
							  		}
							  		if(inputText.equals("backupData")){
							  			if(L() != null) GameUtils.showMessage(L(), GameUtils.localize("error.useError"));
							  			return;
							  		}
							  		// reserved nicknames
							  		if(inputText.equals("운영자")
							  			|| inputText.equals("데모스튜디오")
							  			|| inputText.equals("테스트"))
							  		{
							  			if(L() != null) GameUtils.showMessage(L(), GameUtils.localize("error.useError"));
							  			return;
							  		}
							  		
									if(isContain){
										if(L() != null) GameUtils.showMessage(L(), GameUtils.localize("other.inputHelp3"));
										return;
									}
									
									if(mode.equals("U")){
										long userGem = Long.parseLong(GameSave.getInstance().getGem(false));
										long gemCost = 1000;
										if(gemCost > userGem){
											GameUtils.showMessage(L(), GameUtils.localize("error.buy.gem"));
											return;
										}
									}
									
									final DialogScreen dialog = GameUtils.getWaitDialog();
									dialog.showWait(GameUtils.localize("other.wait"));
									L().X(dialog);

									Thread t = new Thread(new Runnable() {
										public void run() {
											try{
												final String result = GameUtils.currentStage.requestNickName(mode, inputText);
												Time.mainThread.r(new Runnable() {
													public void run() {
														try{
															GameUtils.getWaitDialog().close();
															if(result.length() > 0){
																if(result.startsWith("true")){
																	String[] saveResult;
																	if(mode.equals("U")){
																		saveResult = result.split(",");
																		String _nickName = saveResult[1];
																		GameSave.getInstance().setString("userNm", _nickName);
																		GameSave.getInstance().useGem(false, 1000);
																		GameData.getInstance().refreshUserName();
																		if(parentWindow != null) parentWindow.refreshUserInfo();
																		T1(null);
																	}else{
																		saveResult = result.split(",");
																		String nickId = saveResult[1];
																		String nickName = saveResult[2];

																		GameSave.getInstance().setStrings("userId", nickId, "userNm", nickName);
																		if(GameUtils.stageView == null) GameUtils.stageView = new SaveData();
																		GameUtils.stageView.userId = nickId;
																		GameUtils.stageView.userName = nickName;
																		GameData.getInstance().showNotice(GameUtils.localize("other.save.success"), UserInputPopup.this);
																		SoundManager.getInstance().play("btnClick1");
																		
																		if(parentWindow != null && parentWindow.L() != null){
																			parentWindow.onNickNameSaved();
																		}
																	}
																}else if(result.startsWith("false")){
																	GameUtils.showMessage(L(), GameUtils.localize("error.useError"));
																}else{
																	if(result.equals("version")){
																		GameUtils.showMessage(L(), GameUtils.localize("error.version"));
																	}else if(result.equals("check")){
																		GameUtils.showMessage(L(), GameUtils.localize("error.serverCheck"));
																	}else{
																		GameUtils.showMessage(L(), GameUtils.localize("error.again"));
																	}
																}
															}else{
																GameUtils.showMessage(L(), GameUtils.localize("error.again"));
															}
														}catch(Exception e){
															e.printStackTrace();
															GameUtils.showMessage(L(), GameUtils.localize("error.again"));
														}
													}
												});
											}catch(Exception e){
												e.printStackTrace();
												GameUtils.getWaitDialog().closeWithMessage(GameUtils.localize("error.again"));
											}
										}
									});
									t.start();
								}else if(mode.equals("C")){
									String _inputText = inputText.toLowerCase();

									if(_inputText.startsWith("myreward")){
										if(GameSave.getInstance().getString("userId").length() > 0){
											requestMyReward(_inputText);
										}else{
											GameUtils.showMessage(L(), "No nick name.");
										}
										return;
									}else if(_inputText.startsWith("post")){
										DamageDialog damage = GameUtils.getDamageDialog();
										damage.showText(GameUtils.localize("error.useError"), 1.5f);
										L().X(damage);
										return;
									}else if(_inputText.startsWith("cp")){
										String encId = GameSave.getInstance().encrypt(_inputText);
										String result = GameSave.getInstance().selectValue("coupon", "id", encId);
										if(result.equals("")){
											checkServerCoupon(_inputText);
										}else{
											DamageDialog damage = GameUtils.getDamageDialog();
											damage.showText(GameUtils.localize("error.reward"), 1.5f);
											L().X(damage);
										}
										return;
									}else if(_inputText.equals("savedata")){
										if(GameSave.getInstance().getString("userId").length() > 0){
											saveData(_inputText);
										}else{
											GameUtils.showMessage(L(), "No nick name.");
										}
										return;
									}else if(_inputText.startsWith("loaddata")){
										String nickName = _inputText.replaceAll("loaddata", "");
										nickName = nickName.replaceAll("bak", "");
										loadData(nickName);
										return;
									}else if(_inputText.startsWith("initdata")){
										DialogScreen dialog = GameUtils.getWaitDialog();
										dialog.showProgress(GameUtils.localize("other.wait"), true);
										L().X(dialog);

										InputCallback callback = new InputCallback() {
							    			@Override
							    			public void onFailure(String msg){
							    				GameUtils.getWaitDialog().showFailure(msg);
										    }
											@Override
											public void onSuccess(String json) {
						    					GameUtils.getWaitDialog().closeWithMessage(json);
											}
							    		};
							    		GameUtils.currentStage.requestInitData(callback);
							    		return;
									}else if(_inputText.startsWith("계정초기화")){
										ClickListener cb = new ClickListener(){
											@Override
											public void b(ClickEvent event, Actor actor) {
												DialogScreen waitDialog = GameUtils.getWaitDialog();
												waitDialog.showProgress(GameUtils.localize("other.wait"), true);
												L().X(waitDialog);
												GameUtils.currentStage.resetAccount();
											}
										};
										
										GameUtils.showConfirmDialog(L()).open("common", cb, GameUtils.localize("other.notice"), GameUtils.localize("other.data.reset"), "", "");
										return;
									}else if(_inputText.startsWith("notitest")){
										// test notification one minute from now
										Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")); 
										calendar.add(Calendar.MINUTE, 1);
										GameUtils.currentStage.scheduleNotification(1017, calendar.getTimeInMillis());
										Time.mainThread.j();
										return;
									}else if(_inputText.startsWith("review")){
										if(GameUtils.stageView != null && GameUtils.stageView.userName.equals("hello")){
											String userNm = _inputText.replace("review", "");
											requestReviewReward(userNm);
											return;
										}
									}

									ConfigNode coupons = GameSave.getInstance().getConfig().y("coupon");
									if(coupons != null){
										ConfigNode data = coupons.y(_inputText);
										if(data != null){
											applyCoupon(data.j, data);
										}
									}
								}
							}
						}catch(Exception e){
							if(GameUtils.getWaitDialog() != null && GameUtils.getWaitDialog().L() != null) GameUtils.getWaitDialog().close();
							e.printStackTrace();
						}
					}
				});
	        	R1().H0(inputPanel);
			}
			
			if(mode.equals("U")){
				actionButton.W1().o(25);
				actionButton.a2(GameUtils.localize("other.change"));
				
				if(gemIcon == null){
					gemIcon = new Image(GameUtils.getAtlas("icon").m("gem"));
					gemIcon.r0(15, 10);
					gemCostLabel = new Label("500", GameUtils.getNumberLabelStyle());
					gemCostLabel.O0(1);
					gemCostLabel.j0(55f, gemIcon.R(), 90, 38);
				}
				
				actionButton.H0(gemIcon);
				actionButton.H0(gemCostLabel);
			}else{
				actionButton.W1().o(0);
				actionButton.a2(GameUtils.localize("other.input"));
				
				if(gemIcon != null){
					gemIcon.c0();
					gemCostLabel.c0();
				}
			}
			inputField.U0(" " + GameUtils.localize("other.inputHelp1"));
			panel = inputPanel;
		}else{
			return;
		}
		panel.z0(true);
	}
	
	public void loadData(final String nickName){
		final DialogScreen dialog = GameUtils.getWaitDialog();
		dialog.showWait(GameUtils.localize("other.wait"));
		L().X(dialog);

		Thread t = new Thread(new Runnable() {
			public void run() {
				try{
					final String result = GameUtils.currentStage.requestLoadData(nickName, null);
					Time.mainThread.r(new Runnable() {
						public void run() {
							GameUtils.getWaitDialog().close();
							try{
								if(result.length() > 0){
									if(result.equals("true")){
										GameUtils.showMessage(L(), "success");
									}else{
										GameUtils.showMessage(L(), GameUtils.localize("error.useError"));
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				}catch(Exception e){
					if(GameUtils.getWaitDialog() != null && GameUtils.getWaitDialog().L() != null) GameUtils.getWaitDialog().close();
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	public void requestMyReward(final String nickName){
		final DialogScreen dialog = GameUtils.getWaitDialog();
		dialog.showWait(GameUtils.localize("other.wait"));
		L().X(dialog);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try{
					final String result = GameUtils.currentStage.requestMyReward(nickName);
					Time.mainThread.r(new Runnable() {
						public void run() {
							GameUtils.getWaitDialog().close();
							try{
								if(result.length() > 0){
									if(result.equals("false")) GameUtils.showMessage(L(), GameUtils.localize("error.useError"));
									else if(result.equals("version")) GameUtils.showMessage(L(), GameUtils.localize("error.version"));
									else if(result.equals("check")) GameUtils.showMessage(L(), GameUtils.localize("error.serverCheck"));
									else{
										ConfigParser parser = new ConfigParser();
										ConfigNode resultData = parser.q(result);
										if(resultData != null){
											String rewardType = resultData.M("rewardType");
											String rewardData = resultData.M("rewardData");
											String rewardSql = resultData.M("rewardSql");
											rewardSql = GameUtils.nullToEmpty(rewardSql);

											if(rewardType.equals("datainfo")){
												if(rewardData.equals("userLock")){
													GameSave.getInstance().setString(rewardData, rewardSql);
													GameData.getInstance().userLocked = false;
													GameUtils.showMessage(L(), "success");
												}else if(rewardData.equals("submitUser")){
													GameData.getInstance().submitUser();
												}else{
													GameSave.getInstance().setString(rewardData, rewardSql);
													GameUtils.showMessage(L(), "success");
												}
											}else if(rewardType.equals("shoppack")){
												if(GameUtils.overlay != null){
													GameUtils.overlay.billingHelper = L();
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
															GameUtils.overlay.heroId = rewardSql;
														}
													}
													GameUtils.overlay.callback = new InputCallback(){
			            										@Override
																public void onSuccess(String json) {
																	try{
																		SoundManager.getInstance().playSound("btnClick1");
																	}catch(Exception e){
																		GameUtils.showMessage(L(), e.getMessage());
																		e.printStackTrace();
																	}
																}
			            										@Override
																public void onFailure(String msg) {
																	GameUtils.showMessage(L(), msg);
																}
			            									};
													GameUtils.overlay.pendingSku = rewardData;
													GameUtils.overlay.start();
												}
											}else if(rewardType.equals("petCnt")){
												int petCnt = Integer.parseInt(rewardData);
												GameData.getInstance().updateValues("QAp", petCnt, "QB15", petCnt);
												GameData.getInstance().updateValue("QM12sp", petCnt);
												if(GameUtils.dialogs.l("petDialog") != null) ((PetPanel)GameUtils.dialogs.l("petDialog")).refresh();
											}else if(rewardType.equals("heroReward")){
												int addExp = Integer.parseInt(rewardData);
												String[] heroData = GameData.getInstance().getHeroData(rewardSql);
												if(heroData == null) return;
												int oldExp = GameUtils.toInt(heroData[2]);
												int newExp = oldExp + addExp;
												int heroGrade = GameUtils.toInt(heroData[3]);
												GameSave.getInstance().updateValue("hero", "exp", GameSave.getInstance().encrypt(newExp), GameUtils.toDbKey(rewardSql));
												heroData[2] = GameUtils.intToText(newExp);
												GameData.getInstance().notifyChange("heroMenuHeroIdExp", rewardSql, newExp);
												DamageDialog damage = GameUtils.getDamageDialog();
												damage.showExpReward(GameUtils.localize("other.reward"), Integer.toString(heroGrade), "hero_" + rewardSql, Integer.toString(addExp), 2.0f);
												if(L() == null) return;
												L().X(damage);
											}else if(rewardType.equals("skillReward")){
												int addExp = Integer.parseInt(rewardData);
												String [] skillData = GameData.getInstance().getSkillData(rewardSql);
												if(skillData == null) return;
												String heroId = GameUtils.toDbKey(rewardSql);
												int oldExp = GameUtils.toInt(skillData[2]);
												int newExp = oldExp + addExp;
												int skillGrade = GameUtils.toInt(skillData[3]);

												String newSqlExp = GameSave.getInstance().encrypt(newExp);
												GameSave.getInstance().updateValue("skill", "exp", newSqlExp, heroId);
												skillData[2] = GameUtils.intToText(newExp);
												GameData.getInstance().skillChanged = true;
												GameData.getInstance().notifyChange("skillMenuSkillExp", "", 0);
												DamageDialog damage = GameUtils.getDamageDialog();
												damage.showExpReward(GameUtils.localize("other.reward"), Integer.toString(skillGrade), rewardSql, Integer.toString(addExp), 2.0f);
												if(L() == null) return;
												L().X(damage);
											}else if(rewardType.equals("CC")){
												GameSave.getInstance().executeSql(rewardSql);
												GameUtils.showMessage(L(), "success");
											}else{
												long rewardAmt = Long.parseLong(rewardData);
												GameUtils.applyReward(rewardType, rewardAmt);
												GameUtils.showTextMessage(L(), GameUtils.localize("other.coupon"), rewardType, rewardData);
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
					if(GameUtils.getWaitDialog() != null && GameUtils.getWaitDialog().L() != null) GameUtils.getWaitDialog().close();
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	public void applyCoupon(String couponCode, ConfigNode data){
		int cpBegin = data.J("begin");
		int cpEnd = data.J("end");
		if(cpBegin > 0){
			int now = Integer.parseInt(GameUtils.formatTime(GameUtils.currentTime(), "yyyyMMdd"));
			if(now < cpBegin || (cpEnd > 0 && now > cpEnd)){
				DamageDialog damage = GameUtils.getDamageDialog();
				damage.showText(GameUtils.localize("error.useError"), 1.5f);
				L().X(damage);
				return;
			}
		}
		
		int heroLevel = GameData.getInstance().getHeroLevel();
		int cpLevel = data.J("level");
		if(cpLevel > 0 && heroLevel < cpLevel){
			GameUtils.showMessage(L(), GameUtils.localizeWithArg("error.useError.level", Integer.toString(cpLevel)));
			return;
		}
		if((couponCode.equals("vip1") || couponCode.equals("vip2") || couponCode.equals("vip3"))
			&& gameCode.equals("amg")){
			DamageDialog damage = GameUtils.getDamageDialog();
			damage.showText(GameUtils.localize("error.useError"), 1.5f);
			L().X(damage);
			return;
		}
		String encId = GameSave.getInstance().encrypt(couponCode);
		
		String result = GameSave.getInstance().selectValue("coupon", "id", encId);
		if(result.equals("")){
			String sql = "insert into coupon (id) values('" + encId + "');";
			GameSave.getInstance().executeSql(sql);
			String rewardType = data.M("rewardId");
			double rewardAmt = data.J("rewardData");
			GameUtils.applyReward(rewardType, rewardAmt);
			DamageDialog damage = GameUtils.getDamageDialog();
			damage.showReward(GameUtils.localize("other.coupon"), rewardType, GameUtils.formatLargeNumber(rewardAmt, 6));
			L().X(damage);
			SoundManager.getInstance().play("btnClick1");
		}else{
			DamageDialog damage = GameUtils.getDamageDialog();
			damage.showText(GameUtils.localize("error.reward"), 1.5f);
			L().X(damage);
		}
	}
	
	public void requestReviewReward(final String userNm){
		try{
			HttpRequest.Request r = new HttpRequest.Request("POST");
			r.j("http://203.0.113.10/amg/amgreview.php");
			r.i("secure=check&userNm=" + HexCodec.i(userNm));
			final HttpRequest.Callback cb = new HttpRequest.Callback(){
					@Override
					public void a(HttpRequest.Response r) {
						final String body = r.a();
						if(body.equals("notUser")){
							if(L() != null) GameUtils.showMessage(L(), "notUser");
						}else{
							ClickListener cb = new ClickListener() {
		    					@Override
		    					public void b(ClickEvent event, Actor actor) {
		    						ConfigParser parser = new ConfigParser();
		    						ConfigNode resultData = parser.q(body);
		    						String userId = resultData.M("userId");
		    						userId = GameUtils.nullToEmpty(userId);
		    						if(userId.length() > 0){
		    							HttpRequest.Request r = new HttpRequest.Request("POST");
		    							r.j("http://203.0.113.10/amg/amgreview.php");
		    							r.i("secure=review&userId=" + HexCodec.i(userId));

		    							final HttpRequest.Callback cb = new HttpRequest.Callback(){
		    								@Override
		    								public void a(HttpRequest.Response r) {
		    									final String body = r.a();
		    									if(body.equals("true")){
		    										if(L() == null) return;
		    										GameUtils.showMessage(L(), "success");
		    									}else{
		    										if(L() == null) return;
		    										GameUtils.showMessage(L(), "fail");
		    									}
		    								}
		    								@Override
		    								public void b(Throwable t) {
		    								}
		    							};
		    							Time.network.a(r, cb);
		    						}
		    					}
		    				};
		    				System.out.println("->"+body);
		    				GameUtils.showConfirmDialog(L()).open("reviewReward", cb, GameUtils.localize("other.notice"), body, "", "");
						}
					}

					@Override
					public void b(Throwable t) {}
			};
			Time.network.a(r, cb);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void saveData(final String nickName){
		final DialogScreen dialog = GameUtils.getWaitDialog();
		dialog.showWait(GameUtils.localize("other.wait"));
		L().X(dialog);
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				try{
					final String result = GameUtils.currentStage.requestSaveData(nickName);
					Time.mainThread.r(new Runnable() {
						public void run() {
							GameUtils.getWaitDialog().close();
							try{
								if(result.length() > 0){
									if(result.equals("true")){
										GameUtils.showMessage(L(), "success");
									}else{
										GameUtils.showMessage(L(), GameUtils.localize("error.useError"));
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				}catch(Exception e){
					if(GameUtils.getWaitDialog() != null && GameUtils.getWaitDialog().L() != null) GameUtils.getWaitDialog().close();
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	public void checkServerCoupon(final String nickName){
		final DialogScreen dialog = GameUtils.getWaitDialog();
		dialog.showWait(GameUtils.localize("other.wait"));
		L().X(dialog);
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				try{
					final String result = GameUtils.currentStage.requestData("c");
					Time.mainThread.r(new Runnable() {
						public void run() {
							GameUtils.getWaitDialog().close();
							try{
								if(result.length() > 2){
									boolean matchCoupon = false;
									ConfigNode coupons = new ConfigParser().q(result);
									for(ConfigNode.Iterator2 it = coupons.iterator();it.hasNext();){
										ConfigNode data = it.next();
										String couponCode = data.j;
										if(couponCode.equals(nickName)){
											applyCoupon(couponCode, data);
											matchCoupon = true;
											break;
										}
									}
									if(matchCoupon) return;
									else GameUtils.showMessage(L(), GameUtils.localize("error.useError"));
								}else{
									GameUtils.showMessage(L(), GameUtils.localize("error.useError"));
								}
							}catch(Exception e){
								GameUtils.showMessage(L(), GameUtils.localize("error.useError"));
								e.printStackTrace();
							}
						}
					});
				}catch(Exception e){
					if(GameUtils.getWaitDialog() != null && GameUtils.getWaitDialog().L() != null) GameUtils.getWaitDialog().close();
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	public void setParentWindow(PlayerInfoPopup target){
		parentWindow = target;
	}
}
