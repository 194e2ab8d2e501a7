package app.battle.ui;

import app.asset.GameUtils;
import app.asset.RadialProgress;
import app.sound.GameData;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import java.util.Locale;

/**
 * 스킬 슬롯 하나를 나타내는 UI 컴포넌트입니다.
 *
 * heroBound 플래그로 영웅 스킬과 일반 스킬 중 하나를 선택해 동작합니다.
 * 쿨다운이 돌아가는 동안은 아이콘 위에 RadialProgress 원형 타이머가 진행도에 따라 표시됩니다.
 *
 * 스킬 종류에 따라 "시전(cast)" 단계와 "쿨다운(cooldown)" 단계가 구분됩니다:
 * - 시전 단계: castDuration 초 동안 가운데에 시전 시간이 표시되며, 끝나면 실제 스킬이 발동됩니다(onSkillSwitch).
 * - 쿨다운 단계: 시전이 끝난 후 남은 쿨다운 동안 다시 못 쓰는 상태입니다.
 *
 * playEffect로 시작한 이펙트 애니메이션은 effectPlaying 플래그가 켜져 있을 때만 스킬 아이콘 위에 그려집니다.
 */
public class SkillSlot extends Actor {

    public int    slotIndex  = 0;
    public String skillKey   = "";
    public String slotState  = "";
    public String iconKey    = "";
    public String skillName  = "";

    /**
     * cooldownLeft only decreases in the cooldown phase and castTimer only in the cast phase. draw
     * chooses which one to show by looking at casting.
     */
    private float cooldownLeft   = 0;      // 남은 쿨다운(또는 시전)시간 (초)
    private float cooldownMax    = 10;     // 보너스 등이 적용된 현재 쿨다운 총 길이
    private float baseCooldown   = 10;     // 보너스 적용 전 원본 쿨다운 값
    private float castTimer      = 0f;     // 시전 단계에서 남은 시간
    private float castDuration   = 0;      // 시전 시간 총 길이 (0이면 즉시 발동 스킬)

    public boolean passive   = false; // 수동 스킬 여부
    public boolean highlight = false; // 강조 표시 여부 (setHighlight 참고)
    private float dimAlpha   = 0;
    private float fadeSpeed  = 0.4f;

    public boolean active        = false; // 현재 쿨다운(또는 시전)이 진행 중인지
    public boolean casting       = false; // 진행 중인 것이 "시전" 단계인지 vs "쿨다운" 단계인지
    public boolean charged       = false; // 사거리에 적이 없어도 발동 가능한 스킬인지
    public boolean heroBound     = false; // 영웅 스킬 슬롯이면 true, 일반 드래곤 스킬 슬롯이면 false
    public boolean effectPlaying = false;

    Hero owner;

    TextureRegion frameIcon;  // 배경 프레임 ("101", 영웅 스킬 장착 시 "weapon" + N)
    TextureRegion lineFrame;  // 테두리 프레임 ("panelLine", 일반 스킬 장착 시 "skill" + N)
    TextureRegion iconImage;  // 장착된 스킬 아이콘 (영웅 슬롯은 "hero_" + 스킬 키)
    TextureRegion slotIcon;   // 비어 있는 슬롯에 나타나는 "+" / 자물쇠 아이콘

    RadialProgress cooldownOverlay;
    TextureRegion  emptyOverlay; // 쿨다운/시전 타이머 뒤에 깔리는 어두운 배경 오버레이
    Animation<TextureRegion> effectAnim;

    Label label;
    float effectTime = 0f;

    public SkillSlot(Hero parent, int idx) {
        setName("");

        owner = parent;
        slotIndex = idx;

        frameIcon = new TextureRegion(GameUtils.getAtlas("gui").findRegion("101"));
        lineFrame = new TextureRegion(GameUtils.getAtlas("gui").findRegion("panelLine"));
        iconImage = new TextureRegion();

        label = new Label("", GameUtils.getCloseButtonStyle());
        label.setSize(40, 20);
        label.setAlignment(1);
    }

