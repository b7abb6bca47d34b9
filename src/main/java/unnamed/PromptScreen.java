package unnamed;

import javax.microedition.lcdui.Image;

public final class PromptScreen
{
    public GameScreen engine;
    public byte kind;
    public Image image;
    public boolean selected = false;

    public PromptScreen( GameScreen engine )
    {
        this.engine = engine;
    }
}
