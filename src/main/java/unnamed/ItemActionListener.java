/*
 * One callback through which ItemOptionsDialog and NameInputDialog report the pressed button.
 */
package unnamed;

/**
 * Receives the choice made in a dialog: the id of the pressed button and, for the name dialog, the
 * entered text.
 */
public interface ItemActionListener {

    void onItemAction(int actionType, String text);
}
