/*
 * Drives a map enemy that patrols near its spawn point, chases the player once they come close,
 * and walks back home when the player escapes. Each call to update runs one frame of a three-state
 * machine kept in state. It reads the player from app.GameManager.mainPlayer and the wall grid
 * from the scene manager. Catching the player pauses the game, sends the enemy home and hides it
 * for a while; draw paints it relative to the camera only while it is active.
 */
package unnamed;

public final class Enemy {
    /**
     * Template shared by every enemy; each instance copies it into its own body.
     */
    private static final Sprite2 sprite =
            new Sprite2("/mingguai.sprite", "/mingguai.png");

    private boolean forward;
    private int homeX;
    private int homeY;
    private int nextX;
    private int nextY;
    private boolean active = true;
    private int targetX;
    private int targetY;
    private Sprite2 body = new Sprite2();
    private int speed;
    /**
     * Direction chosen at construction, restored each time a chase begins so patrols restart the
     * same way.
     */
    private boolean startForward;
    // 0 = patrolling, 1 = chasing the player, 2 = walking back home
    private int state;
    private int moveType;
    private Camera camera;
    /**
     * Set when the spawn position already overlaps a wall; a blocked enemy still chases but never
     * patrols.
     */
    private boolean blocked = false;

    /**
     * Counts updates while inactive, after the player has been caught.
     */
    private int pauseCounter = 0;
    /**
     * Pixels walked since the last patrol turn.
     */
    private int stepCounter = 0;

    public Enemy(int x, int y) {
        this.forward = false;
        this.speed = 1;
        this.camera = app.GameManager.camera;

        homeX = x;
        homeY = y;
        targetX = x;
        targetY = y;
        body.copyFrom(sprite);
        body.setPosition(x, y);
        moveType = GameUtils.randomBelow(1);
        forward = GameUtils.randomBelow(1) != 0;
        startForward = forward;
        // The wall check must follow setPosition, since it tests the body's collision box at its
        // spawn point.
        if (hitsWall()) {
            blocked = true;
        }
    }

    public final void update() {
        // Hiding lasts 201 updates: the counter must exceed 200 before the enemy becomes active
        // again.
        if (!active) {
            pauseCounter++;
            if (pauseCounter > 200) {
                pauseCounter = 0;
                active = true;
            }
            return;
        }

        switch (state) {
            case 0:
                int playerX = app.GameManager.mainPlayer.getX();
                // The 16-pixel upward shift puts the point at the middle of the player's
                // 32-pixel-high box, whose bottom is at getY.
                int playerY = app.GameManager.mainPlayer.getY() - 16;
                int enemyX = body.getCollisionX(0) + body.getCollisionWidth(0) / 2;
                int enemyY = body.getCollisionY(0) + body.getCollisionHeight(0) / 2;

                // Squared distance within 1444, which is 38 squared, starts a chase; for example,
                // offsets of 30 and 20 give 1300.
                if ((playerX - enemyX) * (playerX - enemyX) + (playerY - enemyY) * (playerY - enemyY) <= 1444) {
                    if (!Game.paused) {
                        state = 1;
                        // The chase leash is centred on this point, near where the enemy first
                        // noticed the player.
                        targetX = enemyX + 10;
                        targetY = enemyY + 10;
                        stepCounter = 0;
                        forward = startForward;
                    }
                    return;
                }

                if (blocked) {
                    return;
                }
                switch (moveType) {
                    case 0:
                        nextX = body.getX();
                        // The next point is one step against the travel direction used below. On a
                        // wall hit the enemy is put there and its direction flips.
                        nextY = forward ? body.getY() - speed : body.getY() + speed;
                        break;
                    case 1:
                        nextX = forward ? body.getX() - speed : body.getX() + speed;
                        nextY = body.getY();
                        break;
                    case 2:
                        nextX = forward ? body.getX() - speed : body.getX() + speed;
                        nextY = forward ? body.getY() - speed : body.getY() + speed;
                        break;
                }

                if (hitsWall()) {
                    forward = !forward;
                    body.setPosition(nextX, nextY);
                }

                // With speed 1 the enemy turns after 36 pixels of travel, once the counter reaches
                // 36.
                if (stepCounter > 35) {
                    stepCounter = 0;
                    forward = !forward;
                }

                stepCounter = stepCounter + speed;

                switch (moveType) {
                    case 0:
                        body.setY(forward ? body.getY() + speed : body.getY() - speed);
                        break;
                    case 1:
                        body.setX(forward ? body.getX() + speed : body.getX() - speed);
                        break;
                    case 2:
                        body.setPosition(forward ? body.getX() + speed : body.getX() - speed,
                                forward ? body.getY() + speed : body.getY() - speed);
                        break;
                }
                break;

            case 1:
                int enemyLeft = body.getCollisionX(0);
                int enemyTop  = body.getCollisionY(0);
                int enemyW    = body.getCollisionWidth(0);
                int enemyH    = body.getCollisionHeight(0);

                // Player box is 16 wide and 32 tall, centred on getX and ending at getY.
                int playerLeft = app.GameManager.mainPlayer.getX()-8;
                int playerTop  = app.GameManager.mainPlayer.getY() - 32;
                if (GameUtils.rectsOverlap(playerLeft, playerTop, 16, 32, enemyLeft, enemyTop, enemyW, enemyH)) {
                    Game.setPaused(true);
                    body.setPosition(homeX, homeY);
                    active = false;
                    state = 0;
                    return;
                }

                // Distance from the player's centre to the leash point; beyond 80 pixels, since
                // 6400 is 80 squared, the chase ends.
                int dx = playerLeft+8 - targetX;
                int dy = playerTop+16 - targetY;

                if (dx * dx + dy * dy <= 6400) {

                    int magnitude;
                    // The step ramps up on each chase frame: 0, 1, 2, 3, then stays at 4 until
                    // chaseCount is reset.
                    if (chaseCount < 4) {
                        magnitude = chaseCount++;
                    } else {
                        magnitude = 4;
                    }
                    // Each bit that collisionMask sets moves the enemy toward the player on that
                    // side. For example, an enemy fully above gets bit 0x1 and moves down.
                    if ((collisionMask(enemyLeft, enemyTop, enemyW, enemyH, playerLeft, playerTop, 16) & 1) != 0) {
                        body.move(0, magnitude);
                    }
                    if ((collisionMask(enemyLeft, enemyTop, enemyW, enemyH, playerLeft, playerTop, 16) & 0x10) != 0) {
                        body.move(0, -magnitude);
                    }
                    if ((collisionMask(enemyLeft, enemyTop, enemyW, enemyH, playerLeft, playerTop, 16) & 0x100) != 0) {
                        body.move(magnitude, 0);
                    }
                    if ((collisionMask(enemyLeft, enemyTop, enemyW, enemyH, playerLeft, playerTop, 16) & 0x1000) != 0) {
                        body.move(-magnitude, 0);
                    }
                    return;
                }

                // Once the player is out of range, the enemy turns back home and the step ramp
                // restarts on the next chase.
                state = 2;
                chaseCount = 0;
                return;

            case 2:
                int curX = body.getX();
                int curY = body.getY();

                // Steps one pixel per update, diagonally until one axis lines up, then straight
                // along the other.
                if ( homeX>curX &&  homeY>curY ) {
                    body.setPosition(body.getX()+1, body.getY()+1);
                } else if ( homeX>curX &&  homeY<curY ) {
                    body.setPosition(body.getX()+1, body.getY()-1);
                } else if ( homeX<curX &&  homeY>curY ) {
                    body.setPosition(body.getX()-1, body.getY()+1);
                } else if ( homeX<curX &&  homeY<curY ) {
                    body.setPosition(body.getX()-1, body.getY()-1);
                } else if ( homeX>curX ) {
                    body.setX(body.getX()+1);
                } else if ( homeX<curX ) {
                    body.setX(body.getX()-1);
                } else if ( homeY<curY ) {
                    body.setY(body.getY()-1);
                } else if ( homeY>curY ) {
                    body.setY(body.getY()+1);
                }

                // Compares the position from before this update's step, so state returns to 0 one
                // update after arriving.
                if ((curX == homeX) && (curY ==  homeY)) {
                   body.setPosition( homeX,  homeY);
                    state = 0;
                }
                break;
        }
    }

