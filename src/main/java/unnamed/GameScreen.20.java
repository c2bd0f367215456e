package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable
{
    protected char[][][] textLines;
    /**
     * Writes record "a" only when slot is at most 4 and activeFlag is set, otherwise returns
     * false. The field order here is the record format, so any reader must read the fields in
     * exactly this order.
     */
    public final boolean saveProgress(int slot) {
        boolean saved = false;
        if (slot <= 4 && this.activeFlag) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            try {
                // writeUTF throws if a string encodes to more than 65535 bytes or is null. The
                // catch below then turns that into a false result.
                out.writeUTF(new String(this.flavorText));
                out.writeUTF(new String(this.getDisplayText(false)));
                out.writeInt(this.exitTimer);
                out.writeUTF(this.firstName);
                out.writeUTF(this.levelSubtitle);
                out.writeInt(this.currentIndex);
                out.writeInt(this.bestTime);
                short[] ranks = this.altRanks;

                // The per-car loops assume altRanks and the other per-car arrays hold at least 18
                // entries; a shorter array throws and nothing is saved.
                for (int i = 0; i < 18; i++) {
                    out.writeShort(ranks[i]);
                }

                out.writeInt(this.bonusA);
                out.writeInt(this.bestScore);
                out.writeInt(this.lives);
                out.writeInt(this.maxScore);
                out.writeInt(this.bestStreak);
                out.writeInt(this.animTicks);
                out.writeInt(this.coinCount);
                out.writeInt(this.keyCount);
                out.writeInt(this.drawCount);
                // The entry count is written before the per-car pairs so they can be read back as
                // counted.
                out.writeInt(18);
                out.writeInt(budget);

                for (int i = 0; i < 18; i++) {
                    out.writeInt(this.bestTimesP2[i]);
                    out.writeInt(this.baseCosts[i]);
                }

                out.writeInt(bonusCount);

                for (int i = 0; i < this.boardTiles.length; i++) {
                    out.writeShort(this.boardTiles[i]);
                }

                out.writeInt(this.gridSize);

                for (int i = 0; i < 18; i++) {
                    // A null bonusTimers writes 18 zeros, keeping the record the same length.
                    out.writeInt(this.bonusTimers != null ? this.bonusTimers[i] : 0);
                }

                for (int i = 0; i < 18; i++) {
                    out.writeShort(this.carDamage[i]);
                    out.writeShort(this.carTyreWear[i]);
                }

                out.writeBoolean(this.finished2);

                for (int i = 0; i < 18; i++) {
                    for (int j = 0; j < 4; j++) {
                        out.writeInt(this.bossPaths[i][j]);
                    }
                }

                out.writeInt(elapsed);
                out.flush();
                // Returns whatever saveRecord reports; the buffer is only handed over after every
                // field was written.
                saved = this.saveRecord(buffer.toByteArray(), "a");
            } catch (Exception e) {
                // a failed write leaves nothing saved
                saved = false;
            } finally {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }

        return saved;
    }

    /**
     * Record "b" is written only once loaded is set; the four values must be read back in this
     * order.
     */
    public final boolean saveSettings(int slot) {
        boolean saved = false;
        if (this.loaded) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            try {
                out.writeBoolean(this.optionEnabled);
                out.writeInt(this.languageIndex);
                out.writeBoolean(this.autoPit);
                out.writeBoolean(this.cmdActive);
                out.flush();
                saved = this.saveRecord(buffer.toByteArray(), "b");
            } catch (Exception e) {
                // a failed write leaves nothing saved
                saved = false;
            } finally {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }

        return saved;
    }
    private short[] arrowCoords;
    private int angle;
    private int collisionState;
    private short[] bgmIds;
    private int[] keyTimers;
    private static short[] shortTable;
    private static int budget;
    public static Random random;
    public static Graphics graphics;
    public static int elapsed;
    public boolean optionEnabled;
    public boolean activeFlag;
    public boolean loaded;
    public int maxScore;
    public int lives;
    public int bestStreak;
    public int[] carDamage;
    public int[] carTyreWear;
    public int coinCount;
    public int keyCount;
    public int drawCount;
    public boolean autoPit;
    public short[] frameIds;
    public int cursorHeight;
    public int gridSize;
    public int cursorWidth;
    char[] flavorText;
    short[] boardTiles;
    int currentIndex;
    int bestTime;
    int bonusA;
    int bestScore;
    String firstName;
    String levelSubtitle;
    int animTicks;
    int exitTimer;
    static int bonusCount;
    int languageIndex;
    /**
     * Levels 0 to 17 map to a resource; any other level leaves resourceName null. If reading fails
     * partway, fields set before the failure keep their new values and the rest keep their old
     * ones.
     */
    public final void loadLevel(int level) {
        String resourceName;
        switch (level) {
            case 0:
                resourceName = "?20?";
                break;
            case 1:
                resourceName = "?21?";
                break;
            case 2:
                resourceName = "?22?";
                break;
            case 3:
                resourceName = "?23?";
                break;
            case 4:
                resourceName = "?24?";
                break;
            case 5:
                resourceName = "?25?";
                break;
            case 6:
                resourceName = "?26?";
                break;
            case 7:
                resourceName = "?27?";
                break;
            case 8:
                resourceName = "?28?";
                break;
            case 9:
                resourceName = "?29?";
                break;
            case 10:
                resourceName = "?210?";
                break;
            case 11:
                resourceName = "?211?";
                break;
            case 12:
                resourceName = "?212?";
                break;
            case 13:
                resourceName = "?213?";
                break;
            case 14:
                resourceName = "?214?";
                break;
            case 15:
                resourceName = "?215?";
                break;
            case 16:
                resourceName = "?216?";
                break;
            case 17:
                resourceName = "?217?";
                break;
            default:
                resourceName = null;
        }

        DataInputStream in = null;
        try {
            in = openStream(resourceName);
            this.cursorWidth = in.readShort();
            this.cursorHeight = in.readShort();
            this.arrowCoords = new short[4];
            this.arrowCoords[0] = in.readShort();
            this.arrowCoords[1] = in.readShort();
            this.arrowCoords[2] = in.readShort();
            this.arrowCoords[3] = in.readShort();
            // The stored count is one less than the number of points, and each point takes three
            // slots. For example, a count of 3 gives 12 slots: three points are read and a fourth
            // closes the path.
            int pointValues = 3 * (in.readShort() + 1);
            // readByte is signed, so a count above 127 comes out negative and the array allocation
            // throws, which is caught below.
            byte sectionCount = in.readByte();
            this.bgmIds = new short[sectionCount + 1];
            int sectionSlots = sectionCount + 1;
            this.frameIds = new short[pointValues];
            int point = 0;
            this.keyTimers = new int[sectionSlots];

            for (; point < this.frameIds.length / 3 - 1; point++) {
                // Each point is stored as two bytes followed by a short.
                this.frameIds[point * 3] = in.readByte();
                this.frameIds[point * 3 + 1] = in.readByte();
                this.frameIds[point * 3 + 2] = in.readShort();
            }

            // the last point repeats the first one, closing the path
            this.frameIds[point * 3] = this.frameIds[0];
            this.frameIds[point * 3 + 1] = this.frameIds[1];
            this.frameIds[point * 3 + 2] = this.frameIds[2];

            // running start offsets of each section; keyTimers sums the third value of its points
            this.bgmIds[0] = 0;
            for (int i = 1; i < this.bgmIds.length; i++) {
                this.bgmIds[i] = (short) (in.readByte() + this.bgmIds[i - 1]);
                // For section sizes 2 and 3, bgmIds becomes 0, 2, 5. keyTimers[0] then sums points
                // 0 to 1, keyTimers[1] sums points 2 to 4, and the last slot stays 0.
                for (int j = this.bgmIds[i - 1]; j < this.bgmIds[i]; j++) {
                    this.keyTimers[i - 1] += this.frameIds[j * 3 + 2];
                }
            }
        } catch (Exception e) {
            // level data could not be read
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
    protected short[] altRanks;
    int[] bestTimesP2;
    int[] baseCosts;
    int[][] bossPaths;

    int[] bonusTimers;
    protected boolean finished2;
    protected boolean cmdActive;

}
