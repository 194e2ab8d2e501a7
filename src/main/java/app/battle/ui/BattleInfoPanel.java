package app.battle.ui;

import app.sound.GameData;
import app.sound.GameSave;
import app.asset.GameUtils;

/**
 * Type selects the layout. R, C and B show an icon and a count, D, A, S and E show damage against
 * a saved best, and M shows a kill count. setType must run before the first draw so that
 * frameImage, the labels and the container exist.
 */
public class BattleInfoPanel extends d2.b_2 {
    char type = 'B';
    l1.o_2 frameImage;
    f2.i_2 titleLabel;
    f2.i_2 scoreLabel;
    f2.i_2 valueLabel;
    f2.q_2 container;
    f2.f_2 icon;
    f2.i_2 countLabel;
    private double bestScore = 0;
    int lastCount = 0;
    int lastValue = 0;

    int hitCount = 0;
    boolean flashing = false;
    boolean flashDone = false;
    float flashTime = 0.0f;
    float saveTimer = 0.0f;

    public void reset(){
        flashing = false;
        flashDone = false;
        flashTime = 0.0f;
        lastCount = 0;
        bestScore = 0;
        lastValue = 0;
        hitCount = 0;
        saveTimer = 0.0f;

        if (frameImage == null)
            frameImage = new l1.o_2(GameUtils.getAtlas("gui").m("title_btn_start"));
    }

    public void setType(char type, int value){
        this.type = type;
        // Counters go back to 0, so the next update flashes unless the tracked value is also 0.
        reset();

        if (container != null)
            container.z0(false);

        if (this.type == 'R') {
            setIcon("runeStone");
            if (titleLabel != null)  titleLabel.U0("");
            if (valueLabel != null)  valueLabel.U0("");
        } else if (this.type == 'C') {
            setIcon("crystal");
            if (titleLabel != null)  titleLabel.U0("");
            if (valueLabel != null)  valueLabel.U0("");
        } else if (this.type == 'B') {
            setIcon("monsterFood");
            if (titleLabel != null)  titleLabel.U0("");
            if (valueLabel != null)  valueLabel.U0("");
        } else if (this.type == 'D' || this.type == 'A' || this.type == 'S' || this.type == 'E') {
            ensureLabels();
            if (this.type == 'D'){
                // The saved value must be a numeric string, or Double.parseDouble throws.
                bestScore = Double.parseDouble(GameSave.getInstance().getValue("battleDBest"));
                titleLabel.U0(GameUtils.localize("other.damage"));
                scoreLabel.U0(GameUtils.localizeWithArg("other.score.des", GameUtils.formatLargeNumber(Double.parseDouble(GameSave.getInstance().getValue("battleDBest")),6)));
            } else if (this.type == 'A' || this.type == 'E') {
                bestScore = Double.parseDouble(GameSave.getInstance().getValue("battleABest"));
                titleLabel.U0(GameUtils.localize("other.damage"));
                scoreLabel.U0(GameUtils.localizeWithArg("other.score.des", GameUtils.formatLargeNumber(Double.parseDouble(GameSave.getInstance().getValue("battleABest")),6)));
            } else if (this.type == 'S') {
                bestScore = Double.parseDouble(GameSave.getInstance().getValue("dpsBestData"));
                titleLabel.U0(GameUtils.localize("other.damage"));
                scoreLabel.U0(GameUtils.localizeWithArg("other.score.des", GameUtils.formatLargeNumber(Double.parseDouble(GameSave.getInstance().getValue("dpsBestData")),6)));
            }
            // This return means only R, C and B reach the countLabel line below, and those types
            // created countLabel through setIcon.
            return;
        } else if (this.type == 'M') {
            ensureLabels();
            bestScore = Double.parseDouble(GameSave.getInstance().getValue("battleMBest"));
            titleLabel.U0(GameUtils.localize("other.kill.mimic"));
            // The M best is shown as stored, without large-number formatting.
            scoreLabel.U0(GameUtils.localizeWithArg("other.score.des", GameSave.getInstance().getValue("battleMBest")));
            return;
        } else {
            return;
        }

        countLabel.U0("0");
    }