    /**
     * 매 프레임 쿨다운/시전 시간을 줄입니다.
     * casting 상태에서는 castTimer를, 아니면 cooldownLeft를 줄입니다.
     * 시전이 타이머를 다 소진하면 즉시 onSkillSwitch 로 실제 스킬 발동 로직으로 전환합니다.
     *
     * @param delta 이전 프레임과의 시간차 (초)
     */
    public void tickCooldown(float delta) {
        // Timers freeze while GameUtils.paused is true, but the end-of-phase checks still
        // run every tick.
        if (active) {
            if (casting) // 시전 단계
            {
                if (!GameUtils.paused)
                    castTimer -= delta;

                // The check is <= 0 so that a delta overshooting zero still ends the cast. casting
                // is cleared before onSkillSwitch, so the switch fires exactly once per cast.
                // startCasting already filled cooldownLeft, so the full cooldown begins only after
                // the cast.
                if (castTimer <= 0) {
                    castTimer  = 0;
                    casting    = false;
                    label.setColor(Color.WHITE);

                    owner.onEvent(skillKey);
                }
            } else // 쿨다운 단계
            {
                if (!GameUtils.paused)
                    cooldownLeft -= delta;

                if (cooldownLeft <= 0)
                {
                    // The value is clamped so that draw never shows a negative time.
                    cooldownLeft = 0;
                    active       = false;
                }
            }
        }
    }

    /**
     * 이 슬롯에 스킬을 장착하는 곳입니다 (heroBound 기준으로 GameData.getHeroSkillRow 또는
     * GameData.getSkillRow를 호출해 스킬 정보를 채움).
     * 빈 문자열이면 슬롯을 비웁니다(아이콘/쿨다운/이펙트 모두 초기화).
     * 스킬 레벨/보너스 등이 반영된 최종 수치로 쿨다운과 시전 시간을 다시 계산합니다.
     *
     * @param val 장착할 스킬 키 (빈 문자열이면 슬롯을 비움)
     */
    public void setSkill(String val) {

        // 코드를 영웅 스킬로 할당할 때
        if (heroBound)
        {
            if (val.length() == 0)
                updateSlotIcon(val);
            else {
                slotState = val;

                // getName still holds the previous key until setName(val) below. The icon region
                // is therefore reloaded only when the key actually changes, and this comparison
                // must come before that setName call.
                if (!getName().equals(val) )
                    iconImage.setRegion(GameUtils.getAtlas("icon").findRegion("hero_" + val));
            }
        }
        // 코드를 드래곤 스킬로 할당할 때
        else
        {
            if (val.length() == 0)
                updateSlotIcon(val);
            else {
                // slotState takes the skill key here. After that, a later updateSlotIcon always
                // sees a changed state and reloads its region.
                slotState = val;

                if (!getName().equals(val) )
                    iconImage.setRegion(GameUtils.getAtlas("icon").findRegion(val));
            }
        }

        skillKey = val;
        setName(val);

        if (skillKey.length() > 0)
        {
            // 영웅 스킬 관련 데이터 추출
            if (heroBound)
            {
                String[] r = GameData.getInstance().getHeroData(skillKey);

                skillName    = GameUtils.orEmptyString(r[4]);
                cooldownMax  = GameUtils.parseFloatSafe(r[8]);
                baseCooldown = cooldownMax;

                if (owner.getCritBonus() > 0)
                {
                    // The crit bonus is a percentage cut. A 10 s cooldown with a bonus of 20
                    // becomes 10 - 20*10/100 = 8 s. baseCooldown keeps the uncut value so that
                    // startCasting can reapply the bonus without compounding it.
                    cooldownMax = cooldownMax - owner.getCritBonus() * cooldownMax / 100.0f;
                }

                castDuration = GameUtils.parseFloatSafe(r[9]);

                String tmp = "weapon" + GameUtils.orEmptyString(r[3]);
                // The frame region is reloaded only when the icon key changes. "empty" serves as
                // the key for a cleared slot.
                if (!iconKey.equals(tmp))
                    frameIcon.setRegion(GameUtils.getAtlas("icon").findRegion(tmp));

                iconKey = tmp;

                // The overlay is created once per slot. The texture picked on the first non-empty
                // assignment (panelEmpty2 for hero slots, panelEmpty otherwise) is kept from then
                // on.
                if (cooldownOverlay == null)
                {
                    emptyOverlay = new TextureRegion(GameUtils.getAtlas("gui").findRegion("panelEmpty2"));
                    cooldownOverlay = new RadialProgress(emptyOverlay);
                    cooldownOverlay.setColor(new Color(0f, 0f, 0f, 0.6f));
                }
            }
            // 드래곤 스킬 관련 데이터 추출
            else
            {
                String[] r = GameData.getInstance().getSkillData(skillKey);

                skillName    = GameUtils.orEmptyString(r[4]);

                // 레벨에 따른 쿨다운 보정 적용
                int level = GameUtils.parseIntSafe(r[11]);
                // Dragon skills get the level-based adjustment from applyCostReduction and never
                // the crit bonus.
                baseCooldown = cooldownMax = GameUtils.applyCostReduction(skillKey, level, GameUtils.parseFloatSafe(r[8]));

                castDuration = GameUtils.parseFloatSafe(r[9]);

                String tmp = "skill" + GameUtils.orEmptyString(r[3]);
                if (!iconKey.equals(tmp))
                    lineFrame.setRegion(GameUtils.getAtlas("icon").findRegion(tmp));

                iconKey = tmp;

                // Boolean.parseBoolean returns true only for "true", ignoring case. Any other
                // text, including null, gives false.
                passive      = Boolean.parseBoolean(r[13]);

                if (cooldownOverlay == null)
                {
                    emptyOverlay = new TextureRegion(GameUtils.getAtlas("gui").findRegion("panelEmpty"));
                    cooldownOverlay = new RadialProgress(emptyOverlay);
                    cooldownOverlay.setColor(new Color(0f, 0f, 0f, 0.6f));
                }
            }
        }
        else
        {
            // Default frames are restored only when leaving a filled state, so clearing an already
            // empty slot reloads nothing.
            if ( !iconKey.equals("empty"))
            {
                if (heroBound)
                    frameIcon.setRegion(GameUtils.getAtlas("gui").findRegion("101"));
                else
                    lineFrame.setRegion(GameUtils.getAtlas("gui").findRegion("panelLine"));
            }

            iconKey = "empty";
        }

        // 타겟 없이도 발동 가능한 스킬 목록
        charged = false;

        if (skillKey.length() > 0)
        {
            // These keys are usable with no enemy in range (see canUse). Every other key resets to
            // false above.
            if (skillKey.equals("heroSkillC1") || skillKey.equals("heroSkillC2") || skillKey.equals("heroSkillC3") ||
                skillKey.equals("heroSkillC18") || skillKey.equals("heroSkillC4") || skillKey.equals("heroSkillC12") ||
                skillKey.equals("heroSkillC13") || skillKey.equals("heroSkillF1"))
                charged = true;
        }

        // Assigning or clearing a skill always drops any running cooldown, cast display or effect.
        active        = false;
        cooldownLeft  = 0;
        effectPlaying = false;
        effectTime    = 0f;

        setHighlight(false);
    }

