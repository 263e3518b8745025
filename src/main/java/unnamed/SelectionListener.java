package unnamed;

/**
 * Receives the taps on the vault list.
 */
public interface SelectionListener {

    /**
     * A long press started the selection mode.
     */
    void onSelectionStarted(int itemsCount, int position);

    /**
     * type is -1 when the selection mode ended, R.id.imgSeparatorSettings when the row's menu
     * icon was tapped, 0 when the row itself was tapped.
     */
    void onItemClicked(int type, int position);
}