    /**
     * The container, icon and countLabel are built only once. Later calls rebuild the icon texture
     * only when D() differs from key.
     */
    public void setIcon(String key){

        if (container == null) {
            container = new f2.q_2().j1();
            container.w0(280, 60);
            icon = new f2.f_2(GameUtils.getAtlas("icon").m(key));
            icon.o0(key);

            countLabel = new f2.i_2("", GameUtils.getCloseButtonStyle());
            countLabel.O0(1);

            container.g1(icon)
                    .x(30)
                    .i(30)
                    .q(10);
            container.g1(countLabel)
                    .x(80)
                    .i(30)
                    .q(30);
        } else {
            if (!icon.D().equals(key)){
                icon.K0(new g2.l_2(GameUtils.getAtlas("icon").m(key)));
            }
            icon.o0(key);
        }

        countLabel.l0(k1.b_2.e);
        countLabel.u0(0.95f);

        container.z0(true);
    }

    public void ensureLabels() {
        if (titleLabel == null) {
            titleLabel = new f2.i_2("", GameUtils.getPrimaryButtonStyle());
            titleLabel.w0(280, 20);
            titleLabel.O0(1);
            titleLabel.R0(0.95f);
            titleLabel.l0(k1.b_2.C);
            valueLabel = new f2.i_2("", GameUtils.getCloseButtonStyle());
            // valueLabel copies titleLabel's O() and B(), so titleLabel must be sized first.
            valueLabel.w0(titleLabel.O(), titleLabel.B());
            valueLabel.O0(1);
            scoreLabel = new f2.i_2("", GameUtils.getSecondaryButtonStyle());
            scoreLabel.w0(280, 15);
            scoreLabel.O0(1);
            scoreLabel.R0(0.96f);
        }
        // These resets run on every call, including when the labels already exist.
        valueLabel.U0("0");
        valueLabel.l0(k1.b_2.e);
        valueLabel.u0(1.0f);
        scoreLabel.U0("");
    }