    /**
     * 이펙트 애니메이션(8프레임)을 시작합니다. effectAnim은 이 슬롯에서 최초 호출 시 한 번만 생성됩니다.
     * 이펙트는 이 슬롯의 아이콘 바로 위에 재생됩니다.
     *
     * @param val 사용하지 않음 (항상 같은 effectAnim을 재생)
     */
    public void playEffect(String val) {
        if (effectAnim == null)
        {
            // effect 아틀라스에서 effect222_ 프레임 8장을 꺼냅니다.
            TextureAtlas atlas = GameUtils.getAtlas("effect");
            // 8 frames at 0.055 s each make the effect about 0.44 s long, and it plays once.
            TextureRegion[] arr = new TextureRegion[8];
            for (int i = 0; i < 8; i++)
                arr[i] = atlas.findRegion("effect222_", i);

            effectAnim = new Animation<TextureRegion>(0.055f, arr);
        }

        setHighlight(false);
        effectTime    = 0f;
        effectPlaying = true;
    }

    /**
     * 이 슬롯을 영웅 전용 슬롯으로 지정합니다. heroBound가 true여야 setSkill이
     * 영웅 스킬로 해석하며, 생성 시에는 항상 false(일반 슬롯)입니다.
     *
     * @param hero 이 슬롯이 종속될 영웅
     */
    public void bindHero(Hero hero) {
        // This does not reload the current skill. Call it before setSkill so that the key is read
        // from the hero table.
        owner    = hero;
        heroBound = true;
    }

    /**
     * 이 슬롯이 현재 장착 가능한지(해금된 슬롯인지) 여부를 돌려줍니다.
     * 영웅 슬롯과 일반 슬롯은 각각 별도의 해금 정보를 확인합니다.
     */
    public boolean isUnlocked() {
        if (heroBound)
        {
            return GameData.getInstance().isHeroSlotUnlocked(slotIndex);
        }

        return GameData.getInstance().isSkillSlotUnlocked(slotIndex);
    }

