package app.battle.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * 상태 문자('1'/'2'/'3')에 따라 normalImage, hoverImage, pressedImage 중 하나를
 * 그리는 Actor입니다. 이 클래스에서는 normalImage만 생성되며, 해당 상태의 그림이
 * null이면 아무것도 그리지 않습니다.
 */
public class StateIcon extends Actor {

    Image normalImage  = null;
    Image hoverImage   = null;
    Image pressedImage = null;

    // 그림 둘레의 여백
    private int padding = 0;

    // '1' - normalImage
    // '2' - hoverImage
    // '3' - pressedImage
    public char state = '1';

    /**
     * 생성자입니다.
     *
     * @param normal 기본 상태('1')에 그릴 그림
     * @param im 그림 둘레의 여백
     * @param x 그림의 X 좌표
     * @param y 그림의 Y 좌표
     * @param w 그림의 너비
     * @param h 그림의 높이
     */
    public StateIcon(TextureRegion normal, int im, float x, float y, float w, float h) {

        // Only normalImage is created. States '2' and '3' draw nothing while hoverImage and
        // pressedImage are null.
        normalImage = new Image(normal);
        normalImage.setSize(w, h);

        // 여백만큼 바깥으로 영역을 넓힙니다.
        padding = im;

        // Example: x 10, w 40 and a padding of 5 give bounds starting at 5 with a width of 50.
        // draw adds the padding back, so the image lands at 10.
        setBounds(x - padding, y - padding, w + padding * 2, h + padding * 2);
    }

    /**
     * state가 '1'이면 normalImage, '2'이면 hoverImage, '3'이면 pressedImage를 여백만큼 안쪽에 그립니다.
     * 해당 그림이 null이거나 그 외의 상태면 아무것도 그리지 않습니다.
     */
    @Override
    public void draw(Batch batcher, float parentAlpha) {
        super.draw(batcher, parentAlpha);

        if (state == '1')
        {
            if (normalImage == null)
                return;

            // The image keeps the w and h set in the constructor; resizing the actor does not
            // resize it.
            normalImage.setPosition(getX() + padding, getY() + padding);
            normalImage.draw(batcher, parentAlpha);
        }
        else if (state == '2')
        {
            if (hoverImage == null)
                return;

            hoverImage.setPosition(getX() + padding, getY() + padding);
            hoverImage.draw(batcher, parentAlpha);
        }
        else if (state == '3')
        {
            if (pressedImage == null)
                return;

            pressedImage.setPosition(getX() + padding, getY() + padding);
            pressedImage.draw(batcher, parentAlpha);
        }
    }
}
