/*
 * Holds one equippable entry as a level index plus a count and an upgrade progress, and draws its
 * name and stats on a canvas and writes it to or reads it from four bytes. Every stat, name, cost
 * and kind comes from static tables that loadTables fills from DataStore, so loadTables must run
 * before any getter or draw method, or those arrays are still null. drawAll shows this entry's own
 * bonuses, and drawDiff shows the gain or loss against another entry. Both fill at most four
 * screen slots and share Screen.textBuffer, which each draw step resets before building its text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * Each getter reads its table at index level, so level must be below every table's length; the
 * entry itself stores no stat values.
 */
public class SkillNode {

    /**
     * Row index into every static table; it also acts as the key searched for in row 0 of
     * upgradeTables and valueTables.
     */
    public int level;
    /**
     * Only drawn, next to the icon, when the kind is 4; it is written and read as a single byte.
     */
    public int count;
    /**
     * Upgrade step, set to 15 by a max upgrade; when above 0 it selects a row of valueTables for
     * kind 1 and kind 3, and it is shown as "+n" after the name.
     */
    private int progress;
    /**
     * Four name positions, one per slot, laid out in two columns (x 13 and 97) and two rows (y 150
     * and 165); slot 0 is top left and slot 3 is bottom right.
     */
    public static final short[][] iconPositions;
    /**
     * Number positions for the same four slots, each 25 pixels right of and 3 pixels below its
     * name, e.g. slot 0 at (13,150) puts its number at (38,153).
     */
    public static final short[][] labelPositions;
    /**
     * Ten stat names; the index matches the fixed stat order used by drawAll and drawDiff, from
     * attack at 0 to fight at 9.
     */
    static final String[] statNames;
    /**
     * This array and the ones below are filled by loadTables in the order they are declared, each
     * indexed by level.
     */
    static String[] levelNames;
    static int[] levelLimits;
    static int[] costs;
    static int[] attackValues;
    static int[] defenseValues;
    static int[] critValues;
    static int[] dodgeValues;
    static int[] lifestealValues;
    static int[] stunValues;
    static int[] regenValues;
    static int[] boneValues;
    static int[] lifeValues;
    static int[] fightValues;
    static int[] flags;
    static int[] kindValues;
    static int[] extraValues;
    /**
     * Row 0 lists level keys; row p+1 holds the value for the next step taken from progress p,
     * read by getNextValue.
     */
    static Vector upgradeTables;
    /**
     * Row 0 lists level keys; row p holds the value at progress p, read by lookupValue.
     */
    static Vector valueTables;

    public SkillNode(int id, int level, int count) {
        // The count defaults to 1. This constructor then overwrites it with the given count.
        this.count = 1;
        this.level = level;
        this.count = count;
    }

    SkillNode(int level) {
        // The count defaults to 1 for nodes built from a level alone.
        this.count = 1;
        setLevel(level);
    }

    /**
     * progress is stored as given, with no bound checked against 15 or getMaxProgress.
     */
    SkillNode(int level, int progress) {
        this.count = 1;
        setLevel(level);
        setProgress(progress);
    }

    /**
     * Draws one stat difference: the name, then the signed number, then an arrow frame of image 24
     * picked by sign (0 for a rise, 2 for no change, 1 for a drop).
     */
    public void drawSlot(int value, CanvasGraphics canvas, int slot, int nameIndex) {
        // the change arrow sits right after the number, so shift it by the digit count
        int offset = 6 + Util.digitCount(value) * 7;
        // digitCount is given the magnitude so the minus sign is not counted: for -12 the offset
        // is 6 + 2 * 7 = 20, the same as for 12.
        if (value < 0) {
            offset = 6 + Util.digitCount(-value) * 7;
        }
        Screen.resetText();
        if (value > 0) {
            Screen.textBuffer.append("+");
            canvas.drawImageFrame(Screen.images[24], 3, 0, false, false, labelPositions[slot][0] + offset, labelPositions[slot][1] - 1, 0);
        } else if (value == 0) {
            // A zero change is also shown with a leading "+", as "+0"; negative values get their
            // "-" from append(int).
            Screen.textBuffer.append("+");
            canvas.drawImageFrame(Screen.images[24], 3, 2, false, false, labelPositions[slot][0] + offset, labelPositions[slot][1] - 1, 0);
        } else {
            canvas.drawImageFrame(Screen.images[24], 3, 1, false, false, labelPositions[slot][0] + offset, labelPositions[slot][1] - 1, 0);
        }
        Screen.textBuffer.append(value);
        canvas.drawString(statNames[nameIndex], iconPositions[slot][0], iconPositions[slot][1], 0);
        canvas.drawImageString(Screen.images[10], Screen.textBuffer.toString(), Screen.digitMetrics, labelPositions[slot][0], labelPositions[slot][1], 20);
    }

