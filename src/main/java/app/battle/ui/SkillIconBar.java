package app.battle.ui;

import app.asset.GameUtils;
import java.util.Iterator;
import java.util.LinkedHashMap;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * 스킬 아이콘 표시 바
 * 활성 스킬 아이콘 표시 (최대 5종)
 */
public class SkillIconBar extends Table {
	Image skillIcons[];
	/**
	 * Only these five ids get icons. Other active skills still count toward the joined list but
	 * show nothing.
	 */
	String skillIds[] = { "heroSkillC2", "heroSkillC12", "heroSkillC4", "heroSkillC13", "heroSkillC18" };
	/**
	 * Keyed by skill id. Re-adding an id replaces its info but keeps its first insertion position,
	 * so icon order follows first arrival.
	 */
	LinkedHashMap<String, SkillSlot> pending = new LinkedHashMap<>();
	String joinedIds = "";

	float flushTimer = 0;
	float flushInterval = 0.5f;

	/**
	 * 스킬 아이콘 바 생성 (스킬별 아이콘 이미지 준비)
	 */
	public SkillIconBar() {
		skillIcons = new Image[skillIds.length];
		setSize(200, 30);
		
		left();
		
		// The name holds the comma-joined ids currently laid out; "" means none.
		setName("");

		for (int i = 0; i < skillIds.length; i++) {
			String skillId = skillIds[i];
			skillIcons[i] = new Image(GameUtils.getAtlas("icon").findRegion(skillId));
		}
	}

	/**
	 * - 큐에 넣기
	 * - 다음 act에서 바로 반영되도록 타이머 설정
	 */
	public void addSkill(SkillSlot skillInfo) {
		String skillId = skillInfo.skillKey;
		// heroSkillC20 is never queued.
		if(skillId.equals("heroSkillC20")) return;
		pending.put(skillId, skillInfo);
		// Puts the timer at the interval so the next act flushes at once.
		flushTimer = flushInterval;
	}

	/**
	 * 스킬 id에 해당하는 아이콘, 없으면 null
	 */
	public Image iconFor(String id) {
		for (int i = 0; i < skillIds.length; i++)
			if (skillIds[i].equals(id))
				return skillIcons[i];

		return null;
	}

	/**
	 * 리셋 큐 등
	 */
	public void reset() {
		flushTimer = 0;

		if (!getName().equals(""))
			clear();
		if (pending.size() > 0)
			pending.clear();
		setName("");
		joinedIds = "";
	}

	/**
	 * - 비활성 스킬을 큐에서 제거
	 * - 활성 스킬 목록이 바뀌면 아이콘 재배치
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		flushTimer += delta;
		// Flushes at most every 0.5 s. While skipped the timer keeps growing, so the flush runs on
		// the first allowed frame.
		if (GameUtils.idleScreenShown || flushTimer < flushInterval || pending.size() <= 0)
			return;

		flushTimer = 0;
		try {
			joinedIds = "";
			Iterator<SkillSlot> it = pending.values().iterator();
			int n = 0;
			while (it.hasNext()) {
				SkillSlot s = it.next();

				// Inactive skills leave the queue for good; they only return through addSkill.
				if (!s.active) {
					it.remove();
					continue;
				}

				// Ids are later split on ",", so an id with a comma would be broken up. E.g.
				// "heroSkillC2,heroSkillC4".
				joinedIds += (n++ > 0 ? "," : "") + s.skillKey;
			}
			
			// 활성 스킬이 없으면 비우기
			if (joinedIds.length() == 0) {
				setName("");
				clear();
				return;
			}

			// Rebuilds the row only when the active set or its order changed.
			if (getName().equals(joinedIds)) return;
			setName(joinedIds);
			clear();

			// 활성 스킬 아이콘만 추가
			String ids[] = joinedIds.split(",");
			for (int i = 0; i < ids.length; i++) {
				Image img = iconFor(ids[i]);
				if (img != null)
					add(img).width(30).height(30).padRight(4);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