    /**
     * 현재 이 슬롯의 스킬을 사용할 수 있는지 확인합니다.
     * charged 스킬은 사거리에 적이 없어도 항상 true이며, 그 외에는 owner.hasEnemyInRange() 결과를 그대로 따릅니다.
     */
    public boolean canUse() {
        if (owner != null)
        {
            if (charged)
                return true;
            else
                return owner.hasEnemyInRange();
        }

        // Without an owner the slot is never usable.
        return false;
    }

    // 빈 슬롯 아이콘 갱신 - 잠금(자물쇠) 또는 해금(+ 아이콘)
    public void updateSlotIcon(String key)
    {
        if (key.length() == 0)
        {
            // The icon is created lazily, on the first time the slot shows as empty.
            if (slotIcon == null)
                slotIcon = new TextureRegion();

            if (isUnlocked())
            {
                // The region is reloaded only when the state flips between "equip" and "lock", or
                // when it comes from a skill key.
                if ( !slotState.equals("equip") )
                    slotIcon.setRegion(GameUtils.getAtlas("gui").findRegion("equip_slot_icon_add"));

                slotState = "equip";
            }
            else
            {
                if ( !slotState.equals("lock") )
                    slotIcon.setRegion(GameUtils.getAtlas("icon").findRegion("login_icon_password_n"));

                slotState = "lock";
            }
        }
    }

    /**
     * 스킬을 발동시킬 때 호출됩니다.
     * 하이라이트를 끄고, (영웅 슬롯인 경우) owner의 critBonus를 원본 쿨다운에 다시
     * 적용한 뒤 쿨다운/시전 타이머를 시작합니다.
     * 시전 시간(castDuration)이 0보다 크면 바로 쿨다운을 시작하지 않고 "시전" 단계로
     * 들어가, 시전이 끝나는 tickCooldown이 실제 스킬 발동(onSkillSwitch)과 함께
     * 쿨다운 단계로 넘어갑니다.
     */
    public void startCasting() {
        setHighlight(false);

        if (heroBound && owner != null && owner.getCritBonus() > 0)
        {
            // The cut is recomputed from baseCooldown on each cast, so bonus changes made since
            // setSkill take effect. When the bonus is 0 or less, cooldownMax keeps its previous
            // value.
            cooldownMax = baseCooldown - owner.getCritBonus() * baseCooldown / 100.0f;
        }

        // cooldownLeft is filled now but only starts decreasing once the cast phase ends.
        cooldownLeft = cooldownMax;
        castTimer    = castDuration;
        active       = true;

        // 시전 시간이 있으면 먼저 시전 단계부터 시작
        if (castTimer > 0)
        {
            casting = true;
            label.setColor(Color.YELLOW);
        }
        else
        {
            casting = false;
            label.setColor(Color.WHITE);
        }
    }

    /**
     * 스킬이 장착되어 있으면 시전 시간 없이 쿨다운을 처음부터 다시 시작하고, 하이라이트를 해제합니다.
     * startCasting과 달리 critBonus 적용/castDuration 소모는 다시 하지 않습니다.
     */
    public void restartCasting() {
        if (skillKey.length() > 0)
        {
            cooldownLeft = cooldownMax;
            // casting is left unchanged. If this is called during a cast, the next tickCooldown
            // sees castTimer at 0 and fires onSkillSwitch immediately.
            castTimer    = 0f;
            active       = true;
        }

        setHighlight(false);
    }

    /**
     * 진행 중인 쿨다운을 percent% 만큼 줄입니다.
     * 시전 단계이거나 heroSkillC13 스킬이면 줄이지 않습니다.
     *
     * @param percent 남은 쿨다운을 줄일 비율(0~100)
     */
    public void reduceCooldown(float percent) {
        if (skillKey.length() > 0)
        {
            // castTimer <= 0 means no cast is running. Example: 8 s left with percent 25 leaves 6
            // s. A percent above 100 goes negative, and tickCooldown clamps that on the next tick.
            if (active && castTimer <= 0 && !skillKey.equals("heroSkillC13") )
                cooldownLeft -= cooldownLeft * percent / 100.0f;
        }
    }

