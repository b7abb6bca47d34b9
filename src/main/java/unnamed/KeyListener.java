/*
 * Single-method callback that receives an integer key code; BackKeyListener implements it.
 */
package unnamed;

public interface KeyListener
{
    void onKey( int key );
}
