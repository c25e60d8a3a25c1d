/*
 * Callback that receives a single boolean on/off state through onToggle.
 */
package unnamed;

public interface OnToggleListener {
    void onToggle(boolean isOn);
}
