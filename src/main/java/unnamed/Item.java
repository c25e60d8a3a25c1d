/*
 * Presents a SkillNode under inventory names: every getter returns one inherited SkillNode value
 * unchanged, and the constructors and read pass straight to SkillNode's, so item category,
 * variant, level, price, icon and restores are the node's kind, progress, level limit, cost share,
 * extra, life and fight values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An inventory or equipment entry: the SkillNode of one item level, seen from the hero's grids.
 */
public class Item extends SkillNode {

    public Item(int id, int level, int count) {
        super(id, level, count);
    }

    Item(int level) {
        super(level);
    }

    Item(int level, int progress) {
        super(level, progress);
    }

    /**
     * The cast needs SkillNode.read to have built an Item; any other node type throws
     * ClassCastException here.
     */
    public static Item read(DataInputStream in) throws IOException {
        return (Item) SkillNode.read(in);
    }

    int getCategory() {
        return getKind();
    }

    int getVariant() {
        return getProgress();
    }

    int getRequiredLevel() {
        return getLevelLimit();
    }

    int getPrice() {
        return getCostShare();
    }

    int getIconIndex() {
        return getExtraValue();
    }

    int getHealthRestore() {
        return getLifeValue();
    }

    int getStaminaRestore() {
        return getFightValue();
    }
}
