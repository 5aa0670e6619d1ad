/*
 * Drives every type-2 soldier once per frame as a shared singleton, and does nothing while the
 * game is in phase 1. When a unit's animation has finished and it is alive, a roll of 0 to 3 picks
 * its next action. Flags set when its health changes or its shot hits take priority over the
 * normal roll. turnToward aims at the player on flat ground and fires, turnRandomly turns a random
 * amount, and wander walks forward or turns away from something in the way. After choosing, the
 * unit's running move step and animation are moved forward, as done for the player.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class UnitAiController {

    private static UnitAiController instance;

    private UnitAiController() {
    }

    public static UnitAiController getInstance() {
        if (instance == null) {
            instance = new UnitAiController();
        }
        return instance;
    }

    public final void updateUnits() {
        if (GameLoop.getInstance().phase == 1) {
            return;
        }
        Hashtable units = Match.getInstance().soldiers;
        Enumeration keys = units.keys();
        while (keys.hasMoreElements()) {
            Soldier unit = (Soldier) units.get(keys.nextElement());
            if (unit.type == 2) {
                this.updateUnit(unit);
            }
        }
    }

    /**
     * A dead unit returns at once when its animation is done, so its animation is no longer moved
     * forward. Branches that aim or fire return early, which skips this frame's animation step.
     */
    private void updateUnit(Soldier unit) {
        if (unit.isAnimationDone()) {
            if (unit.health <= 0) {
                return;
            }
            int roll = RandomSource.random.nextInt(4);

            // After a health change, roll 0 wanders. Rolls 1 to 3 aim and fire during phase 2, and
            // each roll gives a different aim offset.
            if (unit.healthChanged) {
                unit.healthChanged = false;
                if (roll == 0) {
                    wander(unit);
                } else if (GameLoop.getInstance().phase == 2) {
                    turnToward(unit, roll);
                    return;
                }
            } else if (unit.shotHit) {
                unit.shotHit = false;
                if (GameLoop.getInstance().phase == 2) {
                    // After a hit during phase 2, the unit fires again on rolls 0 or 2, so half
                    // the time. It returns either way.
                    if (roll == 0 || roll == 2) {
                        unit.fire();
                    }
                    return;
                }
            } else if (roll == 0) {
                // Aims with mode 0 only when the player is in clear view during phase 2. Otherwise
                // it does nothing this frame.
                boolean canSee = unit.hasClearLineTo(Match.getInstance().player);
                if (canSee && GameLoop.getInstance().phase == 2) {
                    turnToward(unit, roll);
                    return;
                }
            } else if (roll == 1) {
                turnRandomly(unit);
            } else {
                wander(unit);
            }
        }
        int animState = unit.animState;
        // states 1 to 4 are the movement animations
        if (!unit.isAnimationDone()
                && (animState == 1 || animState == 2
                || animState == 3 || animState == 4)) {
            unit.applyMoveStep();
        }

        unit.advanceAnimation();
    }

    /**
     * Flattens the vector to the player onto the horizontal plane. The turn angle is the arccos of
     * the normalized dot product with the unit's forward direction; for example, a player straight
     * to the side gives cos 0 and so 90 degrees. Mode 1 adds 0.2 degrees and looks up 0.1, mode 2
     * takes off 0.2 and looks down 0.3, and other modes add nothing and look down 0.3. It then
     * plays the weapon's sound and fires.
     */
    private static boolean turnToward(Soldier unit, int mode) {
        Soldier player = Match.getInstance().player;

        float[] unitPos = new float[3];
        unit.model.getTranslation(unitPos);
        float[] playerPos = new float[3];
        player.model.getTranslation(playerPos);

        float[] toPlayer = {
                playerPos[0] - unitPos[0],
                0.0f,
                playerPos[2] - unitPos[2]
        };

        float[] forward = unit.directionFor(1);
        float offset = 0.0f;

        double cosAngle = VectorMath.dot(forward, toPlayer) / (Math.sqrt(forward[0] * forward[0] + forward[1] * forward[1] + forward[2] * forward[2])
                * Math.sqrt(toPlayer[0] * toPlayer[0] + toPlayer[1] * toPlayer[1] + toPlayer[2] * toPlayer[2]));
        float angleDeg = (float) Math.toDegrees((float) MathUtil.arcCos(cosAngle));

        float[] cross = VectorMath.cross(forward, toPlayer);

        if (mode == 1) {
            offset = 0.2f;
        } else if (mode == 2) {
            offset = -0.2f;
        }

        // the sign of the cross product tells which side the player is on
        if (cross[1] < 0.0f) {
            unit.turnRight(angleDeg + offset);
        } else {
            unit.turnLeft(angleDeg + offset);
        }

        if (mode == 1) {
            unit.lookUp(0.1f);
        } else {
            unit.lookDown(0.3f);
        }

        if (MenuCanvas.getInstance().soundEnabled) {
            int weaponId = unit.arsenal.getSelectedWeapon().code;
            if (weaponId == 10) {
                SoundManager.getInstance().play(1);
            } else if (weaponId == 11) {
                SoundManager.getInstance().play(2);
            } else if (weaponId == 20) {
                SoundManager.getInstance().play(3);
            }
        }

        unit.fire();
        return true;
    }

    /**
     * The roll picks both the side and the size of the turn. For example, 12 turns left 12, 7
     * turns right 7, and 0 does not turn.
     */
    private static void turnRandomly(Soldier unit) {
        int roll = RandomSource.random.nextInt(25);
        if (roll % 2 == 0) {
            unit.turnLeft(roll);
        } else {
            unit.turnRight(roll);
        }
    }

    private static void wander(Soldier unit) {
        float[] heading = unit.directionFor(1);
        BoundingSphere sphere = unit.boundsAt(heading);
        float[] adjusted = unit.slideAlong(heading);

        // Counts as blocked when a model lies in the sphere ahead or when the slide changes the
        // heading. Then the unit turns 70 degrees to a random side instead of moving.
        if (unit.findTargetModel(sphere) != null
                || adjusted[0] != heading[0] || adjusted[1] != heading[1] || adjusted[2] != heading[2]) {
            if (RandomSource.random.nextInt(2) == 0) {
                unit.turnLeft(70.0F);
            } else {
                unit.turnRight(70.0F);
            }
        } else {
            unit.move(1, adjusted);
        }
    }
}
