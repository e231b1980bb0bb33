package mivevan;

import javax.microedition.lcdui.Canvas;

/**
 * Turns a phone's own key codes into the codes the screens handle: -1 up, -2 down, -3 left, -4
 * right, -5 fire, -6 and -7 the soft keys, and the digits 48 to 57. Those pass unchanged; another
 * key whose game action is up, down, left, right or fire becomes that code.
 */
public final class KeyMapper {
    private static KeyMapper mapper;
    private final Canvas canvas;

    private KeyMapper(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * The mapper of the canvas; one is made the first time and kept.
     */
    static KeyMapper forCanvas(Canvas canvas) {
        if (mapper == null || mapper.canvas != canvas) {
            mapper = new KeyMapper(canvas);
        }
        return mapper;
    }

    final int map(int keyCode) {
        if ((keyCode >= -7 && keyCode <= -1) || (keyCode >= 48 && keyCode <= 57)) {
            return keyCode;
        }
        int action;
        try {
            action = canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException ex) {
            return keyCode;
        }
        switch (action) {
            case Canvas.UP:
                return -1;
            case Canvas.DOWN:
                return -2;
            case Canvas.LEFT:
                return -3;
            case Canvas.RIGHT:
                return -4;
            case Canvas.FIRE:
                return -5;
            default:
                return keyCode;
        }
    }
}