    /**
     * 쿨다운/시전 타이머를 모두 초기화하고 비활성 + 하이라이트 해제 상태로 되돌립니다.
     */
    public void reset() {
        active        = false;
        cooldownLeft  = 0;
        effectPlaying = false;
        effectTime    = 0f;

        setHighlight(false);
    }

    /**
     * 스킬 레벨이 바뀌었을 때 쿨다운 최대치를 다시 계산합니다.
     * 진행 중인 쿨다운 시간(cooldownLeft)이나 시전 상태는 건드리지 않고, 이후에 새로 시작되는 쿨다운만 새 값이 적용되도록 cooldownMax와 baseCooldown만 갱신합니다.
     */
    public void recalcCooldown() {
        if (skillKey.length() > 0)
        {
            int level;
            if (heroBound)
            {
                String[] arr = GameData.getInstance().getHeroData(skillKey);
                // Hero skills read their level from column 12, and dragon skills from column 11.
                // Neither path applies the crit bonus here; startCasting reapplies it from
                // baseCooldown.
                level        = GameUtils.parseIntSafe(arr[12]); // 영웅 스킬 레벨
                baseCooldown = cooldownMax = GameUtils.applyCostReduction(skillKey, level, GameUtils.parseFloatSafe(arr[8]) );
            }
            else
            {
                String[] arr = GameData.getInstance().getSkillData(skillKey);
                level        = GameUtils.parseIntSafe(arr[11]); // 일반 스킬 레벨
                baseCooldown = cooldownMax = GameUtils.applyCostReduction(skillKey, level, GameUtils.parseFloatSafe(arr[8]) );
            }
        }
    }

    /**
     * 이 슬롯을 "강조(하이라이트)" 표시할지 설정합니다.
     * 강조 중이고 비활성 상태이면 draw에서 emptyOverlay가 덧그려집니다.
     * 스킬이 비어 있으면 항상 false가 됩니다.
     */
    public void setHighlight(boolean val) {
        highlight = skillKey.length() > 0 ? val : false;
    }

