/**
 * The item the player holds, kept as the only entry of GameScreen's heldItems list until it is
 * used; type 1..6 picks the item and its HUD icon.
 */
public final class InputEvent {

    /**
     * Public and not final, so the held item can be changed in place while it sits in heldItems.
     */
    public int type;
}
