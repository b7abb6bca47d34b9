/*
 * Draws one layered, rounded box on a 240 by 320 area and routes key presses while it is shown.
 * showText and showMessage wrap text into lines and centre the box vertically. showQuestion
 * instead sets up a fixed-size answer box in mode 3. paint draws the frame and then content chosen
 * by mode, while handleKey closes the box or passes keys to the stored listener. The public
 * visible flag is the shared switch: paint and handleKey do nothing while it is false, and
 * listeners may clear it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageDialog
{
    /**
     * Read and cleared from outside, for example by key listeners, to dismiss the dialog.
     */
    public boolean visible;
    private String lines[];
    private static int lineHeight = 20;
    /**
     * Selects content and key handling: 0 closes on any key, 1 adds yes/no labels, 2 adds a back
     * label, 3 shows an answer with an image.
     */
    private int mode;
    private long timeout;
    private long elapsed;
    private int margin;
    private int top;
    private int height;
    private KeyListener listener;
    private boolean showImage;
    private int scroll;

    public MessageDialog()
    {
        margin = 22;
        scroll = 0;
        visible = false;
    }

    public final void handleKey( int key )
    {
        // Keys are ignored while hidden; mode 0 closes on any key, modes 1 to 3 hand the key to
        // the listener or close if none is set, and other modes do nothing.
        if( !visible )
        {
        }
        else if( mode == 0 )
            visible = false;
        else
            if( mode == 1 )
            {
                if( listener == null )
                    visible = false;
                else
                    listener.onKey( key );
            }
            else
                if( mode == 2 )
                {
                    if( listener == null )
                        visible = false;
                    else
                        listener.onKey( key );
                }
                else
                    if( mode == 3 )
                    {
                        if( listener == null )
                            visible = false;
                        else
                            listener.onKey( key );
                    }
    }

    public final void showText( String text )
    {
        showMessage( text, 0, null );
    }

    public final void showMessage( String text, int kind, KeyListener listener )
    {
        this.listener = listener;
        // Breaks lines at '|' and at 240 - 3*22 = 174 pixels of small-font width.
        lines = UiUtils.wrapTextDelimited( text, DialogBox.smallFont, '|', 240 - 3 * margin );
        mode = kind;
        height = ( lines.length + 2 ) * lineHeight;
        // Shift binds after the subtraction, so three lines give height 100 and top (320-100)/2 =
        // 110; the extra 10 pixels are added after centring, making height 110.
        top = 320 - height >> 1;
        height += 10;
        elapsed = 0L;
        timeout = -1L;
        visible = true;
    }

    /**
     * Always uses mode 3 with a fixed box: top 80 and height 320 - 160 + 10 = 170; showImage picks
     * the yes or no image.
     */
    public final void showQuestion( String answer, int kind, KeyListener listener, boolean showImage )
    {
        this.listener = listener;
        this.showImage = showImage;
        scroll = 0;
        lines = new String[] { answer };
        mode = 3;
        top = 80;
        height = 320 - ( top << 1 );
        height += 10;
        elapsed = 0L;
        timeout = -1L;
        visible = true;
    }

    public final void paint( Graphics g )
    {
        if( !visible )
            return;
        int row = top + lineHeight;
        int anchor = Graphics.TOP | Graphics.HCENTER;
        // Box width is 240 - 44 = 196; the five fills, inset by 0, 2, 3, 5 and 7 pixels, draw the
        // layered border clipped to the box.
        int w = 240 - ( margin << 1 );
        g.setClip( margin, top, w, height );
        g.setColor( 0xFFFFFF );
        g.fillRoundRect( margin, top, w, height, 8, 8 );
        g.setColor( 0x226900 );
        g.fillRoundRect( margin + 2, top + 2, w - 4, height - 4, 8, 8 );
        g.setColor( 0xE9FF6C );
        g.fillRoundRect( margin + 3, top + 3, w - 6, height - 6, 8, 8 );
        g.setColor( 0xAED300 );
        g.fillRoundRect( margin + 5, top + 5, w - 10, height - 10, 8, 8 );
        g.setColor( 0xE0ED4A );
        g.fillRoundRect( margin + 7, top + 7, w - 14, height - 14, 8, 8 );
        g.setClip( 0, 0, 240, 320 );
        g.setColor( 0 );
        switch( mode )
        {
        default:
            break;

        case 0: //按任意键关闭
            for( int i = 0; i < lines.length; i++ )
            {
                g.drawString( lines[ i ], margin + 8, row, 0 );
                row += lineHeight;
            }

            if( timeout != -1L )
            {
                elapsed++;
                if( elapsed > timeout )
                    visible = false;
            }
            break;

        //选是、否处理
        case 1:
            for( int i = 0; i < lines.length; i++ )
            {
                g.drawString( lines[ i ], margin + 8, row, 0 );
                row += lineHeight;
            }
            g.setColor( 0xFF0000 );
            g.drawString( "是", margin + 15, row, 0 );
            g.drawString( "否", ( 240 - margin ) - 30, row, 0 );
            break;

        case 2: //显示返回
            for( int i = 0; i < lines.length; i++ )
            {
                g.drawString( lines[ i ], margin + 8, row, 0 );
                row += lineHeight;
            }
            g.setColor( 0xFF0000 );
            g.drawString( "返回", 200 - margin, row, 0 );
            break;
        
        case 3: //显示答案图片
	        g.setColor( 0 );
	        // Advances the marquee by 2 pixels per paint and wraps to 0 once it passes the full
	        // prompt width.
	        scroll += 2;
	        if( scroll > DialogBox.smallFont.stringWidth( "正确答案：" + lines[ 0 ] ) )
	            scroll = 0;
	
	        row = top + 20;
	        if( showImage )
	        {
	            g.drawImage( GameState.instance.yesImage, 120, row, anchor );
	        }
	        else
	        {
	            g.drawImage( GameState.instance.noImage, 120, row, anchor );
	        }
	        g.setColor( 0xFF0000 );
	        row += 50;
	        g.setClip( margin + 15, row, 240 - ( margin << 1 ) - 30, 30 );
	        // Text wider than 196 pixels scrolls left from x = 120 inside a 166-pixel clip
	        // starting at x = 37; shorter text is drawn still at x = 37.
	        if( DialogBox.smallFont.stringWidth( "正确答案：" + lines[ 0 ] ) > 240 - ( margin << 1 ) )
	        {
	            g.drawString( "正确答案：" + lines[ 0 ], 120 - scroll, row, 0 );
	        }
	        else
	        {
	            g.drawString( "正确答案：" + lines[ 0 ], margin + 15, row, 0 );
	        }
	        g.setClip( 0, 0, 240, 320 );
	        g.setColor( 255 );
	        // With the question box this button lands at y = 80 + 170 - 40 = 210.
	        g.drawImage( GameState.instance.sureImage, 120, top + height - 40, anchor );
            break;
        }
    }
}
