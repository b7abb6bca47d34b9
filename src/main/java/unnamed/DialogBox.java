/*
 * Holds shared UI state in static fields set once at class load: two bold system fonts, the small
 * font's height, one shared dialog and one scroller.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class DialogBox
{
    public static ScrollingText scroller;

    public static long highScore;
    public static Font smallFont;
    public static Font largeFont;
    public static int ascentOffset;
    public static MessageDialog instance;

    static
    {
        smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
        largeFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );
        ascentOffset = smallFont.getHeight();
        instance = new MessageDialog();
        scroller = new ScrollingText();
    }
}