    /**
     * 슬롯 UI를 그립니다. 그리는 순서는 다음과 같습니다.
     * 1. frameIcon을 배경 프레임으로 그립니다.
     * 2. 비어 있으면 slotIcon(잠금/+ 아이콘), 채워져 있으면 iconImage(스킬 아이콘)를 그립니다.
     * 3. active(쿨다운/시전 중)이면 쿨다운 단계에서는 RadialProgress가 진행도에 따라 원형으로 채워지고, 가운데에 시간을 표시합니다.
     *    시간이 60초 미만이면 소수점 포함 초단위("1.2" 형식), 이상에서는 "MM:SS" 형식으로 표시합니다.
     *    비활성 상태에서 강조 중이거나 owner.rank가 'O'이면 emptyOverlay를 덧그립니다.
     * 4. effectPlaying이면 이펙트 프레임(effect222)을 그립니다.
     * 5. 영웅 슬롯은 조건에 따라 emptyOverlay를, 그 외에는 lineFrame을 맨 위에 그립니다.
     */
    @Override
    public void draw(Batch batcher, float parentAlpha) {
        super.draw(batcher, parentAlpha);

        batcher.draw(frameIcon, getX(), getY(), getWidth(), getHeight());

        if (skillKey.length() > 0)
        {
            // Each idleScreenShown check skips its layer while the flag is true. frameIcon and
            // lineFrame are still drawn.
            if (iconImage != null)
                if (!GameUtils.idleScreenShown)
                batcher.draw(iconImage, getX() + 3, getY() + 3, getWidth() - 6, getHeight() - 6);
        }
        else
        {
            if (slotIcon != null)
                if (!GameUtils.idleScreenShown)
                    batcher.draw(slotIcon, getX() + getWidth() / 2.0f - 15, getY() + getHeight() / 2.0f - 15, 30, 30);
        }

        // 쿨타임 원형 이펙트 표시
        if (active)
        {
            if (casting) // 시전 모드
            {
                // 어두운 배경
                if (emptyOverlay != null)
                    batcher.draw(emptyOverlay, getX() + 3, getY() + 3, getWidth() - 6, getHeight() - 6);

                label.setPosition(getX() + (getWidth() / 2.0f - 20.0f), getY() + (getHeight() / 2.0f - 10.0f) );
                // The label is drawn before setText, so it shows the text set on the previous
                // frame.
                label.draw(batcher, parentAlpha);

                // 시간 표시
                if (castTimer < 60) // 1분 미만
                {
                    if (!GameUtils.idleScreenShown)
                        label.setText(String.format(Locale.KOREA, "%.1f", castTimer));
                }
                else // 1분 이상
                {
                    float timerTime = castTimer;

                    // The cast to int binds before the modulo. Example: 125.7 becomes 125, which
                    // gives 2 minutes and 5 seconds, shown as "02:05". Whole hours are dropped, so
                    // 3725 s also shows "02:05".
                    int t1 = (int) timerTime % 3600 / 60; // MM
                    int t2 = (int) timerTime % 3600 % 60; // SS

                    String sMin = Integer.toString(t1);
                    String sSec = Integer.toString(t2);

                    if (t1 < 10) sMin = "0" + t1;
                    if (t2 < 10) sSec = "0" + t2;

                    if (!GameUtils.idleScreenShown)
                        label.setText(sMin + ":" + sSec);
                }
            }
            else // 쿨타임 모드
            {
                // 쿨타임 적용 아크 표시
                float coolTime = ( (cooldownMax - cooldownLeft) / cooldownMax) * 360;

                if (!GameUtils.idleScreenShown)
                    cooldownOverlay.drawArc(batcher, getX() + 3, getY() + 3, getWidth() - 6, getHeight() - 6, coolTime);

                label.setPosition(getX() + (getWidth() / 2.0f - 20.0f), getY() + (getHeight() / 2.0f - 10.0f) );

                if (!GameUtils.idleScreenShown)
                    label.draw(batcher, parentAlpha);

                // 시간 표시
                if (cooldownLeft < 60) // 1분 미만일때
                {
                    if (!GameUtils.idleScreenShown)
                        label.setText(String.format(Locale.KOREA, "%.1f", cooldownLeft));
                }
                else // 1분 이상
                {
                    int t1 = (int) cooldownLeft % 3600 / 60; // MM
                    int t2 = (int) cooldownLeft % 3600 % 60; // SS

                    String sMin = Integer.toString(t1);
                    String sSec = Integer.toString(t2);

                    if (t1 < 10) sMin = "0" + t1;
                    if (t2 < 10) sSec = "0" + t2;

                    if (!GameUtils.idleScreenShown)
                        label.setText(sMin + ":" + sSec);
                }
            }
        }
        else
        {
            if (highlight) // 강조 중인 비활성 상태
            {
                if (!GameUtils.idleScreenShown)
                    if (emptyOverlay != null)
                        batcher.draw(emptyOverlay, getX() + 3, getY() + 3, getWidth() - 6, getHeight() - 6);
            }
            else // owner.rank가 'O'이면 어둡게 덮음
            {
                if (owner != null && owner.rank == 'O')
                {
                    if (!GameUtils.idleScreenShown)
                        if (emptyOverlay != null)
                            batcher.draw(emptyOverlay, getX() + 3, getY() + 3, getWidth() - 6, getHeight() - 6);
                }
            }
        }

        // 스킬 시전 이펙트
        if (effectPlaying)
        {
            // The effect is timed by the global timer's delta rather than by act, and it freezes
            // while paused is true.
            if (!GameUtils.paused)
                effectTime += Gdx.graphics.getDeltaTime();

            // effectAnim is non-null here because only playEffect sets effectPlaying.
            if (effectAnim.isAnimationFinished(effectTime) )
                effectPlaying = false;
            else
            {
                if (!GameUtils.idleScreenShown)
                    batcher.draw(effectAnim.getKeyFrame(effectTime), getX() + 5, getY() + 5, getWidth() - 10, getHeight() - 10);
            }
        }

        if (skillKey.length() > 0 && heroBound)
        {
            // 4번 영웅 슬롯은 등급이 'A' 또는 'D'가 아니면 어둡게 덮습니다.
            if (slotIndex != 4 || GameData.getInstance().mode == 'A' || GameData.getInstance().mode == 'D' || GameUtils.idleScreenShown)
                return;

            if (emptyOverlay != null)
                batcher.draw(emptyOverlay, getX() + 3, getY() + 3, getWidth() - 6, getHeight() - 6);
        }
        else
        {
            // 테두리 프레임
            batcher.draw(lineFrame, getX(), getY(), getWidth(), getHeight());
        }
    }
}
