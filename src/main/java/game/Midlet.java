/*
 * Creates one shared GameScreen on the first startApp and passes it this MIDlet; later starts
 * reuse it, and pausing calls its hideNotify.
 */
package game;

import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class Midlet extends MIDlet
{
    public static GameScreen engine = null;

    public void startApp()
    {
        if( engine == null )
        {
            engine = new GameScreen();
            engine.display( this );
        }
    }

    public void pauseApp()
    {
        engine.hideNotify();
    }

    public void destroyApp( boolean unconditional )
    {
    }
}
