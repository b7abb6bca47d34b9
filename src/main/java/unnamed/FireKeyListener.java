/*
 * Handles a dialog key; only key code -5 acts: it clears the owner's chosen answer, unlocks engine
 * input, stops animation, hides the shared dialog, disables the owner's timer, then resets the
 * engine.
 */
package unnamed;

final class FireKeyListener implements KeyListener
{
    private final GameState owner;

    FireKeyListener( GameState owner )
    {
        this.owner = owner;
    }

    public final void onKey( int _key )
    {
        if( _key == -5 )
        {
            owner.chosenAnswer = 0;
            GameEngine.currentEngine().inputLocked = false;
            GameEngine.currentEngine().animating = false;
            DialogBox.instance.visible = false;
            owner.setTimerEnabled( false );
            GameEngine.currentEngine().reset();
        }
    }

}
