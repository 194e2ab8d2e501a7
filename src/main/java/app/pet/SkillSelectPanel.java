/*
 * Shows a pop-up grid of skills of one type, lets the player toggle one of them, and passes the
 * chosen skill code to selectListener when the reward button is pressed. populate opens the
 * pop-up, rebuilds the grid through createSkillButton only when the type changes, refreshes the
 * count labels and clears the selection. Each button's click listener and the reward button share
 * selectedSkill and the single selectFrame image, which moves onto whichever button was picked
 * last.
 */
package app.pet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.asset.GameUtils;
import app.asset.InputCallback;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

/**
 * 선택 가능한 스킬들을 표시하는 UI를 처리하는 클래스
 */
public class SkillSelectPanel extends BasePopup
{
    /**
     * Clipped container for the header, grid and reward button; its bounds also decide which
     * clicks count as inside the pop-up.
     */
    Table listPanel;        // 스킬 목록 패널
    Table gridPanel;        // 스킬 그리드 패널
    Image selectFrame;      // 선택 프레임 이미지
    TextButton rewardButton;  // 보상 획득 버튼
    
    /**
     * Empty string means nothing is picked, and the reward button refuses to act while it is
     * empty.
     */
    String selectedSkill = "";      // 현재 선택된 스킬 ID
    /**
     * Filled by createSkillButton at the button's grid index, so at most eight buttons can hold a
     * count label.
     */
    Label[] countLabels = new Label[8];  // 스킬 수량 라벨 배열
    /**
     * Type whose buttons the grid currently holds; populate compares against it to decide whether
     * to rebuild.
     */
    int currentType = 0;     // 현재 스킬 타입
    /**
     * Receives the selected skill code when the reward button is pressed with a selection.
     */
    public InputCallback selectListener; //선택완료
    public SkillSelectPanel(String name, Window.WindowStyle config) {
        super(name, config);
        
        // 스킬 목록 패널 설정
        listPanel = new Table().clip();
        listPanel.setBounds(0, 80, 700, 600);
        getContentTable().addActor(listPanel);

        // 헤더 레이블 추가
        Label headerLabel = new Label(GameUtils.localize("error.no.skill"), GameUtils.getPrimaryButtonStyle());
        headerLabel.setBounds(listPanel.getWidth() / 2 - 150, listPanel.getHeight() - 60, 300, 20);
        headerLabel.setColor(Color.GOLD);
        headerLabel.setFontScale(1.05f);
        headerLabel.setAlignment(1);
        listPanel.addActor(headerLabel);

        // 헤더 라인 설정
        Image headerLine = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        headerLine.setBounds(listPanel.getWidth() / 2 - 200, headerLabel.getY() - 30, 400, 15);
        listPanel.addActor(headerLine);

        // 스킬 그리드 패널 설정
        gridPanel = new Table().clip();
        gridPanel.setBounds(0, 0, 700, 600);
        listPanel.addActor(gridPanel);

        // 선택 프레임 설정
        selectFrame = new Image(GameUtils.getAtlas("icon").findRegion("weapon_select"));
        // Offset by -6 and 126 wide so it overhangs a 110-pixel button by 8 pixels on each side;
        // it is attached only when a button is clicked, and disabled touch lets clicks reach the
        // button underneath.
        selectFrame.setBounds(-6, -6, 126, 126);
        selectFrame.setTouchable(Touchable.disabled);

        // 보상 버튼 추가
        rewardButton = new TextButton(GameUtils.localize("other.reward"), GameUtils.getGreenDarkButton());
        rewardButton.setBounds(listPanel.getWidth() / 2 - 90, 10, 180, 80);
        listPanel.addActor(rewardButton);

        // 보상 버튼 클릭 리스너
        rewardButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
            	// With no selection, a message is shown (only if the pop-up is on a stage) and the
            	// listener is not called.
            	if(selectedSkill.length() == 0)
                {
                	if(getStage() != null) {
	                	GameUtils.showMessage(getStage(),
	                			GameUtils.localize("error.no.skill"));
						
                	}
                	return;
                }
            	if (selectListener != null){
                    selectListener.onSuccess(selectedSkill);
                }               
            }
        });

        // 팝업 외부 클릭 시 닫기 처리
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks whose target is the pop-up itself are handled, so clicks on child
                // widgets never close it; a click inside listPanel's rectangle is ignored and any
                // other hides the pop-up.
                if (event.getTarget() instanceof SkillSelectPanel) {
                    if (x > listPanel.getX() && x <= listPanel.getX() + listPanel.getWidth() &&
                            y > listPanel.getY() && y <= listPanel.getY() + listPanel.getHeight())
                        return;
                    hide(null);
                }
            }
        });
    }

    /**
     * 스킬 아이템 버튼 생성
     * @param code 스킬 코드
     * @param level 스킬 타입
     * @param index 인덱스
     * @return 생성된 버튼
     */
    public Table createSkillButton(String code, int level,int index) {
    	String coco = "weapon"+ level;
        Table button = new Table();
        button.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(coco)));
        // The click listener recovers the skill code by stripping this prefix from the name.
        button.setName("skillBtn_" + code);
        button.setTouchable(Touchable.enabled);
        button.setBounds(0, 0, 110, 110);

        Image skillIcon = new Image(GameUtils.getAtlas("icon").findRegion(code));
        skillIcon.setName("skillImg_" + code);
        skillIcon.setBounds(5, 5, 100, 100);
        // Icon and label ignore touch so the click target is the button table itself, which the
        // listener casts to Table.
        skillIcon.setTouchable(Touchable.disabled);
        button.addActor(skillIcon);

        // index must be 0 to 7, the size of countLabels.
        countLabels[index] = new Label("", GameUtils.getPanelButtonStyle());
        countLabels[index].setBounds(0, 8, 110, 15);
        countLabels[index].setAlignment(1);
        countLabels[index].setTouchable(Touchable.disabled);
        button.addActor(countLabels[index]);

        // 스킬 선택 토글 처리
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {                    
                	Table clickedButton = (Table)event.getTarget();
                    if(clickedButton == null || clickedButton.getName().equals(""))
                    	return;
                	
                    String skillCode = event.getTarget().getName().replace("skillBtn_", "");
                    
                    // Clicking the selected button again clears the selection; clicking another
                    // button moves the shared frame onto it, since adding an actor in scene2d
                    // detaches it from its previous parent.
                    if (skillCode.equals(selectedSkill)) {
                        selectFrame.setVisible(false);
                        selectedSkill = "";
                    } else {
                        clickedButton.addActor(selectFrame);
                        selectFrame.setVisible(true);
                        selectedSkill = skillCode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        return button;
    }


    public void populate(String sou, int level, int cnt)
    {
    	super.openPopup();
    	// Shop and event sources relabel the button as buy; every other source, skillSummon
    	// included, shows reward.
    	if(!sou.equals("skillSummon") && (sou.equals("shopMenu") || sou.equals("eventPeriod"))) {
    		rewardButton.setText(GameUtils.localize("other.buy"));
    	}
    	else
    		rewardButton.setText(GameUtils.localize("other.reward"));
    	// The grid is rebuilt only when the requested type differs from the one already shown;
    	// otherwise the existing buttons and labels are reused.
    	if(level != currentType) {
	    	//스킬 불러오기    	
			gridPanel.clearChildren();
			int m = 0;
	    	
			JsonValue.JsonIterator config = GameSave.getInstance().getSkillTable().iterator();
			while(config.hasNext()) {
				String code = config.next().name;			
				String[] skillData = GameData.getInstance().getSkillData(code);
				// Index 3 of the skill data holds the type; only skills of the requested type get
				// a button.
				int keyId = GameUtils.parseIntSafe(skillData[3]);
				if(keyId == level) {	  								
					// Ends the row after every fifth button: m = 4 gives (4+1)%5 == 0, so buttons
					// 0 to 4 fill the first row and m = 9 ends the second.
					if(m > 0 && (m+1)%5 == 0) {
						gridPanel.add(createSkillButton(code,level,m)).width(110).height(110).pad(10).row();
					}
					else
					{
						gridPanel.add(createSkillButton(code,level,m)).width(110).height(110).padRight(15).pad(10);
					}
					m++;
				}
	        }
    	}
		currentType = level;
		// Type 6 updates seven labels, every other type eight; all show the same count, for
		// example cnt 3 gives "X 3".
		int getSkillstockCount = level == 6 ? 7 : 8; //스킬 최대개수
		for(int i=0;i<getSkillstockCount;i++) {
			countLabels[i].setText("X " + Integer.toString(cnt));
		}
		// Each call starts with no selection and the frame hidden.
		selectedSkill = "";
    	selectFrame.setVisible(false);
    }
}
