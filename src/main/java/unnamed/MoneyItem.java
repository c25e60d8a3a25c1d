/*
 * A pickup sprite that is removed when it is over a non-empty cell of the level's object layer or
 * when it touches the player. Kind 77 homes toward the player at speed 8 while actionId is 0 and
 * pays out gold on contact; other kinds simply disappear on contact.
 */
package unnamed;

public class MoneyItem extends Sprite
{

    public void update()
    {
        if(kind == 77 && isActiveAt(1))
            setState(0, false);
        // The position is turned into a cell and clamped, so an off-map position reads the nearest
        // edge cell.
        int i = posX;
        int j = posY;
        int col = i / Actor.level.background.tileW;
        int row = j / Actor.level.background.tileH;
        i = Util.clamp(col, 0, Actor.level.background.cols - 1);
        j = Util.clamp(row, 0, Actor.level.background.rows - 1);
        byte tile = Actor.level.background.objectLayer.tileBytes[j * Actor.level.background.cols + i];
        if(actionId == 0 && kind == 77)
        {
            setAngle(angleTo(Sprite.player));
            setSpeed(8);
            computeVector();
            updateFlip();
        }
        // This test runs before the player check, so an item over a filled cell is removed without
        // being collected.
        if(tile != -1)
        {
            setSpeedXY(0, 0);
            reset(false);
            return;
        }
        if(collidesWith((Actor)Sprite.player, true))
        {
            if(kind == 77)
            {
                setSpeedXY(0, 0);
                giveMoney();
            } else
            {
                doNothing();
            }
            reset(false);
            return;
        }
    }

    public void afterCopy()
    {
    }

    /**
     * actionId 2 pays a fixed 100. Other values pay randomRange(1, 10), or randomRange(20, 30)
     * when the difficulty level is below 1, and show the amount through Screen.textBuffer after
     * Dialog.clear.
     */
    private void giveMoney()
    {
        if(actionId == 2)
        {
            Sprite.player.addGold(100);
            Actor.level.showMessage("金钱+100");
        } else
        {
            int amount = randomRange(1, 10);
            if(Monster.getDifficultyLevel() < 1)
                amount = randomRange(20, 30);
            Sprite.player.addGold(amount);
            Dialog.clear();
            Screen.textBuffer.append("金钱+");
            Screen.textBuffer.append(amount);
            Actor.level.showMessage(Screen.textBuffer.toString());
        }
    }

    private void doNothing()
    {
    }

    public void setState(int state, boolean force)
    {
        super.setState(state, force);
    }

    public void draw(CanvasGraphics canvas, int x, int y)
    {
        super.draw(canvas, x, y);
    }

    void updateFlip()
    {
        updateDirection();
    }

    void attach(Sprite owner, int xoffset, int yoffset)
    {
        setPositionOffset(owner, xoffset, yoffset);
    }
}