    public final void draw(OffsetGraphics g) {
        if (!active) {
            return;
        }
        // Shifts the sprite by the camera position so world coordinates map to screen coordinates.
        body.setDrawOffset(-camera.getX(), -camera.getY());
        body.paint(g);
    }

    /**
     * Tests the body's collision box against every wall cell, so the cost grows with the map's
     * width times its height.
     */
    private boolean hitsWall() {
        if (app.GameCanvas.sceneManager.mapScene == null) {
            return false;
        }
        boolean[][] walls = app.GameCanvas.sceneManager.mapScene.getWalls();
        int width  = app.GameCanvas.sceneManager.mapScene.getWidth();
        int height = app.GameCanvas.sceneManager.mapScene.getHeight();

        for (int ty = 0; ty < height; ty++) {
            for (int tx = 0; tx < width; tx++) {
                if (walls[ty][tx]) {
                    // Each wall cell covers a 16 by 16 pixel square, so shifting by 4 turns the
                    // cell index into pixels.
                    int wallLeft = tx << 4;
                    int wallTop = ty << 4;
                    if (GameUtils.rectsOverlap(wallLeft, wallTop, 16, 16, body.getCollisionX(0), body.getCollisionY(0),
                            body.getCollisionWidth(0), body.getCollisionHeight(0))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Bits: 0x1 = above, 0x10 = below, 0x100 = left of, 0x1000 = right of the 16-pixel target box
    private static int collisionMask(int l1,int t1,int w1,int h1,int l2,int t2,int size) {
        int mask = 0;
        // Each test allows 3 pixels of overlap. For example, t1 plus h1 equal to 10 with t2 equal
        // to 8 sets 0x01, since 10 is less than 11.
        if (t1 + h1 < t2 + 3)         mask |= 0x01;
        if (t1 > t2 + 16 - 3)         mask |= 0x10;
        if (l1 + w1 < l2 + 3)         mask |= 0x100;
        if (l1 > l2 + 16 - 3)         mask |= 0x1000;
        return mask;
    }

    
  
    /**
     * Chase frames so far, capped at 4, used as the movement step.
     */
    private int chaseCount;
}
