/*
 * Turns byte progress into a whole percent for onPercent, and gives empty handlers for the
 * indeterminate, done and reset events.
 */
package unnamed;

public abstract class PercentProgressTarget<Z> extends ProgressTarget<String, Z> {

    public PercentProgressTarget(String key) {
        super(key);
    }

    @Override
    public void onProgressChanged(long bytesRead, long totalBytes) {
        // Integer division truncates, so 999 of 1000 bytes gives 99. ProgressTarget calls this
        // only when totalBytes is above 0 and below Long.MAX_VALUE.
        int percent = (int) (bytesRead * 100 / totalBytes);
        onPercent(percent);
    }

    public abstract void onPercent(int percent);

    @Override
    public void onIndeterminate() {
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onReset() {
    }
}
