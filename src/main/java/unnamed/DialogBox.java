package unnamed;

import javax.microedition.lcdui.Font;

public final class DialogBox
{
    public static ScrollingText menu;

    public static long tick;
    public static Font smallFont;
    public static Font largeFont;
    public static MessageDialog dialog;

    static
    {
        smallFont = Font.getFont( 0, 1, 8 );
        largeFont = Font.getFont( 0, 1, 16 );
        dialog = new MessageDialog();
        menu = new ScrollingText();
    }
}
