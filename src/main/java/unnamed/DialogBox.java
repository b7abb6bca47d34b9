package unnamed;

import javax.microedition.lcdui.Font;

public final class DialogBox
{
    public static ScrollingText scroller;

    public static long score;
    public static Font smallFont;
    public static Font largeFont;
    public static int ascentOffset;
    public static MessageDialog instance;

    static
    {
        smallFont = Font.getFont( 0, 1, 8 );
        largeFont = Font.getFont( 0, 1, 16 );
        ascentOffset = smallFont.getHeight();
        instance = new MessageDialog();
        scroller = new ScrollingText();
    }
}
