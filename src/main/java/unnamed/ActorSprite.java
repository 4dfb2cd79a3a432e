/*
 * Animated sprite that maps action states 0 to 9 onto animation ids and reports progress to a
 * Lifecycle listener. Callers fill frameTable with setFrameEntry and frameIndices with
 * setFrameIndices, then switch states with setFrame or setFrameState. State 9 picks a standing or
 * moving animation from the row and column packed in stateKey. States 4 to 7 clear ready, so paint
 * can fire onHitFrame at the first frame with a collision box. finishAction then ends the action,
 * warns when no such frame came, or moves on to the queued pendingFrame. moveTo and moveWithin
 * place the sprite relative to Hero positions.
 */
package unnamed;

public final class ActorSprite extends Sprite2 {
    public short id;
    public byte flags = 0;
    /**
     * One frame list per state 0 to 8, each starting empty; setFrameState reads element 0, so a
     * state needs at least one entry before it is entered.
     */
    private byte[][] frameTable = new byte[9][0];
    /**
     * State 9 indexes this as row * 2 + column; setFrameDelay changes entries 1, 3, 5 and 7, the
     * column-1 entry of each of the four rows.
     */
    private byte[] frameIndices;
    public byte weaponSlot;
    public byte speed = 8;
    private Lifecycle listener;
    /**
     * Packs row << 8 | column; setDirection changes only the row and keeps the column.
     */
    private int stateKey;
    /**
     * False from entering a state 4 to 7 until paint sees a collision box; finishAction raises a
     * warning if it is still false.
     */
    private boolean ready = true;
    /**
     * State to enter when the current animation finishes; -1 means none is queued.
     */
    private byte pendingFrame;
    private byte currentState;

    public final void setFrameEntry(byte state, byte frame) {
        byte[] entries;
        // Appends rather than replaces, so setFrameState only ever uses the first entry added for
        // a state.
        byte[] grown = GameUtils.growBytes(entries = this.frameTable[state], 1);
        grown[grown.length - 1] = frame;
        this.frameTable[state] = grown;
    }

    public final void setFrameIndices(byte[] indices) {
        this.frameIndices = indices;
    }

    public final void setListener(Lifecycle listener) {
        this.listener = listener;
    }

    public final void setStateKey(int row, int column) {
        if (this.frameTable == null) {
            return;
        } else if (this.stateKey == (row << 8 | column)) {
            return;
        }

        this.stateKey = row << 8 | column;
        this.setFrameState((byte)9, (byte)-1);
    }

    /** 朝向 0-3（下、上、左、右）选择站立或行走动作的行；其他值不变。 */
    public final void setDirection(byte direction) {
        if (direction >= 0 && direction < 4) {
            this.setStateKey(direction, this.stateKey & 255);
        }
    }

    public final void paint(OffsetGraphics g) {
        super.paint(g);
        if (!this.ready) {
            // In state 0 nothing fires and ready stays false; otherwise the first painted frame
            // with a nonzero collision width sets ready before notifying, so onHitFrame fires once
            // per action.
            if (this.currentState == 0) {
                return;
            }
            if (this.getCollisionWidth(0) != 0) {
                this.ready = true;
                if (this.listener != null) {
                    this.listener.onHitFrame();
                }
            }
        }
    }

