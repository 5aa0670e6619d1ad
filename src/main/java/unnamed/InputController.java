/*
 * Keeps the player's pressed keys and turns them into movement, looking, turning and firing once
 * per frame. setKeyState records presses and releases. update reads them each frame and also moves
 * the player's running animation and flying grenade forward. Turning speeds up while a look or
 * turn key stays down. Steps start only when the current animation has finished, with a footstep
 * sound every third moving frame. Firing depends on the selected weapon's code and slot.
 */
package unnamed;

public final class InputController {

    private static InputController instance;

    // 0 fire, 1 to 4 movement directions, 5 look up, 6 look down, 7 turn left, 8 turn right
    private boolean[] keyStates;
    /**
     * Counts moving frames to pace the footstep sound.
     */
    private int stepFrames;
    /**
     * Used with weapon code 10 so that, while fire is held, shots happen only every other frame.
     */
    private boolean fireHeld;
    /**
     * Number of code-10 shots since fire was last pressed, which sets the size of the recoil kick.
     */
    private int recoilStep;

    private InputController() {
        this.keyStates = new boolean[9];
        this.stepFrames = 0;
        this.fireHeld = false;
        this.recoilStep = 0;
    }

    public static InputController getInstance() {
        if (instance == null) {
            instance = new InputController();
        }
        return instance;
    }

    public final void update() {
        Soldier player = Match.getInstance().player;
        if (keyStates[5] || keyStates[6]
                || keyStates[7] || keyStates[8]) {
        	// Counts the frames a look or turn key has been held, and any frame without one resets
        	// it.
        	player.turnFrames++;
        	
        } else {
        	player.turnFrames = 0;
        }
        
        // turning speeds up the longer a turn key is held
        float turnRate = Soldier.turnAcceleration * player.turnFrames;
        
        // For example, after 5 held frames the rate is 5 times turnAcceleration, until it reaches
        // the cap.
        if(turnRate >= Soldier.maxTurnRate) {
        	turnRate = Soldier.maxTurnRate;
        }
        
        if (player.isAnimationDone()) {
            // Forward/back and the two strafe directions are separate pairs, so one of each can
            // act in the same frame. Key 1 wins over 2, and 3 wins over 4.
            if (keyStates[1]) {
                moveIfFree(player, 1);
            } else if (keyStates[2]) {
                moveIfFree(player, 2);
            }
            if (keyStates[3]) {
                moveIfFree(player, 3);
            } else if (keyStates[4]) {
                moveIfFree(player, 4);
            }
            if (!keyStates[1] && !keyStates[2]
                    && !keyStates[3] && !keyStates[4]) {
                stepFrames = 0;
            }
        }

        if (keyStates[1] || keyStates[2]
                || keyStates[3] || keyStates[4]) {
            // The sound plays when the counter is 0, 3, 6 and so on: on the first moving frame and
            // every third frame after.
            if (MenuCanvas.getInstance().soundEnabled && stepFrames % 3 == 0) {
                SoundManager.getInstance().play(21);
            }
            stepFrames++;
        }

        // With all four held, the counter goes back to zero every frame, so the sound test passes
        // every frame.
        if (keyStates[1] && keyStates[2]
                && keyStates[3] && keyStates[4]) {
            stepFrames = 0;
        }

        int animState = player.animState;
        // states 1 to 4 are the movement animations
        if (!player.isAnimationDone()
                && (animState == 1 || animState == 2
                || animState == 3 || animState == 4)) {
            player.applyMoveStep();
        }

        player.advanceAnimation();

        player.grenade.update(MapManager.getInstance().world);

        if (keyStates[5]) {
            player.lookUp(turnRate);
        } else if (keyStates[6]) {
            player.lookDown(turnRate);
        }
        if (keyStates[7]) {
            player.turnLeft(turnRate);
        } else if (keyStates[8]) {
            player.turnRight(turnRate);
        }

        if (keyStates[0]) {
            int weaponId = player.arsenal.getSelectedWeapon().code;
            int weaponIndex = player.arsenal.selectedSlot;

            // setKeyState already sets fireHeld on the press, so the first frame fires. After a
            // code-10 shot, fireHeld is cleared, and the next frame with the key still down only
            // sets it again and returns. This gives shots on frames 1, 3, 5 and so on.
            if (weaponId == 10 && !fireHeld) {
                fireHeld = true;
                return;
            }

            // Releases the fire key, so these weapons fire once per press.
            if (weaponIndex == 2 || weaponIndex == 3 || weaponId == 11) {
                setKeyState(0, false);
            }

            if (player.arsenal.getSelectedAmmo() > 0) {
                if (weaponId == 10) {
                    // The kick grows by 0.1 per shot since the press: 0 for the first shot, 0.1
                    // for the second, 0.2 for the third. It goes left, right or up at random.
                    float jitter = 0.1f * (recoilStep);
                    switch (RandomSource.random.nextInt(3)) {
                        case 0:
                            player.turnLeft(jitter);
                            break;
                        case 1:
                            player.turnRight(jitter);
                            break;
                        case 2:
                            player.lookUp(jitter);
                            break;
                    }
                    recoilStep++;
                }

                if (MenuCanvas.getInstance().soundEnabled) {
                    if (weaponId == 10) {
                        SoundManager.getInstance().play(1);
                    } else if (weaponId == 11) {
                        SoundManager.getInstance().play(2);
                    } else if (weaponId == 20) {
                        SoundManager.getInstance().play(3);
                    }
                }

                player.fire();

                // Once fired, slot 3 is emptied and the selection moves to slot 2, and the HUD is
                // left as it is.
                if (weaponIndex == 3) {
                    player.arsenal.clearSlot(3);
                    player.arsenal.selectSlot(2);
                } else {
                    HudManager.getInstance().reset();
                    if (player.arsenal.getSelectedAmmo() == 0) {
                        HudManager.getInstance().showNotice(4, null);
                    }
                }

                if (weaponId == 10 && fireHeld) {
                    fireHeld = false;
                }
            }
        }
    }

    /**
     * Moves only when no model lies in the bounding sphere at the stepped position, and only along
     * the slid direction when that is not zero.
     */
    private static void moveIfFree(Soldier unit, int direction) {
        float[] step = unit.directionFor(direction);
        BoundingSphere sphere = unit.boundsAt(step);

        if (unit.findTargetModel(sphere) == null) {
            float[] slideDir = unit.slideAlong(step);
            if (slideDir[0] != 0.0f || slideDir[1] != 0.0f || slideDir[2] != 0.0f) {
                unit.move(direction, slideDir);
            }
        }
    }

    // key -1 sets every key at once
    public final void setKeyState(int key, boolean state) {
        if (key == -1) {
            for (int i = 0; i < keyStates.length; i++) {
                keyStates[i] = state;
            }
            return;
        }
        keyStates[key] = state;
        if (key == 0 && state) {
            fireHeld = true;
            recoilStep = 0;
        }
    }
}
