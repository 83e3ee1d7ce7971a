/**
 * A painted road-side effect that is no sprite: a coloured band or marks across the road, or the
 * boss, kept in GameScreen's trackEffects list and drawn by RoadRenderer.drawEffect.
 */
public final class Effect {

    // What is drawn: 0 = short marks, 1 = a band across the road, 2 = the boss sprite.
    public byte kind;

    // Track distance ahead of the player; counted down as the player drives.
    public int distance;

    // RGB colour of the band or marks, for Graphics.setColor.
    public int color;
}
