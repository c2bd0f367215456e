package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private static short[] shortData;
    private static boolean sharedFlag;
    private static int[] sharedInts;
    public static Random random;
    public static Graphics graphics;
    static int cameraHeight;
    private char[][] textLines;
    /** Signed radius of the curved part of each path; 0 means a straight path. */
    private int[] curveRadius;
    private int[] arcLength;
    private int[] speedFactor;
    private int exitAngle;
    int orderIndex;
    int distanceOffset;
    byte[] order;

    /**
     * Projects a point lying the given distance along the path of {@code index} into screen
     * coordinates; the world coordinates are stored too when {@code world} is not null.
     * 6433 is a quarter turn in 4.12 fixed point.
     */
    private void projectPoint(int[] screen, int[] world, int index, int distance, int lateral, int[] origin,
            int[] right, int[] up, int[] forward) {
        // Only the path currently selected by orderIndex is shifted back by distanceOffset.
        if (index == order[orderIndex]) {
            distance -= distanceOffset;
        }
        // Squared in 4.12 fixed point; the shift keeps the scale, so 8192 (2.0) gives 16384 (4.0).
        long heightFactor = (long) speedFactor[index] * speedFactor[index] >> 12;
        if (curveRadius[index] != 0) {
            int radius = curveRadius[index];
            int angle = FixedMath.div(distance, Math.abs(radius));
            int along = Math.abs(radius * FixedMath.sin(angle) >> 12);
            // The radius is signed, so subtracting the lateral offset moves the point toward or
            // away from the centre, depending on the turn direction.
            int innerRadius = radius - lateral;
            int forwardDist = Math.abs(innerRadius * FixedMath.sin(angle) >> 12);
            int sideDist = radius - FixedMath.mul(innerRadius, FixedMath.cos(angle));
            // Beyond a quarter turn the point keeps going sideways in a straight line
            if (angle > 6433) {
                along = Math.abs(radius * FixedMath.sin(6433) >> 12);
                forwardDist = Math.abs(FixedMath.mul(innerRadius, FixedMath.sin(6433)));
                sideDist = radius - FixedMath.mul(innerRadius, FixedMath.cos(6433)) + (innerRadius * (angle - 6433) >> 12);
            }
            // Every acquired vector is released before either return, so the pool stays balanced
            // on both branches.
            int[] pos = FixedMath.acquire();
            FixedMath.scale(forward, forwardDist, pos);
            int[] side = FixedMath.acquire();
            FixedMath.scale(right, sideDist, side);
            int height = heightAt(index, along, heightFactor);
            int[] lift = FixedMath.acquire();
            FixedMath.scale(up, height, lift);
            FixedMath.add(pos, lift, pos);
            FixedMath.release(lift);
            FixedMath.add(pos, side, pos);
            FixedMath.add(pos, origin, pos);
            if (world != null) {
                world[0] = pos[0];
                // Uses the same vertical shift as the screen projection, so world and screen
                // coordinates agree.
                world[1] = pos[1] + 16384 - cameraHeight;
                world[2] = pos[2];
            }
            screen[2] = pos[2];
            screen[0] = projectX(pos[0], pos[2]);
            screen[1] = projectY(pos[1] + 16384 - cameraHeight, pos[2]);
            FixedMath.release(side);
            FixedMath.release(pos);
            return;
        }
        int[] pos = FixedMath.acquire();
        FixedMath.scale(forward, distance, pos);
        int height = heightAt(index, distance, heightFactor);
        int[] lift = FixedMath.acquire();
        FixedMath.scale(up, height, lift);
        FixedMath.add(pos, lift, pos);
        FixedMath.release(lift);
        FixedMath.add(pos, origin, pos);
        // Lateral shift perpendicular to the forward direction in the ground plane
        int dx = forward[2] * lateral >> 12;
        pos[2] = (-forward[0] * lateral >> 12) + pos[2];
        if (world != null) {
            world[0] = pos[0] + dx;
            world[1] = pos[1] + 16384 - cameraHeight;
            world[2] = pos[2];
        }
        screen[0] = projectX(pos[0] + dx, pos[2]);
        screen[1] = projectY(pos[1] + 16384 - cameraHeight, pos[2]);
        screen[2] = pos[2];
        FixedMath.release(pos);
    }

    /**
     * Computes into {@code result} the point reached on the path of {@code index}; on a curved
     * path whose end has been passed, the point is moved onto the circle instead.
     */
    private void computePathPoint(int index, int[] origin, int[] side, int[] up, int[] forward, int[] position,
            int time, int speed, int drift, int accel, long heightFactor, int[] result) {
        int distance = travelDistance(index, time, speed, accel, false);
        int[] forwardVec = FixedMath.vector(0, 0, 0);
        FixedMath.scale(forward, distance, forwardVec);
        int[] forwardPart = forwardVec;
        int sideDist = sideOffset(index, distance, drift);
        int[] sidePart = FixedMath.vector(0, 0, 0);
        FixedMath.scale(side, sideDist, sidePart);
        int height = heightAt(index, distance, heightFactor);
        int[] liftVec = FixedMath.vector(0, 0, 0);
        FixedMath.scale(up, height, liftVec);
        int[] liftPart = liftVec;
        FixedMath.add(forwardPart, sidePart, position);
        FixedMath.add(position, liftPart, position);
        FixedMath.add(origin, position, position);
        FixedMath.release(forwardPart);
        FixedMath.release(sidePart);
        FixedMath.release(liftPart);
        if (curveRadius[index] != 0) {
            // The centre lies curveRadius along the side vector from origin. The sign of the
            // radius picks the side.
            int centerZ = origin[2] + FixedMath.mul(side[2], curveRadius[index]);
            int centerX = origin[0] + FixedMath.mul(side[0], curveRadius[index]);
            int radius = Math.abs(curveRadius[index]);
            exitAngle = FixedMath.arcSin(FixedMath.div(origin[2] - centerZ, radius), false);
            // Taken when the centre's x lies between origin and position, meaning the straight
            // step has swept past it.
            if ((origin[0] >= centerX && centerX >= position[0] || origin[0] <= centerX && centerX <= position[0])
                    && (origin[2] >= centerZ || centerZ <= position[2])) {
                // Turn still left from the entry angle up to a quarter turn.
                int angleLeft = Math.abs(6433 - exitAngle);
                int totalAngle = FixedMath.div(arcLength[index], radius);
                result[2] = centerZ + Math.abs(curveRadius[index]);
                result[0] = centerX;
                result[1] = interpolate(origin[1], position[1], 0, angleLeft, totalAngle);
                return;
            }
        }
        // Straight paths, and curves not yet past the centre, keep the uncorrected position.
        FixedMath.copy(position, result);
    }
}