    @Override
    public void l(float delta) {
        super.l(delta);

        if (flashing) {
            // flashTime does not advance while GameUtils.musicEnabled is true, so the flash holds
            // still.
            if (!GameUtils.musicEnabled)
                flashTime += delta;

            if (!flashDone) {
                // The grow phase lasts 0.25 s, and m is capped at 1.
                float m = Math.min(1, flashTime / 0.25f);
                float v = a2.f_2.m.b(1f, 1.3f, m);

                if (type == 'R' || type == 'C' || type == 'B') {
                    countLabel.R0(v);
                    // The count label ends its grow phase at 1.25 and the value label at 1.3.
                    if (countLabel.K0() >= 1.25f) flashDone = true;
                } else {
                    valueLabel.R0(v);
                    if (valueLabel.K0() >= 1.3f) flashDone = true;
                }
            } else {
                if (type == 'R' || type == 'C' || type == 'B') {
                    // flashTime keeps growing during this phase, so each frame subtracts more and
                    // the shrink speeds up.
                    countLabel.R0(countLabel.J() - flashTime);
                    if (countLabel.K0() <= 0.95f) {
                        countLabel.R0(1.0f);
                        flashing = false;
                        countLabel.l0(k1.b_2.e);
                    }
                } else {
                    valueLabel.R0(valueLabel.J() - flashTime);
                    if (valueLabel.K0() <= 1.0f) {
                        valueLabel.R0(1.0f);
                        flashing = false;
                        if (this.type == 'M') {
                            // Highlight only when a saved best exists and the current count beats
                            // it.
                            valueLabel.l0((bestScore > 0 && lastCount > bestScore) ? k1.b_2.t : k1.b_2.e);
                        }
                    }
                }
            }
        }

        if (this.type == 'M') {
            if (lastCount != GameUtils.pageSize) {
                flashing = true;
                flashDone = false;
                flashTime = 0.0f;
                lastCount = GameUtils.pageSize;
                valueLabel.V0(lastCount);
                valueLabel.l0((bestScore > 0 && lastCount > bestScore) ? k1.b_2.t : k1.b_2.z);
            }
        } else if (this.type == 'R') {
            if (lastValue != GameUtils.minLevel) {
                flashing = true;
                flashDone = false;
                flashTime = 0.0f;
                lastValue = GameUtils.minLevel;
                countLabel.U0(GameUtils.formatLargeNumber(GameUtils.minLevel, 6));
                countLabel.l0(k1.b_2.z);
            }
        } else if (this.type == 'C') {
            if (lastValue != GameUtils.reserveA) {
                flashing = true;
                flashDone = false;
                flashTime = 0.0f;
                lastValue = GameUtils.reserveA;
                countLabel.U0(GameUtils.formatLargeNumber(GameUtils.reserveA, 6));
                countLabel.l0(k1.b_2.z);
            }
        } else if (this.type == 'B') {
            if (lastValue != GameUtils.reserveB) {
                flashing = true;
                flashDone = false;
                flashTime = 0.0f;
                lastValue = GameUtils.reserveB;
                countLabel.U0(GameUtils.formatLargeNumber(GameUtils.reserveB, 6));
                countLabel.l0(k1.b_2.z);
            }
        } else if (this.type == 'D' || this.type == 'A' || this.type == 'S' || this.type == 'E') {
            double v1 = GameData.getInstance().getDouble("M_bossScore");
            // Zeroing bestScore makes this record flash fire at most once per setType, since the
            // check needs bestScore above 0.
            if (bestScore > 0 && v1 > bestScore) {
                bestScore = 0;
                flashing = true;
                flashDone = false;
                flashTime = 0.0f;
                valueLabel.l0(k1.b_2.t);
            }
            valueLabel.U0(GameUtils.formatLargeNumber(v1, 6));
        }

        // Best DPS auto-save
        if (this.type == 'S') {
            if (!GameUtils.musicEnabled) {
                saveTimer += delta;
            }
            if (saveTimer >= 1.0f) {
                saveTimer = 0;
                double dpsSave = GameData.getInstance().getDouble("M_bossScore");
                // Once bestScore has been zeroed above, any positive score passes this check and
                // is saved every second.
                if (dpsSave > bestScore) {
                    try {
                        GameSave.getInstance().putDouble("dpsBestData", dpsSave);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void u(l1.b_2 batch, float parentAlpha) {
        super.u(batch, parentAlpha);
        if (this.type == 'M' || this.type == 'D' || this.type == 'A' || this.type == 'S' || this.type == 'E') {
            titleLabel.r0(P(), R() + 44);
            valueLabel.r0(P(), R() + 16);
            if (this.type == 'M' || this.type == 'D' || this.type == 'A' || this.type == 'S' || this.type == 'E') {
                // The frame is drawn 25 units lower and taller to leave room for scoreLabel at R()
                // - 12.
                batch.K(frameImage,
                        P(), R() - 25,
                        O(), B() + 25);
            } else {
                batch.K(frameImage,
                        P(), R(),
                        O(), B());
            }
            titleLabel.u(batch, parentAlpha);
            valueLabel.u(batch, parentAlpha);
            if (this.type == 'M' || this.type == 'D' || this.type == 'A' || this.type == 'S' || this.type == 'E') {
                scoreLabel.r0(P(), R() - 12);
                scoreLabel.u(batch, parentAlpha);
            }
        } else if (this.type == 'C' || this.type == 'R' || this.type == 'B') {
            batch.K(frameImage,
                    P(), R(),
                    O(), B());
            // The container is placed only while its P() is not positive, which in practice means
            // the first draw.
            if (container.P() <= 0) {
                container.r0(P(), R());
            }
            container.u(batch, parentAlpha);
        }
    }
}
