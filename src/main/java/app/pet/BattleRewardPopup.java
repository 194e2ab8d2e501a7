/*
 * Shows the reward tables of two battle modes, A and D, inside one fixed 600x780 panel. showItem
 * picks the mode by its action code, hides the other mode's overlay and sets the title, then calls
 * showRewardA or showRewardD. Each of these builds its overlay and scroll list once, filling it
 * with rows from rowA or rowD, and reuses it on later opens. Rows are named by index so the one
 * shared progressBar image can be moved into the row that matches the saved progress, and the list
 * is then scrolled to that row. A click on the popup outside the panel closes it.
 */
package app.pet;

import app.sound.GameSave;
import app.sound.RewardTable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import app.asset.GameUtils;

public class BattleRewardPopup extends BasePopup
{
    /**
     * The panel that owns the parchment, the title, both overlays and the exit button, so all of
     * their bounds are relative to its corner at (30, 110).
     */
    Table mainPanel;
    /**
     * progressBar is a single image shared by both lists; scene2d's addActor takes it out of its
     * previous parent, so only the last highlighted row shows it.
     */
    Image parchment, progressBar;
    Label titleLabel;

    /**
     * Both overlays stay null until their mode is first shown; the null checks in showItem and the
     * show methods depend on that.
     */
    Table overlayD, overlayA;
    /**
     * Each list is created together with its overlay and is searched by row name to find the row
     * to highlight.
     */
    ScrollPane listD, listA;

