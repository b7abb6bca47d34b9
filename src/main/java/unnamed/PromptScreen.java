/*
 * Public holder that pairs an owning GameScreen with a state byte, an image and an active flag;
 * only the owner is set on construction, and the screen starts inactive.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PromptScreen
{
    public GameScreen owner;
    public byte state;
    public Image image;
    public boolean active = false;

    public PromptScreen( GameScreen owner )
    {
        this.owner = owner;
    }
}
