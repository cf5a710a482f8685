/*
 * Draws a menu of five rows, string entries 12 to 16, each framed by a left cap, repeated middle
 * pieces and a right cap, and moves the highlight kept in canvas.level.pendingAction. draw paints
 * the level background and overlay, then drawRows, which calls drawRow for each row to draw its
 * frame and pick the normal or selected font before drawing the label. The two font sprite sets
 * are static and loaded by the constructor along with the frame sprites.
 */
package unnamed;

public class MainMenu {
    GameScreen canvas;
    boolean focused = false;
    private Frame[] menuSprites;
    public static Frame[] normalItems;
    public static Frame[] selectedItems;
    private int middleCount = 2;
    public int titleY = 0;
    public int titleX = 0;
    public int rowSpacing = 5;
    public int titleWidth = 0;
    public int rowLimit = 6;
    public int titleHeight = 0;

    /**
     * The cache is cleared once all three sprite sets are held here, and the level starts scrolled
     * to -40.
     */
    public MainMenu(GameScreen canvas) {
        this.canvas = canvas;
        normalItems = Resources.loadSpriteSet(3074);
        selectedItems = Resources.loadSpriteSet(10240);
        this.canvas.setItems(normalItems);
        this.canvas.setItems(selectedItems);
        menuSprites = Resources.loadSpriteSet(3075);
        canvas.level.scrollY = -40;
        Resources.clearCache();
    }

    /**
     * Frame width used to center the rows horizontally in drawRow.
     */
    private int totalWidth() {
        return menuSprites[0].width + menuSprites[2].width
                + middleCount * menuSprites[1].width;
    }

    private void drawRows(Graphics g, int entry, int lastEntry) {
        canvas.setItems(normalItems);
        // Menu entries entry through lastEntry are drawn in successive rows from 0; each row's
        // frame is drawn first, and drawRow also chooses the font for its label.
        for (int row = 0; entry <= lastEntry; row++) {
            drawRow(g, row, entry);
            // Labels use 155 as their base while frames in drawRow use 150, so each label sits 5
            // pixels lower than its frame's top; both step by rowSpacing plus the cap height.
            int rowTop = 155 + (rowSpacing +
                    menuSprites[0].getHeight(0)) * row;
            int rowY = rowTop + (0 + canvas.level.scrollY);
            int textY = rowY + ((canvas.getUiHeight()
                    + (menuSprites[0].getHeight(0) >> 1)) >> 1);
            // Centers the label on screen, then shifts it right by a third of a middle piece and
            // left by 15.
            int centeredX = menuSprites[1].getWidth(0) / 3 + (GameScreen.screenWidth -
                            canvas.getTextWidth(canvas.getString(entry))) / 2;
            int textX = centeredX + -15;
            if (entry == 13) {
                // This row shows its label followed by the current on/off state
                String s = canvas.pendingSound ? canvas.getString(62).toUpperCase()
                        : canvas.getString(64).toUpperCase();
                s = canvas.getString(entry) + s;
                int labelX = menuSprites[1].getWidth(0) / 3 + (GameScreen.screenWidth -
                                canvas.getTextWidth(s)) / 2;
                int shiftedX = labelX + -15;
                canvas.drawString(g, s, shiftedX, textY - menuSprites[
                                1].offsetY, canvas.lineHeight);
            } else {
                canvas.drawString(g, canvas.getString(entry).
                        toUpperCase(), textX, textY - menuSprites[1].offsetY, canvas.lineHeight);
            }

            entry++;
        }

    }

    private void drawRow(Graphics g, int row, int index) {
        int rowTop = 150 + (rowSpacing +
                menuSprites[0].getHeight(0)) * row;
        int rowY = rowTop + 0;
        // The left cap is placed from the screen center and 25 pixels further left, while the
        // middle pieces start from leftX, the centered frame's left edge.
        int leftEdge = GameScreen.centerX - menuSprites[0].width - menuSprites[1].width;
        int x = leftEdge + 0;
        int leftX = (GameScreen.screenWidth - totalWidth()) / 2;
        if (canvas.level.pendingAction == index
                && canvas.pointerMoved) {
            menuSprites[0].draw(g, x - 25, rowY + canvas.level.scrollY, 0);
        } else {
            menuSprites[0].draw(g, x - 25, rowY + canvas.level.scrollY, 0);
        }
        // Runs middleCount + 1 times; afterwards x holds the last middle piece's position, which
        // places the right cap.
        for (int segment = 0; segment <= middleCount; segment++) {
            x = leftX + menuSprites[0].getWidth(0) + 0 + menuSprites[1].getWidth(0) * segment;
            if (canvas.level.pendingAction == index
                    && canvas.pointerMoved)
                menuSprites[1].draw(g, x - (menuSprites[1].width >> 1) - 1,
                        rowY + canvas.level.scrollY, 0);
            else
                menuSprites[1].draw(g, x - (menuSprites[1].width >> 1) - 1,
                        rowY + canvas.level.scrollY, 0);
        }

        // Only the first row records the title geometry, whose width covers middleCount + 1 middle
        // pieces and two left caps.
        if (row == 0) {
            titleX = leftX - (menuSprites[0].width >> 1);
            titleY = 20;
            titleHeight = menuSprites[0].getHeight(0);
            titleWidth = (middleCount + 1) * menuSprites[1].getWidth(0) + menuSprites[0].getWidth(0) * 2;
        }
        if (canvas.level.pendingAction == index
                && canvas.pointerMoved) {
            menuSprites[2].draw(g, x + (menuSprites[1].getWidth(0) >> 1), rowY
                    + canvas.level.scrollY, 0);
        } else {
            menuSprites[2].draw(g, x + (menuSprites[1].getWidth(0) >> 1), rowY
                    + canvas.level.scrollY, 0);
        }
        // The selected font applies to the selected row's label.
        if (canvas.level.pendingAction == index) {
            canvas.setItems(selectedItems);
        } else {
            canvas.setItems(normalItems);
        }
    }

    /**
     * Keeps pendingAction cycling through 12 to 16: stepping back from 12 gives 16, and stepping
     * forward from 16 gives 12.
     */
    private void moveCursor(boolean previous) {
        if (previous) {
            canvas.level.pendingAction--;
            if (canvas.level.pendingAction < 12)
                canvas.level.pendingAction = 16;
        } else {
            canvas.level.pendingAction++;
            if (canvas.level.pendingAction > 16)
                canvas.level.pendingAction = 12;
        }
    }

    public void onShow() {
    }

    public void drawItem(Graphics g, int i, int j,
                         int k) {
        // Draws sprite i horizontally centered on j plus 10, resting on the bottom edge of the
        // screen.
        menuSprites[i].draw(g, j - (menuSprites[i].getWidth(0) >> 1) + 10, GameScreen.screenHeight
                - menuSprites[i].getHeight(0), 0);
    }

    /**
     * True moves the highlight back one entry, false moves it forward one.
     */
    public void setFocused(boolean focus) {
        focused = focus;
        moveCursor(focus);
    }

    public void draw(Graphics g) {
        canvas.level.drawBackground(g, canvas.level.backBuffer);
        canvas.level.paintMenuOverlay(g);
        int i = GameScreen.centerX;
        menuSprites[0].getWidth(0);
        int j = menuSprites[1].getWidth(0) / 2;
        // Entries 12 to 16 match the range moveCursor keeps pendingAction in.
        drawRows(g, 12, 16);
        canvas.level.drawMessagePair(g, 76, 76);
    }

    public void update() {
    }
}
