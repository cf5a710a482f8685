/*
 * Animates one sprite moving leftward. The constructor loads a frame set shared by all instances,
 * spawn places the sprite at the right with a random row and speed, update moves it and ping-pongs
 * its frame, and render draws it while it is active.
 */
package unnamed;

public class Sprite {
    int frame;
    int posX;
    int posY;
    int speed;
    int[] offsetsX;
    int[] offsetsY;
    static Frame[] frames;
    int frameTimer;
    static int minX;
    static int frameCount;
    boolean active;
    boolean forward;

    public Sprite() {
        this.speed = 0;
        this.offsetsX = new int[0];
        this.offsetsY = new int[0];
        this.frameTimer = 0;
        this.active = false;
        if (frames == null) {
            frames = Resources.loadSpriteSet(7169);
        }
    }
    public void spawn() {
        this.active = true;
        this.forward = true;
        this.posY = 125 + Actor.randomBelow(60);
        this.speed = 1 + Actor.randomBelow(2);
        // Since minX is 20, this works out to screenWidth minus the first frame's width.
        this.posX = GameScreen.screenWidth - Sprite.minX - frames[0].getWidth(0) + 20;
    }
    public void render(final Graphics graphics) {
        if (this.active) {
            final int frame = this.frame;
            int yOffset;
            // Frames 3 and 4 are drawn 1 and 4 pixels lower; subtracting the frame height puts the
            // sprite's bottom at posY.
            if (frame == 3) {
                yOffset = 1;
            }
            else if (frame == 4) {
                yOffset = 4;
            }
            else {
                yOffset = 0;
            }
            Sprite.frames[this.frame + 0].draw(graphics, this.posX - 20, yOffset + (this.posY - Sprite.frames[this.frame + 0].getHeight(0)), 0);
        }
    }
    public boolean isActive() {
        return this.active;
    }
    public void update() {
        if (this.active) {
            this.posX -= this.speed;
            ++this.frameTimer;
            // The frame changes on every second tick.
            if (this.frameTimer > 1) {
                if (this.forward) {
                    ++this.frame;
                }
                else {
                    --this.frame;
                }
                this.frameTimer = 0;
            }
            // With frameCount 5 the frames run 0,1,2,3,4,3,2,1,0,1, so neither end is shown twice
            // in a row.
            if (this.forward && this.frame > Sprite.frameCount - 1) {
                this.forward = false;
                this.frame = Sprite.frameCount - 2;
            }
            else if (!this.forward && this.frame < 0) {
                this.forward = true;
                this.frame = 1;
            }
            // Once it passes minX the sprite stays inactive until spawn is called again.
            if (this.posX < Sprite.minX) {
                this.active = false;
            }
        }
    }

    static {
        Sprite.minX = 20;
        Sprite.frameCount = 5;
    }
}