    /**
     * The number always gets a "+" prefix; for kind 4 a glyph (frame 14 of image 10) follows it at
     * x = label x + text length * digitMetrics[2], e.g. "+25" puts it 3 glyph widths right.
     */
    public void drawBonus(int value, CanvasGraphics canvas, int nameIndex, int slot) {
        Screen.resetText();
        Screen.textBuffer.append("+");
        Screen.textBuffer.append(value);
        canvas.drawString(statNames[nameIndex], iconPositions[slot][0], iconPositions[slot][1], 0);
        canvas.drawImageString(Screen.images[10], Screen.textBuffer.toString(), Screen.digitMetrics, labelPositions[slot][0], labelPositions[slot][1], 20);
        if (getKind() == 4) {
            canvas.drawImageFrame(Screen.images[10], 15, 14, false, false, labelPositions[slot][0] + Screen.textBuffer.toString().length() * Screen.digitMetrics[2], labelPositions[slot][1], 20);
        }
    }

    public void drawBase(CanvasGraphics canvas) {
        // getDefault returns -1 here and is passed as the colour argument.
        canvas.drawColoredString(getName(), 13, 134, 0, getDefault());
        if (progress > 0) {
            Screen.resetText();
            Screen.textBuffer.append("+");
            Screen.textBuffer.append(progress);
            // The "+progress" suffix starts right after the name, at name length * charWidth, and
            // 3 pixels lower than the name, matching the label offset used in the stat slots.
            canvas.drawImageString(Screen.images[10], Screen.textBuffer.toString(), Screen.digitMetrics, 13 + getName().length() * Screen.charWidth, 137, 20);
        }
        // A level limit of 0 means none, so the label and its number are only drawn when the table
        // gives a nonzero limit.
        if (getLevelLimit() != 0) {
            int labelX = 95;
            int labelY = 134;
            canvas.drawString("\u7b49\u7ea7\u9650\u5b9a", labelX, labelY, 0);
            canvas.drawImageString(Screen.images[10], String.valueOf(getLevelLimit()), Screen.digitMetrics, labelX + 50, labelY + 3, 20);
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return levelNames[level];
    }

    public int getDefault() {
        return -1;
    }

    public int getCost() {
        return costs[level];
    }

    int getCostShare() {
        // Integer division rounds down, e.g. a cost of 10 gives 2 and a cost of 3 gives 0.
        return getCost() / 4;
    }

    /**
     * Lists stats that are nonzero in a fixed order. column is the stat name index and slot is
     * the position, which stops at 4 because only four icon/label positions exist. Stats after
     * the fourth nonzero one are not drawn.
     */
    public void drawAll(CanvasGraphics canvas) {
        drawBase(canvas);
        int slot = 0;
        int column = 0;
        int attack;
        if ((attack = getAttackValue()) != 0) {
            drawBonus(attack, canvas, column, slot);
            if (++slot == 4) {
                return;
            }
        }
        // column advances even when a stat is skipped, so each stat keeps its fixed name index
        // while slot counts only the stats drawn.
        ++column;
        int defense;
        if ((defense = getDefenseValue()) != 0) {
            drawBonus(defense, canvas, column, slot);
            if (++slot == 4) {
                return;
            }
        }
        ++column;
        int crit;
        if ((crit = getCritValue()) != 0) {
            drawBonus(crit, canvas, column, slot);
            if (++slot == 4) {
                return;
            }
        }
        ++column;
        int dodge;
        if ((dodge = getDodgeValue()) != 0) {
            drawBonus(dodge, canvas, column, slot);
            if (++slot == 4) {
                return;
            }
        }
        ++column;
        int lifesteal;
        if ((lifesteal = getLifestealValue()) != 0) {
            drawBonus(lifesteal, canvas, column, slot);
            if (++slot == 4) {
                return;
            }
        }
        ++column;
        int stun;
        if ((stun = getStunValue()) != 0) {
            drawBonus(stun, canvas, column, slot);
            if (++slot == 4) {
                return;
            }
        }
        ++column;
        int regen;
        if ((regen = getRegenValue()) != 0) {
            drawBonus(regen, canvas, column, slot);
            if (++slot == 4) {
                return;
            }
        }
        ++column;
        int bone;
        if ((bone = getBoneValue()) != 0) {
            drawBonus(bone, canvas, column, slot);
            if (++slot == 4) {
                return;
            }
        }
        ++column;
        int life;
        if ((life = getLifeValue()) != 0) {
            drawBonus(life, canvas, column, slot);
            if (++slot == 4) {
                return;
            }
        }
        ++column;
        int fight;
        if ((fight = getFightValue()) != 0) {
            drawBonus(fight, canvas, column, slot);
            if (++slot == 4) {
                return;
            }
        }
    }

    /**
     * Draws the other entry's header, then for each stat that is nonzero in either entry, other
     * minus this; e.g. this attack 5 and other 8 shows +3, and this 4 against other 0 shows -4.
     */
    public void drawDiff(CanvasGraphics canvas, SkillNode other) {
        other.drawBase(canvas);
        int slot = 0;
        if (other.getAttackValue() != 0 || getAttackValue() != 0) {
            drawSlot(other.getAttackValue() - getAttackValue(), canvas, slot, 0);
            if (++slot == 4) {
                return;
            }
        }
        if (other.getDefenseValue() != 0 || getDefenseValue() != 0) {
            drawSlot(other.getDefenseValue() - getDefenseValue(), canvas, slot, 1);
            if (++slot == 4) {
                return;
            }
        }
        if (other.getCritValue() != 0 || getCritValue() != 0) {
            drawSlot(other.getCritValue() - getCritValue(), canvas, slot, 2);
            if (++slot == 4) {
                return;
            }
        }
        if (other.getDodgeValue() != 0 || getDodgeValue() != 0) {
            drawSlot(other.getDodgeValue() - getDodgeValue(), canvas, slot, 3);
            if (++slot == 4) {
                return;
            }
        }
        if (other.getLifestealValue() != 0 || getLifestealValue() != 0) {
            drawSlot(other.getLifestealValue() - getLifestealValue(), canvas, slot, 4);
            if (++slot == 4) {
                return;
            }
        }
        if (other.getStunValue() != 0 || getStunValue() != 0) {
            drawSlot(other.getStunValue() - getStunValue(), canvas, slot, 5);
            if (++slot == 4) {
                return;
            }
        }
        if (other.getRegenValue() != 0 || getRegenValue() != 0) {
            drawSlot(other.getRegenValue() - getRegenValue(), canvas, slot, 6);
            if (++slot == 4) {
                return;
            }
        }
        if (other.getBoneValue() != 0 || getBoneValue() != 0) {
            drawSlot(other.getBoneValue() - getBoneValue(), canvas, slot, 7);
            if (++slot == 4) {
                return;
            }
        }
        if (other.getLifeValue() != 0 || getLifeValue() != 0) {
            drawSlot(other.getLifeValue() - getLifeValue(), canvas, slot, 8);
            if (++slot == 4) {
                return;
            }
        }
        if (other.getFightValue() != 0 || getFightValue() != 0) {
            drawSlot(other.getFightValue() - getFightValue(), canvas, slot, 9);
            if (++slot == 4) {
                return;
            }
        }
    }

    /**
     * Fills the tables from DataStore; loading failures are printed, not rethrown.
     */
    static void loadTables() {
        Vector vector = null;
        int index = 0;
        try {
            vector = DataStore.loadSkillTables();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the tables come in a fixed order
        SkillNode.levelNames = (String[])vector.elementAt(index++);
        SkillNode.levelLimits = (int[])vector.elementAt(index++);
        SkillNode.costs = (int[])vector.elementAt(index++);
        SkillNode.attackValues = (int[])vector.elementAt(index++);
        SkillNode.defenseValues = (int[])vector.elementAt(index++);
        SkillNode.critValues = (int[])vector.elementAt(index++);
        SkillNode.dodgeValues = (int[])vector.elementAt(index++);
        SkillNode.lifestealValues = (int[])vector.elementAt(index++);
        SkillNode.stunValues = (int[])vector.elementAt(index++);
        SkillNode.regenValues = (int[])vector.elementAt(index++);
        SkillNode.boneValues = (int[])vector.elementAt(index++);
        SkillNode.lifeValues = (int[])vector.elementAt(index++);
        SkillNode.fightValues = (int[])vector.elementAt(index++);
        SkillNode.flags = (int[])vector.elementAt(index++);
        SkillNode.kindValues = (int[])vector.elementAt(index++);
        SkillNode.extraValues = (int[])vector.elementAt(index++);
        try {
            // On failure these two vectors keep their previous value, which is null on the first
            // load.
            SkillNode.upgradeTables = DataStore.loadUpgradeTables();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SkillNode.valueTables = DataStore.loadValueTables();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int getRegenValue() {
        return SkillNode.regenValues[level];
    }

    int getBoneValue() {
        return SkillNode.boneValues[level];
    }

    int getLifeValue() {
        return SkillNode.lifeValues[level];
    }

    int getFightValue() {
        return SkillNode.fightValues[level];
    }

    int getAttackValue() {
        // For kind 3 with some progress, attack comes from valueTables at this level and progress
        // instead of attackValues.
        if (getKind() == 3 && progress > 0) {
            return lookupValue();
        }
        return SkillNode.attackValues[level];
    }

    int getDefenseValue() {
        // Kind 1 does the same for defense; all other stats always come straight from their
        // tables.
        if (getKind() == 1 && progress > 0) {
            return lookupValue();
        }
        return SkillNode.defenseValues[level];
    }

    int getCritValue() {
        return SkillNode.critValues[level];
    }

    int getDodgeValue() {
        return SkillNode.dodgeValues[level];
    }

    int getLifestealValue() {
        return SkillNode.lifestealValues[level];
    }

    int getStunValue() {
        return SkillNode.stunValues[level];
    }

    int getKind() {
        return SkillNode.kindValues[level];
    }

    int getLevelLimit() {
        return SkillNode.levelLimits[level];
    }

    int getExtraValue() {
        return SkillNode.extraValues[level];
    }

    public void drawIcon(CanvasGraphics canvas, int x, int y) {
        int level = getLevel();
        // The frame index is the level, so image 17 needs one frame per level.
        canvas.drawImageFrame(Screen.images[17], 52, level, false, false, x, y, 0);
        int size = 19;
        // Only kind 4 shows its count, placed near the icon's lower right corner. It is not shown
        // when screenMode is 5.
        if (getKind() == 4 && Screen.screenMode != 5) {
            canvas.drawImageString(Screen.images[10], String.valueOf(count), Screen.digitMetrics, x + size - 1, y + size - 2, 40);
        }
    }

    public void write(DataOutput out) {
        try {
            // Four bytes in this order: kind, level, count, progress. read consumes them in the
            // same order, so both methods must change together. writeByte keeps only the low 8
            // bits, and readByte returns them signed, so values above 127 come back negative.
            out.writeByte(getKind());
            out.writeByte(level);
            out.writeByte(count);
            out.writeByte(progress);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the four bytes in the order write produced them and builds an Item, a subclass of
     * SkillNode, from them.
     */
    public static SkillNode read(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        byte level = in.readByte();
        byte count = in.readByte();
        byte progress = in.readByte();
        SkillNode node = new Item(kind, level, count);
        // applyProgress keeps progress at 0 when the kind of the new node's level is 4.
        node.applyProgress(progress);
        return node;
    }

    int getMaxProgress() {
        return 100;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * A max upgrade jumps straight to 15; a single step adds 1 with no upper check, so only
     * exactly 15 counts as maxed.
     */
    public void upgrade(boolean max) {
        if (max) {
            progress = 15;
        } else {
            ++progress;
        }
    }

    /**
     * Kind 4 entries never take a progress value through this path.
     */
    public void applyProgress(int progress) {
        if (getKind() != 4) {
            setProgress(progress);
        }
    }

    boolean isMaxed() {
        return progress == 15;
    }

    static void setFlag(int index) {
        // Sets the shared flag for that index in all entries; the index is not bounds-checked.
        SkillNode.flags[index] = 1;
    }

    static void clearFlag(int index) {
        SkillNode.flags[index] = 0;
    }

    // row 0 holds the level keys, the following rows hold the values per progress step
    private int lookupValue() {
        int[] keys = (int[])SkillNode.valueTables.elementAt(0);
        int index = 0;
        for (int pos = 0; pos < keys.length; ++pos) {
            if (keys[pos] == level) {
                index = pos;
                break;
            }
        }
        return ((int[])SkillNode.valueTables.elementAt(getProgress()))[index];
    }

    public int getNextValue() {
        // A maxed entry returns 0 without reading a table, so no row after 15 is ever needed.
        if (isMaxed()) {
            return 0;
        }
        int[] keys = (int[])SkillNode.upgradeTables.elementAt(0);
        int index = 0;
        for (int pos = 0; pos < keys.length; ++pos) {
            if (keys[pos] == level) {
                index = pos;
                break;
            }
        }
        // Reads the row one past the current progress, e.g. progress 4 reads row 5.
        return ((int[])SkillNode.upgradeTables.elementAt(getProgress() + 1))[index];
    }

    static {
        // Fixed screen layout for the four stat slots and the ten stat names, set once when the
        // class loads.
        iconPositions = new short[][] { { 13, 150 }, { 13, 165 }, { 97, 150 }, { 97, 165 } };
        labelPositions = new short[][] { { 38, 153 }, { 38, 168 }, { 122, 153 }, { 122, 168 } };
        statNames = new String[] { "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb", "\u95ea\u907f", "\u5438\u8840", "\u51fb\u6655", "\u56de\u6c14", "\u6839\u9aa8", "\u751f\u547d", "\u6597\u6c14" };
    }
}
