package unnamed;

public interface CancelCallback {

    /**
     * @param killed true when a running command was stopped
     */
    void onCancelled(boolean killed);
}
