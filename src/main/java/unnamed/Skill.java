package unnamed;

/**
 * One of the hero's skills: a StringTable row (/I2) with its level kept in state.
 */
public class Skill extends StringTable {

    public Skill(int index) {
        super(index);
    }

    int getType() {
        return getIndex();
    }

    void setType(int type) {
        setIndex(type);
    }

    void setLevel(int level) {
        setState(level);
    }

    int getBaseValue() {
        return getValue1();
    }

    int getLevelValue() {
        return getValue2();
    }

    int getCost() {
        return getValue3();
    }

    boolean isLearned() {
        return isPositive();
    }

    boolean isDisabled() {
        return hasValue4();
    }

    int getLevel() {
        return state;
    }
}
