package unnamed;

/* 
Keeps a reference to the engine and changes its state based on the key pressed.
*/

final class BackKeyListener implements KeyListener
{
    private final GameScreen engine;

    BackKeyListener( GameScreen engine )
    {
        this.engine = engine;
    }

    public final void onKey( int _key )
    {
        if( _key == -6 )
        {
            engine.openMoreGames( true );
            DialogBox.instance.visible = false;
        }
        else
            if( _key == -7 )
            {
                DialogBox.instance.visible = false;
            }
    }
}