    public final void moveWithin(Hero actor, Hero target, int mode) {
        try {
            int offsetX = 0;
            int offsetY = 0;
            // The default anchor is the negated point 2 of this sprite; when actor and target are
            // the same Hero, point 0 is used and no cell offset is added.
            int anchorX = -this.getPointX(2);
            int anchorY = -this.getPointY(2);
            if (actor.equals(target)) {
                anchorX = -this.getPointX(0);
                anchorY = -this.getPointY(0);
            } else {
                // Offset from point 0 to point 2 of the actor's cell, added to both coordinates.
                offsetX = actor.getCell().getPointX(2) - actor.getCell().getPointX(0);
                offsetY = actor.getCell().getPointY(2) - actor.getCell().getPointY(0);
            }

            // Only a target facing direction 1 in mode 1 moves the sprite 30 pixels further right;
            // any other mode falls through to the default placement.
            switch(target.stats.direction) {
                case 1:
                    if (mode == 1) {
                        super.setPosition(actor.posX + anchorX + 30 + offsetX, actor.posY + anchorY + offsetY);
                        super.setPosition(actor.posX + anchorX + 30 + offsetX, actor.posY + anchorY + offsetY);
                        return;
                    }
                default:
                    super.setPosition(actor.posX + anchorX + offsetX, actor.posY + anchorY + offsetY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setFrameDelay(short delay) {
        if (this.frameIndices == null) {
            return;
        }
        this.setActionDelay(this.frameIndices[1], delay);
        this.setActionDelay(this.frameIndices[3], delay);
        this.setActionDelay(this.frameIndices[5], delay);
        this.setActionDelay(this.frameIndices[7], delay);
    }

    public final byte setFrame(byte state) {
        return this.setFrameState(state, (byte)-1);
    }

    public final byte setFrameState(byte state, byte next) {
        // Without frameIndices, state 9 falls back to state 0.
        if (state == 9 && this.frameIndices == null) {
            state = 0;
        }

        this.currentState = state;
        byte frame = 0;
        // Negative states skip the lookup and return -1 from the default branch; states above 9
        // lie outside frameTable.
        if (state >= 0 && state != 9) {
            frame = this.frameTable[this.currentState][0];
        }

        switch(this.currentState) {
            case 0:
            case 1:
            case 3:
            case 8:
                break;
            // A negative first frame in state 2 ends the sequence: the listener gets
            // onAnimationEnd and no animation starts.
            case 2:
                if (frame < 0) {
                    if (this.listener != null) {
                        this.listener.onAnimationEnd();
                    }

                    return -1;
                }

                this.pendingFrame = next;
                super.setAnimation(frame);
                return 1;
            case 4:
            case 5:
            case 6:
            case 7:
                // Arms the collision check that paint performs.
                this.ready = false;
                break;
            case 9:
                this.pendingFrame = next;
                // Example: stateKey 513 (row 2, column 1) gives index (2 << 1) + 1 = 5.
                super.setAnimation(this.frameIndices[(this.stateKey >>> 8 << 1) + (this.stateKey & 255)]);
                return 1;
            default:
                return -1;
        }

        // Returns 1 when an animation starts and -1 otherwise; a negative frame leaves
        // pendingFrame untouched.
        if (frame < 0) {
            return -1;
        } else {
            this.pendingFrame = next;
            super.setAnimation(frame);
            return 1;
        }
    }

    public final void finishAction() {
        // State 2 reports onAnimationEnd here and still moves on to pendingFrame below.
        if (this.currentState == 2 && this.listener != null) {
            this.listener.onAnimationEnd();
        }

        if (this.currentState == 4 || this.currentState == 5 || this.currentState == 1 || this.currentState == 6 || this.currentState == 7) {
            if (this.listener != null) {
                // If the action is still not ready, none of its frames had a collision box, so a
                // popup names the model id and the kind of action.
                if (!this.ready) {
                    StringBuffer message = new StringBuffer();
                    message.append("模型ID" + this.id);
                    switch(this.currentState) {
                        case 4:
                            message.append("(攻击帧)");
                            break;
                        case 5:
                            message.append("(施法帧)");
                            break;
                        case 6:
                            message.append("(动作1帧)");
                            break;
                        case 7:
                            message.append("(动作2帧)");
                    }

                    message.append("没有碰撞!请检查动作文件！");
                    app.GameManager.showPopup(app.GameCanvas.sceneManager.getCurrentScene(), message.toString());
                }

                // With a listener, these actions always return to state 0 and report onActionEnd;
                // the state-0 call resets pendingFrame when it starts an animation.
                this.setFrameState((byte)0, (byte)-1);
                this.listener.onActionEnd();
                return;
            }

            // Without a listener, they return to state 0 only when nothing is queued; otherwise
            // the queued state follows.
            if (this.pendingFrame == -1) {
                this.setFrameState((byte)0, (byte)-1);
            }
        }

        // A queued state that starts an animation sets pendingFrame back to -1, so it runs only
        // once.
        if (this.pendingFrame >= 0) {
            this.setFrameState(this.pendingFrame, (byte)-1);
        }
    }

    public final void moveTo(Hero actor, Hero target) {
        try {
            int anchorX = -this.getPointX(2);
            int anchorY = -this.getPointY(2);
            // Places the sprite 60 pixels left of the target's x, at the actor's y, shifted by the
            // negated point 2.
            super.setPosition(target.posX + anchorX - 60, actor.posY + anchorY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
