package unnamed;

/**
 * One of the hero's skills: a StringTable row (/I2) with its level kept in state.
 */
public class Skill extends StringTable {

    public Skill(int index) {
        super(index);
    }

    /**
     * The level is the inherited state field, so setState on a skill sets its level.
     */
    int getLevel() {
        return state;
    }
}
