/*
 * Runs a popup where the player moves hero copies from an inventory grid into eight rows of four
 * merge slots, then turns each full row of one grade into a random hero of that grade or the next.
 * The constructor builds the merge grid with a preview slot per row, the inventory grid, the
 * buttons and the grade filter checkboxes. Inventory clicks go through addHeroToSlot and
 * merge-slot clicks hand a copy back; both end in refreshStatus, which counts full rows. openPopup
 * clears the grid and reloads counts from GameData, and onStart consumes full rows, saves the new
 * counts through GameSave and then calls openPopup again.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.ItemSlot;
import app.grow.HeroScreen;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import java.util.ArrayList;

public class HeroMergeDialog extends BasePopup  {

	Table mainPanel, mergeGrid, infoGrid;
	ScrollPane mergeScroll, infoScroll;
	ItemSlot[] heroSlots;
	/**
	 * Row index y here is the same index used for mergeInfoSlots[y] and mergeResults[y].
	 */
	ItemSlot[][] mergeSlots=new ItemSlot[8][4];		//32개 병합 슬롯
	ItemSlot[] mergeInfoSlots=new ItemSlot[8];	//레벨 + 등급업 확률 표시	
	HeroScreen heroScreen;
	Label statusLabel;
	TextButton autoAddButton, mergeButton, autoMergeToggle;
	/**
	 * autoMode is set true by openPopup and picks the grouped path in onOpen; it is cleared after
	 * an auto-add or when a hero with copies is clicked. mergePending records that hero data
	 * changed, so that hide can notify heroScreen.
	 */
	boolean autoMode=false, mergedRare=false, mergePending=false;
	/**
	 * One result hero id per merge row; an empty string means that row did not merge in the
	 * current onStart call.
	 */
	String[] mergeResults={"","","","","","","",""};
	/**
	 * Indexed by grade (weaponId) and holds the percent chance of upgrading, e.g. a full grade-1
	 * row upgrades with 35% and grades 5 and 6 with 100%; index 0 is not a grade.
	 */
	int[] gradeThresholds={0,35,50,65,80,100,100};
	ArrayList<ItemSlot> selectedHeroes=new ArrayList<ItemSlot>();
	/**
	 * One checkbox per grade 1 to 5, saved as the options heroMergeGrade1 to heroMergeGrade5;
	 * grade 6 has no filter.
	 */
	CheckBox[] gradeCheckboxes=new CheckBox[5];
	
	public HeroMergeDialog(String id, Window.WindowStyle res, HeroScreen parent) {
		super(id, res);
				
		// Sized from the hero map, but filled in list order from heroScreen.heroList further down.
		this.heroSlots=new ItemSlot[GameData.getInstance().getHeroMap().size()];
		this.heroScreen=parent;
		
		this.mainPanel=new Table();
		this.mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		this.mainPanel.setBounds(20, 200, 660, 40+900);
		this.getContentTable().addActor(this.mainPanel);
		
		Actor titleImage=new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		titleImage.setBounds(mainPanel.getWidth()/2-150, this.mainPanel.getHeight()-50, 300, 60);
		this.mainPanel.addActor(titleImage);	
		
		Label titleLabel=new Label( GameUtils.localize("other.merge.hero") , GameUtils.getPrimaryButtonStyle() );				
		titleLabel.setBounds( mainPanel.getWidth()/2-100, titleImage.getY(), 200, titleImage.getHeight() );
		titleLabel.setAlignment(1);
		this.mainPanel.addActor(titleLabel);
		
		Actor infoIcon=new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));	//helpIcon
		infoIcon.setBounds(35, this.mainPanel.getHeight()-95, 30, 30);
		this.mainPanel.addActor(infoIcon);
		
		Label helpLabel=new Label( "" , GameUtils.getSecondaryButtonStyle() );
		helpLabel.setBounds( infoIcon.getX()+36, infoIcon.getY(), 150, 30 );
		helpLabel.setFontScale(0.85f);
		helpLabel.setAlignment(8);
		
		String helpMsg="[LIGHT_GRAY]"+GameUtils.localize("other.merge.help")+" ( "+GameUtils.localize("other.chance")+" : ";
		// Only indices 1 to 5 are shown, each chance in the color tag of grade i+1, e.g. "35% 50%
		// 65% 80% 100%".
		for(int i=0;i<gradeThresholds.length;i++) {
			if(i>0 && i<6) {
				helpMsg+= GameUtils.getColorTag(i+1) +gradeThresholds[i]+"% ";
			}
		}
		helpMsg+="[LIGHT_GRAY])";
		helpLabel.setText(helpMsg);
		this.mainPanel.addActor(helpLabel);
		
		
		statusLabel=new Label( "" , GameUtils.getPanelButtonStyle() );
		statusLabel.setBounds( this.mainPanel.getWidth()-135, helpLabel.getY(), 100, 20 );
		statusLabel.setAlignment(1);		
		statusLabel.setFontScale(0.85f);
		this.mainPanel.addActor(statusLabel);
		
		/*
		 * 상단 8*4 그리디드 셀 (병합 영역 8*4)
		 */
		mergeGrid=new Table();
		this.mergeScroll=new ScrollPane(mergeGrid, new ScrollPane.ScrollPaneStyle());
		this.mergeScroll.setFlickScroll(false);
		this.mergeScroll.setBounds(0, 400, this.mainPanel.getWidth(), 435);				
		this.mainPanel.addActor(mergeScroll);
		
		int i=0, idx=0, col=0;		
		float padTop=10;
		// i walks the 32 slots, with row=i/4 and col tracking the column; after every fourth slot
		// an arrow and that row's preview slot are appended and the table row is closed, e.g.
		// after i becomes 8, preview idx 1 ends row 1.
		while(i<32) {
			int row=i/4;
			mergeSlots[row][col]=new ItemSlot("merge", 100, 90);
			mergeSlots[row][col].layoutSlot(row, i);
			mergeSlots[row][col].addListener( new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					Actor tg=event.getTarget();
					if(tg!=null) {
						try {
							ItemSlot slot=(ItemSlot)tg;
							// An empty iconKey marks an empty slot; clicking a filled slot gives
							// one copy back to the inventory slot with the same hero id and then
							// empties the merge slot.
							if(slot.iconKey.length()>0) {
								for(int sidx=0;sidx<heroSlots.length;sidx++) {
									ItemSlot infoSlot=heroSlots[sidx];
									if(infoSlot.iconKey.equals(slot.iconKey)) {
										infoSlot.stepCount(true);
										break;
									}
								}
								slot.clearState();
								refreshStatus();
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				}});
			
			if(row>=8) padTop=0;
			
			this.mergeGrid.add( mergeSlots[row][col] ).width(100).height(100).padLeft(  (i+1)%4==0?0:5    ).padTop(padTop);			
			
			i++;
			if(i>1 && i%4==0) {
				
				Image arrowIcon=new Image(GameUtils.getAtlas("icon").findRegion("arrow"));
				mergeGrid.add( arrowIcon ).width(25).height(25).padRight(25).padLeft(25).padTop(padTop);
				mergeInfoSlots[idx]=new ItemSlot("mergeInfo",100, 90);
				mergeInfoSlots[idx].layoutSlot(row, col);
				
				this.mergeGrid.add( mergeInfoSlots[idx] ).width(100).height(100).padTop(padTop).row();
				
				idx++;
				col=0;
			}
			else {
				col++;
			}
			
		}
		
		/*
		 * 하단 영웅 목록 (한 줄에 5개)
		 */	
		Actor commonBg=new Image(GameUtils.getAtlas("gui").findRegion("common_bg2"));
		commonBg.setBounds(35, 35, this.mainPanel.getWidth()-70, 360);
		this.mainPanel.addActor(commonBg);
		
		infoGrid=new Table().top();
		this.infoScroll=new ScrollPane(infoGrid, new ScrollPane.ScrollPaneStyle());
		this.infoScroll.setFlickScroll(false);
		this.infoScroll.setBounds(0, 45, this.mainPanel.getWidth(), 330);
		this.mainPanel.addActor(infoScroll);
				
		idx=0;
		// In hero data, index 0 is read as the level and index 3 as the grade (weaponId); index 2
		// holds the owned copy count, which is saved under the "exp" column.
		JsonValue.JsonIterator it=heroScreen.heroList.iterator();
		while (it.hasNext()) {
			String heroId=it.next().name;
			String[] data=GameData.getInstance().getHeroData(heroId);
			int level=GameUtils.parseIntSafe(data[0]);
			int weaponId=GameUtils.parseIntSafe(data[3]);
			heroSlots[idx]=new ItemSlot("info", 100, 90);
			heroSlots[idx].layoutSlot(0, idx);
			heroSlots[idx].setHeroWeapon(heroId, weaponId, level);
			// Ends a table row after every fifth hero slot (idx 4, 9, 14, ...), so the list shows
			// five per line.
			if(idx>0 && (idx+1)%5==0) {
				this.infoGrid.add( heroSlots[idx] ).width( 100 ).height(100).padTop(10).row();				
			}
			else {
				this.infoGrid.add( heroSlots[idx] ).width( 100 ).height(100).padTop(10).padLeft(10);	
			}
			
			heroSlots[idx].addListener( new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					Actor tg=event.getTarget();					
					if(tg!=null) {
						ItemSlot slot=(ItemSlot)tg;
						// Clicking a hero that still has copies leaves auto mode, so the next
						// auto-add uses the per-checkbox path rather than the grouped one.
						if(slot.count>0) {
							autoMode=false;
						}
						addHeroToSlot(slot);
					}						
				}});
			
			idx++;
		}
		
		
		/*
		 * 맨아래 버튼: [초기화] [자동 추가] [병합] <자동>
		 */
		this.autoAddButton=new TextButton( GameUtils.localize("other.autoAdd") , GameUtils.getDarkBlueButton() );
		this.autoAddButton.setBounds(this.mainPanel.getWidth()/2-70, this.mainPanel.getY()-260, 140, 65);
		
		TextButton resetButton=new TextButton( GameUtils.localize("other.reset") , GameUtils.getDarkBlueButton() );
		resetButton.setBounds(this.autoAddButton.getX()-(this.autoAddButton.getWidth()+5), this.autoAddButton.getY(), this.autoAddButton.getWidth(), this.autoAddButton.getHeight());
		
		this.mergeButton=new TextButton( GameUtils.localize("other.merge") , GameUtils.getGreenDarkButton() );
		this.mergeButton.setBounds(this.autoAddButton.getX()+this.autoAddButton.getWidth()+5, this.autoAddButton.getY(), this.autoAddButton.getWidth(), this.autoAddButton.getHeight());
		
		this.mainPanel.addActor(this.autoAddButton);		
		this.mainPanel.addActor(resetButton);	
		this.mainPanel.addActor(this.mergeButton);
		
		resetButton.addListener( new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor button) {
				// Reset reuses openPopup, which empties the merge grid and reloads every count
				// from stored data.
				openPopup();
			}
		});
		this.autoAddButton.addListener( new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor button) {
				onOpen();
			}
		});
		this.mergeButton.addListener( new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor button) {
				onStart();
			}
		});
		
		//자동 병합 체크박스
		TextButton.TextButtonStyle tABStyle = new TextButton.TextButtonStyle();
		tABStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("radioOff"));
		tABStyle.checked = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("radioOn"));
		tABStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
		this.autoMergeToggle=new TextButton( GameUtils.localize("other.merge.auto") , tABStyle );
		this.autoMergeToggle.setBounds(this.mergeButton.getX()+this.mergeButton.getWidth()+10, this.mergeButton.getY()+5, 85, 40);
		this.autoMergeToggle.getLabelCell().padTop(58);		
		this.autoMergeToggle.getLabel().setFontScale(0.94f);				
		this.autoMergeToggle.getLabel().setColor(Color.YELLOW);
		
		if(GameSave.getInstance().getLanguage().equals("ko")) {
			this.autoMergeToggle.getLabel().setFontScale(0.9f);	
		}
		this.mainPanel.addActor(this.autoMergeToggle);
		
		CheckBox.CheckBoxStyle cbStyle=new CheckBox.CheckBoxStyle();
		cbStyle.up = new TextureRegionDrawable(new TextureRegion( GameUtils.getAtlas("icon").findRegion("checkbox_off2") ));
		cbStyle.checked=cbStyle.down= new TextureRegionDrawable(new TextureRegion( GameUtils.getAtlas("icon").findRegion("checkbox_on") ));
		cbStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
				
		// Stores the checkbox state under "heroMergeGrade" plus the digit that follows "checkbox_"
		// in the actor name.
		ChangeListener cbListener=new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				CheckBox cb=(CheckBox)actor;
				if(cb.getName()!=null) {
					String optName=actor.getName().replace("checkbox_", "");
					GameSave.getInstance().setOption("heroMergeGrade"+optName, cb.isChecked());
				}
			}
		};
		
		//Grade별 체크박스 추가...
		Table filterPanel=new Table().left();
		filterPanel.setBounds(0, this.mergeButton.getY()-70, this.mainPanel.getWidth(), 60);
		this.mainPanel.addActor(filterPanel);
		float lPad=55, gLabelFontScale=0.75f;
		
		for(int i1=0;i1<5;i1++) {
			
			this.gradeCheckboxes[i1]=new CheckBox(GameUtils.localize("item.grade"+(i1+1)) , cbStyle );
			gradeCheckboxes[i1].setName("checkbox_"+(i1+1));
			this.gradeCheckboxes[i1].getImageCell().padRight(100);
			this.gradeCheckboxes[i1].getLabel().setFontScale( 0.9f  );
			this.gradeCheckboxes[i1].getLabel().setColor( GameUtils.getColorByTier(i1+1) );
			this.gradeCheckboxes[i1].setChecked( GameSave.getInstance().isOption("heroMergeGrade"+(i1+1)) );
			this.gradeCheckboxes[i1].addListener(cbListener);
			
			// Korean labels use a fixed padding; other languages get wider image padding and
			// smaller label scales per checkbox.
			if(GameSave.getInstance().getLanguage().equals("ko")) {				
				filterPanel.add( gradeCheckboxes[i1] ).width(60).height(60).padLeft(45);
			}
			else {								
				filterPanel.add( gradeCheckboxes[i1] ).width(60).height(60).padLeft(lPad);					
				gradeCheckboxes[i1].getImageCell().padRight(112);
				if(i1==0) {
					gradeCheckboxes[i1].getLabel().setFontScale( 0.62f);
				}
				else {
					gradeCheckboxes[i1].getLabel().setFontScale( (i1==4)?0.68f:gLabelFontScale );
				}
			}
			
				
		}
		
		
		//팝업 다른곳 클릭 시 나가기..
		this.addListener( new ClickListener() {

			@Override
			public void clicked(InputEvent event, float localX, float localY) {
				// Only clicks on the dialog's own backdrop count; a click inside the panel, or up
				// to 150 px below it where the buttons and filters sit, keeps the popup open, and
				// any other click hides it.
				Actor tg=event.getTarget();													
				if(tg instanceof HeroMergeDialog) {
					if(localX>mainPanel.getX() && localX<=mainPanel.getX()+mainPanel.getWidth() 
							&& localY>mainPanel.getY()-150 && localY<=mainPanel.getY()+mainPanel.getHeight()) {						
						return;
					}
					else {
						hide(null);
					}
				}
				
			}
		});
		
		mainPanel.addActor(createExitButton(mainPanel.getWidth()-50, mainPanel.getHeight()-45));
	}
	
	@Override
	public void hide(Action event) {		
		// Notifies heroScreen once per merge session, then clears the flag so a later hide does
		// not repeat it.
		if(mergePending) {
			mergePending=false;			
			if(heroScreen!=null) heroScreen.updateNoticeIcons(1, 0,0);
		}
		super.hide(event);
	}
	
	//[자동 추가] 버튼
	@Override
	public void onOpen() {
		
		//등급체크에 매칭되면 자동으로 등록
		if(this.autoMode==false) {
			// Filter path: each hero whose grade is checked is offered once per copy, using the
			// count captured before the loop because addHeroToSlot lowers slot.count on each
			// success. The weaponId<=5 test keeps the index within the five checkboxes, so grade-6
			// heroes are never auto-added.
			for(int i=0;i<heroSlots.length;i++) {
				ItemSlot infoSlot=heroSlots[i];
				
				//등록하면서 수량이 줄어도 처음 수량만큼 반복
				int slotCount=infoSlot.count;
				for(int k=0;k<slotCount;k++) {
					if(infoSlot.weaponId<=5 && gradeCheckboxes[infoSlot.weaponId-1].isChecked()) {
						addHeroToSlot(infoSlot);
					}
				}
				
			}
			
		}
		else {		//초기화 직후: 같은 등급끼리 4개 단위로 등록
			// Grouped path right after a reset: gathers one entry per copy of each checked grade,
			// counting copies of the current grade, and when the grade changes drops count%4 of
			// the latest entries. E.g. six grade-1 copies followed by a grade-2 copy: 6%4=2, so
			// two grade-1 entries are removed and four remain.
			this.autoMode=false;			
			selectedHeroes.clear();
						
				int commonWeaponId=99,count=0;
				for(int i=0;i<heroSlots.length;i++) {
					ItemSlot infoSlot=heroSlots[i];
					
					for(int k=0;k<infoSlot.count;k++) {
						
						if((infoSlot.weaponId<=5 && gradeCheckboxes[infoSlot.weaponId-1].isChecked())) {
							if(commonWeaponId==99) commonWeaponId=infoSlot.weaponId;
							
							if(infoSlot.weaponId==commonWeaponId) {
								count++;
							}
							else {
								int addCnt=count%4;
								if(addCnt>0) {
									int ss=selectedHeroes.size();
									int k1=0;
									// Walks back from the end of the list, removing at most addCnt
									// entries.
									while( --ss>=0  ) {
										k1++;										
										if(k1<=addCnt) {
											selectedHeroes.remove(ss);
										}
										else {
											break;
										}
									}
								}
								// The copy that changes the grade starts the new group, so its
								// count begins at 1.
								count=1;
								commonWeaponId=infoSlot.weaponId;
							}
							selectedHeroes.add(infoSlot);		//[4개 단위로 끊어서] 등록..
						}
						
					}
					
				}
				
				// The list holds the same slot once per copy, and each addHeroToSlot call takes
				// one copy from it.
				for(int i=0;i<selectedHeroes.size();i++) {
					addHeroToSlot(selectedHeroes.get(i));
				}
				
		}
		
	}
		
	//팝업 열때, 인벤토리 정보를 리프레쉬한다.
	@Override
	public void openPopup() {
		// Resets the session: status back to "( 0 / 8 )", all previews and merge slots cleared,
		// and auto mode armed for the next auto-add.
		super.openPopup();
		
		this.statusLabel.setText( "( "+0+" / "+this.mergeInfoSlots.length+" )");
		for(int i2=0;i2<this.mergeInfoSlots.length;i2++) {
			this.mergeInfoSlots[i2].clearState();	
		}
		
		this.selectedHeroes.clear();
		this.autoMode=true;
		
		for(int y=0;y<mergeSlots.length;y++) {
			for(int x=0;x<mergeSlots[y].length;x++) {
				ItemSlot slot=mergeSlots[y][x];
				if(slot.iconKey.length()>0) slot.clearState();
			}
		}
		
		for(int i1=0;i1<heroSlots.length;i1++) {
			ItemSlot slot=heroSlots[i1];
			
			String[] heroData=GameData.getInstance().getHeroData(slot.iconKey);
			if(heroData!=null) {
				int level=GameUtils.parseIntSafe(heroData[0]);
				// The hero display is filled only when the slot had no level yet and the stored
				// level is now above zero; the count and lock state are refreshed every time.
				if(slot.level<=0 && level>0) {
					int weaponId=GameUtils.parseIntSafe(heroData[3]);
					slot.setHeroWeapon(slot.iconKey, weaponId, level);
				}
				slot.setCount(  GameUtils.parseIntSafe(heroData[2]) );
				
				// Index 14 is the lock flag; a value of "Y" makes addHeroToSlot refuse the hero.
				String lockKey=GameUtils.orEmptyString(heroData[14]);
				slot.setLockState(lockKey);
				
			}
			
		}
		
		//가이드 팁...
		if(GameData.getInstance().getGuideQuestId().equals( "QM12hm" ) ) {
			int step=GameData.getInstance().getTutorialProgress();
			if(step<=0) {
				
				//낮은 등급 수량이 3개 이상이면 [자동추가] 버튼에 힌트를 보여준다..
				int totalCnt=0;
				for(int i1=0;i1<heroSlots.length;i1++) {
					ItemSlot slot=heroSlots[i1];
					
					String[] heroData=GameData.getInstance().getHeroData(slot.iconKey);
					if(heroData!=null) {
						int cnt=GameUtils.parseIntSafe(heroData[2]);
						int weaponId=GameUtils.parseIntSafe(heroData[3]);
						// Stops counting as soon as three low-grade copies are found, since only
						// that threshold matters.
						if(weaponId<=2) totalCnt+=cnt;
						if(totalCnt>=3) {
							break;
						}
					}
					
				}
								
				if(totalCnt>=3) {					
					FingerHintPointer hint=GameData.getInstance().getFingerHint();
					hint.showAt(this.autoAddButton.getWidth()/2-35, this.autoAddButton.getHeight()/2-50);
					autoAddButton.addActor(hint);
				}
				
			}			
			
			GameData.getInstance().setTutorialStep( "QM12hm", 1 );
		}
		
		// Scrolls the merge grid using a y far past its height so the view is moved to the top
		// rows.
		this.mergeScroll.scrollTo(0, 1000, this.mergeScroll.getWidth(), this.mergeScroll.getHeight());
		
	}

	//병합 실행
	@Override
	public void onStart() {
		
		try {
			// Merging needs a network connection; without one only a message is shown and nothing
			// changes.
			if(GameUtils.config.isNetworkAvailable()==false) {
				if(getStage()!=null) GameUtils.showMessage(getStage(), GameUtils.localize("error.connection") );
				return;
			}
			
			for(int i=0;i<this.mergeResults.length;i++) mergeResults[i]="";
						
			boolean merged=false;
			// A row counts as full only if all four slots are filled and share the grade of the
			// slot in column 0.
			for(int y=0;y<mergeSlots.length;y++) {		//8줄, 줄마다 4개
				int selCount=0,commonWeaponId=0;
				for(int x=0;x<mergeSlots[y].length;x++) {
					ItemSlot slot=mergeSlots[y][x];
					
					if(x==0) commonWeaponId=slot.weaponId;
						
					if(slot.iconKey.length()>0 && slot.weaponId==commonWeaponId ) {
						selCount++;
					}
				}
				
				if(selCount==4) {
					//병합 결과값 집어넣기
					if( GameUtils.rollChance(gradeThresholds[commonWeaponId], 0, 100) ) {
						mergeResults[y]=GameSave.getInstance().getRandomGradeId( (commonWeaponId+1) );
					}
					else {
						mergeResults[y]=GameSave.getInstance().getRandomGradeId( (commonWeaponId) );
					}					
					merged=true;
					
					// Each of the four heroes used loses one stored copy (floored at 0), written
					// to the save and to the in-memory data; the slot counts shown were already
					// lowered when the copies were placed.
					for(int i=0;i<mergeSlots[y].length;i++) {
						ItemSlot slot=mergeSlots[y][i];
						
						String[] data=GameData.getInstance().getHeroData(slot.iconKey);
						int level=GameUtils.parseIntSafe(data[2]),nextLevel=(level-1);
						if(nextLevel<0) nextLevel=0;
						GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(nextLevel), GameUtils.getTranslation(slot.iconKey) );
						data[2]=GameUtils.encodeInt(nextLevel);
						
						this.heroScreen.setHeroExpBar(slot.iconKey, nextLevel);
						
						mergePending=true;
					}
					
				}
				
			}		
			
			// With no full row and auto merge on, a visible merge panel in the reward dialog is
			// hidden and marked cancelled, which ends the auto loop; otherwise an error message is
			// shown if the dialog is on a stage.
			if(merged==false) {
				if(this.autoMergeToggle.isChecked()) {
					SummonPanel sp=(SummonPanel)GameUtils.dialogs.get( "boxRewardDialog" );
					if(sp!=null && sp.mergeRoot!=null && sp.mergeRoot.isVisible()) {
						sp.mergeRoot.setVisible(false);
						sp.mergeCancelled=true;				
						return;
					}
					else {
						if(this.getStage()==null)  return;
						GameUtils.showMessage( this.getStage() , GameUtils.localize("error.merge.hero") );
						return;
					}
				}
				else {
					if(this.getStage()==null)  return;
					GameUtils.showMessage( this.getStage() , GameUtils.localize("error.merge.hero") );
					return;	
				}
				
			}
			
			
			// The reward dialog is opened unless it is already merging, and gets the auto button
			// when auto merge is on, passing this dialog.
			SummonPanel gainItemPanel=GameUtils.showBoxRewardDialog( getStage() );
			gainItemPanel.clearPending();
			if(!gainItemPanel.merging) gainItemPanel.openPopup();
			
			//버튼 보여주기
			if(this.autoMergeToggle.isChecked()) {
				gainItemPanel.showAutoButton( this );
			}
			
			mergedRare=false;
			
			//결과 집어넣기
			for(int k=0;k<mergeResults.length;k++) {
				String heroId=mergeResults[k];
				if(heroId.length()==0) continue;
				
				String[] data=GameData.getInstance().getHeroData(heroId);
				if(data==null) continue;
				
				int level=GameUtils.parseIntSafe(data[2]),nextLevel=(level+1);
				String weaponId=GameUtils.orEmptyString(data[3]);
				if(weaponId.equals("5")|| weaponId.equals("6")) {		//5등급...영,전설
					mergedRare=true;
				}
				GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(nextLevel), GameUtils.getTranslation(heroId) );
				data[2]=GameUtils.encodeInt(nextLevel);
				
				this.heroScreen.setHeroExpBar(heroId, nextLevel);
				
				gainItemPanel.addKey("hero", weaponId, heroId, "1" , "");
				
				mergePending=true;
			}
			gainItemPanel.showResult( GameUtils.localize("other.merge.hero") );
			// Reopening clears the consumed rows and reloads the slot counts from the data updated
			// above.
			this.openPopup();
			
			
			if(mergedRare) {
				GameData.getInstance().setFlag("mergeHero", true);
			}
						
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	
	}

	
	/**
	 * Moves one copy of the clicked hero into the merge grid. It returns early for a slot with no
	 * copies, missing data, a lock flag of "Y" or a stored count of zero or less. Otherwise it
	 * finds the first row whose filled slots all share the hero's grade (an empty row qualifies),
	 * puts the hero in that row's first empty slot and deducts one copy from the inventory slot.
	 */
	public void addHeroToSlot(ItemSlot slot) {
		
		try {
			String heroId=slot.iconKey;
			if(slot.count<=0) return;
			
			String[] heroData=GameData.getInstance().getHeroData(heroId);
			if(heroData==null) return;
			else {
				
				String lockKey=GameUtils.orEmptyString(heroData[14]);
				if(lockKey.equals("Y")) return;
				
				int level=GameUtils.parseIntSafe(heroData[2]);
				if(level<=0) {
					return;
				}
				
				int weaponId=GameUtils.parseIntSafe(heroData[3]);
				
				//같은 등급으로 4개 등록될 수 있는 줄 확인...
				for(int i=0;i<mergeSlots.length;i++) {
					// A row that is already full with the same grade passes this check but has no
					// empty slot, so the search goes on to the next row.
					boolean vertCheck=true;
					for(int k=0;k<mergeSlots[i].length;k++) {
						ItemSlot checkSlot=mergeSlots[i][k];
						if(checkSlot.iconKey.length()>0 && checkSlot.weaponId!=weaponId) {
							vertCheck=false;
						}
					}
					
					if(vertCheck) {		//빈공간있는지 확인		
						for(int x=0;x<mergeSlots[i].length;x++) {
							ItemSlot lookSlot=mergeSlots[i][x];
							if(lookSlot.iconKey.length()==0) {
								// Merge slots always show level 1, one copy each.
								lookSlot.setHeroWeapon(heroId ,weaponId, 1);		//mergeSlot은 무조건 '1'로 해야함!!...
								slot.stepCount(false);		//무조건 1개차감...
								refreshStatus();
								return;
							}
						}
					}
					
				}
				
				// Reached when no row can take the hero; nothing is placed, but the status is
				// still recomputed.
				refreshStatus();
			}
			
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Counts the full rows using the same test as onStart, shows each full row's upgrade chance in
	 * its preview slot, clears the other previews, and writes "( full / 8 )".
	 */
	public void refreshStatus() {
		
		int validSlot=0, commonWeaponId=0;
		for(int y=0;y<mergeSlots.length;y++) {
			int selCount=0;
			for(int x=0;x<mergeSlots[y].length;x++) {
				ItemSlot slot=mergeSlots[y][x];
				
				if(x==0) commonWeaponId=slot.weaponId;
					
				if(slot.iconKey.length()>0 && slot.weaponId==commonWeaponId ) {
					selCount++;
				}
			}
			
			if(selCount==4) {
				validSlot++;
				mergeInfoSlots[y].setWeaponPreview(6, commonWeaponId, gradeThresholds[commonWeaponId]);
			}
			else {
				mergeInfoSlots[y].clearState();
			}
			
		}
		
		this.statusLabel.setText( "( "+validSlot+" / "+this.mergeInfoSlots.length+" )");
	}
	
}