    public BattleRewardPopup(String id, Window.WindowStyle config)
    {
        super(id, config);

        mainPanel = new Table();
        mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        mainPanel.setBounds(30, 110, 600, 780);
        getContentTable().addActor(mainPanel);

        parchment = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
        // With the panel 780 high, the parchment starts at y 775 and rises 55 pixels above the
        // panel's top edge, centred on a 300-pixel width (x 150).
        parchment.setBounds(mainPanel.getWidth()/2 - 150, mainPanel.getHeight() - 5, 300, 60);
        mainPanel.addActor(parchment);

        titleLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        titleLabel.setBounds(parchment.getX(), parchment.getY(), parchment.getWidth(), 55);
        // Alignment 1 is the scene2d centre value, so the title sits in the middle of the
        // parchment.
        titleLabel.setAlignment(1);
        mainPanel.addActor(titleLabel);

        progressBar = new Image(GameUtils.getAtlas("gui").findRegion("progressbar2"));
        // Width 540 matches the list width (600 - 60), so the bar spans a whole row. It has no
        // parent until a row is highlighted.
        progressBar.setBounds(0, 0, mainPanel.getWidth() - 60, 80);

        // background click to close.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Only clicks whose target is the popup itself count; a click on any child actor
                // has that child as its target and never reaches hide.
                if (event.getTarget() instanceof BattleRewardPopup)
                {
                    // A click inside the panel's rectangle is ignored, so only the backdrop around
                    // it closes the popup.
                    if (x > mainPanel.getX() && x <= mainPanel.getX() + mainPanel.getWidth() && y > mainPanel.getY() && y <= mainPanel.getY() + mainPanel.getHeight())
                        return;

                    hide(null);
                }
            }
        });

        // The exit button goes at x 550 and y 780, the panel's top-right corner.
        mainPanel.addActor(createExitButton(mainPanel.getWidth() - 50, mainPanel.getHeight()));
    }

    @Override
    public void showItem(String action)
    {
        // The popup opens for any action; an action other than "D" or "A" opens it without
        // changing overlays or the title.
        super.openPopup();

        if (action.equals("D"))
        {
            // Both overlays share the panel's full bounds, so the other mode's overlay has to be
            // hidden or it would cover this one.
            if (overlayA != null)
                overlayA.setVisible(false);

            titleLabel.setText(GameUtils.localize("menu.battle.D"));
            showRewardD();
        }
        else if (action.equals("A"))
        {
            if (overlayD != null)
                overlayD.setVisible(false);

            titleLabel.setText(GameUtils.localize("menu.battle.A"));
            showRewardA();
        }
    }

    // rewards of battle A.
    public void showRewardA()
    {
        // The overlay is built only once; later calls skip straight to the visibility and
        // highlight steps, so rows are never added twice.
        if (overlayA == null)
        {
            overlayA = new Table();
            overlayA.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
            overlayA.setBounds(0, 0, mainPanel.getWidth(), mainPanel.getHeight());
            mainPanel.addActor(overlayA);

            Label localLabel = new Label(GameUtils.localize("menu.battle.A.help"), GameUtils.getPrimaryButtonStyle());
            // parchment.getY() is 775, so the help text spans y 615 to 745.
            localLabel.setBounds(50, parchment.getY() - 160, 400, 130);
            localLabel.setAlignment(8);
            localLabel.setFontScale(0.95f);
            overlayA.addActor(localLabel);

            Image line = new Image(GameUtils.getAtlas("gui").findRegion("line2"));
            // The divider line sits at y 570, and the reward caption at 586, just above it.
            line.setBounds(mainPanel.getWidth()/2 - 150, parchment.getY() - 205, 300, 7);
            overlayA.addActor(line);

            Label localLabel1 = new Label(GameUtils.localize("other.reward.A"), GameUtils.getPrimaryButtonStyle());
            localLabel1.setBounds(mainPanel.getWidth() / 2 - 100, line.getY() + 16, 200, 20);
            localLabel1.setAlignment(1);
            localLabel1.setColor(Color.TAN);
            overlayA.addActor(localLabel1);

            Table panel = new Table().top();
            // Each row is 80 pixels high; the same value is handed to rowA so the icons and labels
            // centre on it.
            final int itemHeight1 = 80;

            listA = new ScrollPane(panel, new ScrollPane.ScrollPaneStyle());
            listA.setFadeScrollBars(false);
            // The list fills y 30 to 545, just below the divider at 570.
            listA.setBounds(30, 30, mainPanel.getWidth() - 60, 515);
            overlayA.addActor(listA);

            // Only ancientStages.length - 1 rows are built. rowA reads battleARewards[index + 1], so
            // battleARewards needs at least ancientStages.length entries.
            for (int i = 0; i < RewardTable.ancientStages.length - 1; i++)
                panel.add(rowA(i, itemHeight1)).width(listA.getWidth()).height(itemHeight1).pad(5).row();


            // row header.
            Table header = new Table().left();
            header.setBounds(0, -70, overlayA.getWidth(), 25);
            overlayA.addActor(header);

            // probability of each grade.
            Label localLabel2 = new Label(GameUtils.localize("other.hero.artifact.per"), GameUtils.getPrimaryButtonStyle());
            // Sits at y 37, above the grade row, centred on a 100-pixel width.
            localLabel2.setBounds(header.getWidth()/2 - 50, header.getHeight() + 12, 100, 20);
            localLabel2.setFontScale(0.94f);
            localLabel2.setColor(Color.TAN);
            localLabel2.setAlignment(1);
            header.addActor(localLabel2);

            // Row 0 must hold at least five values, one per grade; each is multiplied by 10 before
            // formatting, so a stored 2.5 is shown as 25 with the "float1" style and a "%" sign.
            float[] list = GameSave.getInstance().getBattleRow(0);
            for (int i = 0; i < 5; i++)
            {
                Label label = new Label(GameUtils.localize("item.grade" + String.valueOf(i + 1)), GameUtils.getPrimaryButtonStyle());
                label.setColor(GameUtils.getColorByTier(i + 1));
                label.setFontScale(0.94f);

                float probability = list[i] * 10;
                Label label1 = new Label(GameUtils.formatWithStyle(probability, "float1") + "%", GameUtils.getPanelButtonStyle());
                label1.setColor(Color.LIGHT_GRAY);
                label1.setFontScale(0.92f);

                // Outside Korean, only the percentage is shown, tinted with the grade colour in an
                // 80-wide cell; in Korean the grade name (40) and a grey percentage (60) are
                // placed side by side.
                if (!GameSave.getInstance().getLanguage().equals("ko"))
                {
                    label1.setColor(GameUtils.getColorByTier(i + 1));
                    header.add(label1).width(80).height(25);
                }
                else
                {
                    header.add(label).width(40).height(25);
                    header.add(label1).width(60).height(25);
                }
            }
        }

        // Visibility and the highlight are redone on every show, so a round reached since the last
        // open is marked.
        overlayA.setVisible(true);

        // The saved round must parse as an int. Round r marks row r - 1, since row i shows step i
        // + 1; for example, round 10 marks "tblInfo_A9". At round 0 nothing is marked.
        int round = Integer.parseInt(GameSave.getInstance().getValue("battleARound"));
        if (round > 0)
        {
            Table row = (Table) listA.findActor("tblInfo_A" + String.valueOf(round - 1));
            // findActor searches the list's descendants by name and returns null when the round is
            // past the last row built, and then the bar is hidden.
            if (row != null)
            {
                row.addActor(progressBar);
                progressBar.setVisible(true);

                // This reduces to ancientStages.length - round. For example, length 30 and round 10 give
                // position 20, so the scroll y is 1700 in 85-pixel steps.
                int position = (RewardTable.ancientStages.length + 1) - (round + 1);
                listA.scrollTo(0, position * 85, listA.getWidth(), listA.getHeight());
            }
            else
                progressBar.setVisible(false);
        }
    }

    // rewards of battle D.
    public void showRewardD()
    {
        // Built once, like the A overlay, with the same layout of help text, divider, caption and
        // list.
        if (overlayD == null)
        {
            overlayD = new Table();
            overlayD.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
            overlayD.setBounds(0, 0, mainPanel.getWidth(), mainPanel.getHeight());
            mainPanel.addActor(overlayD);

            Label localLabel = new Label(GameUtils.localize("menu.battle.D.help"), GameUtils.getPrimaryButtonStyle());
            localLabel.setBounds(50, parchment.getY() - 160, 400, 130);
            localLabel.setAlignment(8);
            localLabel.setFontScale(0.95f);
            overlayD.addActor(localLabel);

            Image line = new Image(GameUtils.getAtlas("gui").findRegion("line2"));
            line.setBounds(mainPanel.getWidth()/2 - 150, parchment.getY() - 205, 300, 7);
            overlayD.addActor(line);

            Label localLabel1 = new Label(GameUtils.localize("other.reward.D"), GameUtils.getPrimaryButtonStyle());
            localLabel1.setBounds(mainPanel.getWidth() / 2 - 100, line.getY() + 16, 200, 20);
            localLabel1.setAlignment(1);
            localLabel1.setColor(Color.TAN);
            overlayD.addActor(localLabel1);

            Table panel = new Table().top();
            final int itemHeight1 = 80;

            listD = new ScrollPane(panel, new ScrollPane.ScrollPaneStyle());
            listD.setFadeScrollBars(false);
            listD.setBounds(30, 30, mainPanel.getWidth() - 60, 515);
            overlayD.addActor(listD);

            // Unlike the A list, there is one row for each battleDRewards entry, starting at index
            // 0.
            for (int i = 0; i < RewardTable.battleDRewards.length; i++)
                panel.add(rowD(i, itemHeight1)).width(listD.getWidth()).height(itemHeight1).pad(5).row();
        }

        overlayD.setVisible(true);

        // The best score must parse as a double; a value of 0 or less leaves every row unmarked.
        double dpsMax = Double.parseDouble(GameSave.getInstance().getValue("battleDBest"));
        if (dpsMax > 0)
        {
            int round = 0;
            // Scanning from the last tier down finds the highest index whose threshold
            // battleDRewards[i][3] the best score meets. If no threshold is met, round stays 0 and the
            // first row is highlighted.
            for (int i = RewardTable.battleDRewards.length - 1; i >= 0; i--)
            {
                if (dpsMax >= RewardTable.battleDRewards[i][3])
                {
                    round = i;
                    break;
                }
            }

            // Here the tier index is the row index directly, with no offset of one as in the A
            // list.
            Table row = (Table) listD.findActor("tblInfo_D" + String.valueOf(round));
            if (row != null)
            {
                row.addActor(progressBar);
                progressBar.setVisible(true);

                // This works like the A list: battleDRewards.length - round rows, at 85 pixels each.
                int position = (RewardTable.battleDRewards.length + 1) - (round + 1);
                listD.scrollTo(0, position*85, listD.getWidth(), listD.getHeight());
            }
            else
                progressBar.setVisible(false);
        }
    }

    // ========================================================================
    // rows of the reward lists.

    public Table rowA(int index, int itemHeight)
    {
        // This name is what showRewardA looks up with findActor, so the two must stay the same.
        Table cell = new Table();
        cell.setName("tblInfo_A" + String.valueOf(index));
        cell.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_n")));

        Image image = new Image(GameUtils.getAtlas("icon").findRegion("ranking_list_icon"));
        image.setBounds(20, itemHeight/2 - 17.5f, 40, 35);
        cell.addActor(image);

        // step is 1-based: index 0 shows step 1 and reads battleARewards[1], so this method never
        // reads entry 0.
        int step = index + 1;
        Label label = new Label(String.valueOf(step) + " " + GameUtils.localize("other.step"), GameUtils.getPrimaryButtonStyle());
        label.setBounds(80, (itemHeight/2) - 10, 100, 20);
        label.setAlignment(8);
        label.setColor(Color.LIGHT_GRAY);
        cell.addActor(label);

        Image image2 = new Image(GameUtils.getAtlas("icon").findRegion("skillStone"));
        image2.setBounds(200, itemHeight/2 - 14, 28, 28);
        cell.addActor(image2);

        // The skill-stone count comes from calcItemPrice for this step and is formatted with 6 as
        // the second argument.
        Label label2a = new Label("X " + GameUtils.formatLargeNumber(GameUtils.calcItemPrice("skillStone", step), 6), GameUtils.getPanelButtonStyle());
        label2a.setBounds(image2.getX() + 40, (itemHeight/2) - 10,50, 20);
        label2a.setAlignment(8);
        cell.addActor(label2a);


        // 장비 옵션.
        Image image2a = new Image(GameUtils.getAtlas("icon").findRegion("weaponh"));
        // Positions chain from left to right: the stone icon at 200, its count at 240 (50 wide),
        // this icon at 330, the amount at 370 and the grade range at 420.
        image2a.setBounds(label2a.getX() + label2a.getWidth() + 40, itemHeight/2 - 14, 28, 28);
        cell.addActor(image2a);

        // In each battleARewards row, index 0 is the number of equipment items and index 1 is the
        // highest grade they can have.
        int[] list = RewardTable.battleARewards[step];
        int amount = list[0];
        int grade = list[1];

        Label label2 = new Label("X " + amount, GameUtils.getPanelButtonStyle());
        label2.setBounds(image2a.getX() + 40, (itemHeight/2) - 10,50, 20);
        label2.setAlignment(8);
        cell.addActor(label2);

        // grade.
        String color1 = GameUtils.getColorTag(grade);
        // The range text runs from grade 1 in grey to this row's grade in its own colour tag;
        // outside Korean it is split across two lines.
        String gradeText = color1 + GameUtils.localize("item.grade" + String.valueOf(grade));
        String param = "([LIGHT_GRAY]" + GameUtils.localize("item.grade1") + "[WHITE]~" + gradeText + "[WHITE])";

        if (!GameSave.getInstance().getLanguage().equals("ko"))
            param = "( [LIGHT_GRAY]"+ GameUtils.localize("item.grade1") +"[WHITE]\n  ~"+ gradeText +"[WHITE] )";

        Label label3 = new Label(param, GameUtils.getSecondaryButtonStyle());
        label3.setBounds(label2.getX() + 50, (itemHeight/2) - 10,50, 20);
        label3.setAlignment(8);
        label3.setFontScale(0.95f);
        cell.addActor(label3);

        return cell;
    }

    public Table rowD(int index, int itemHeight)
    {
        Table cell = new Table();
        // This name is what showRewardD looks up with findActor, so the two must stay the same.
        cell.setName("tblInfo_D" + String.valueOf(index));
        cell.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_n")));

        Image image = new Image(GameUtils.getAtlas("icon").findRegion("ranking_list_icon"));
        image.setBounds(20, itemHeight/2 - 17.5f, 40, 35);
        cell.addActor(image);

        // Column 3 of battleDRewards is the tier's lower threshold. It is shown as "N ~".
        String param = GameUtils.formatLargeNumber(RewardTable.battleDRewards[index][3], 5);
        Label label = new Label(param + " ~", GameUtils.getPanelButtonStyle());
        label.setBounds(80, (itemHeight/2) - 10, 150, 20);
        label.setAlignment(8);
        label.setColor(Color.LIGHT_GRAY);
        cell.addActor(label);

        // dragon stone.
        Image image2 = new Image(GameUtils.getAtlas("icon").findRegion("dragonStone"));
        image2.setBounds(210, itemHeight/2 - 14, 28, 28);
        cell.addActor(image2);

        // The dragon-stone count is priced by the 0-based index, whereas rowA passes the 1-based
        // step.
        Label label2a = new Label("X " + GameUtils.formatLargeNumber(GameUtils.calcItemPrice("dragonStone", index), 6), GameUtils.getPanelButtonStyle());
        label2a.setBounds(image2.getX() + 40, (itemHeight/2) - 10,50, 20);
        label2a.setAlignment(8);
        cell.addActor(label2a);

        // 고대 동전.
        Image image2b = new Image(GameUtils.getAtlas("icon").findRegion("ancientCoin"));
        // Positions chain from left to right: the stone icon at 210, its count at 250 (50 wide),
        // this coin icon at 330, the coin count at 370, the artifact icon at 435 and its count at
        // 475.
        image2b.setBounds(label2a.getX() + label2a.getWidth() + 30, itemHeight/2 - 14, 28, 28);
        cell.addActor(image2b);

        // Column 0 of the tier row is the coin count, and column 1 is the artifact count, cast to
        // int so any fraction is dropped.
        Label label2b = new Label("X " + GameUtils.formatNumber(RewardTable.battleDRewards[index][0]), GameUtils.getPanelButtonStyle());
        label2b.setBounds(image2b.getX() + 40, (itemHeight/2) - 10,50, 20);
        label2b.setAlignment(8);
        cell.addActor(label2b);

        // artifact.
        Image image2c = new Image(GameUtils.getAtlas("icon").findRegion("artifact2"));
        image2c.setBounds(label2b.getX() + label2b.getWidth() + 15, itemHeight/2 - 14, 28, 28);
        cell.addActor(image2c);

        Label label2c = new Label("X " + String.valueOf((int)RewardTable.battleDRewards[index][1]), GameUtils.getPanelButtonStyle());
        label2c.setBounds(image2c.getX() + 40, (itemHeight/2) - 10,50, 20);
        label2c.setAlignment(8);
        cell.addActor(label2c);

        return cell;
    }
}
