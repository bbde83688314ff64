/*
 * Marks the current thread as running a cloud sync update. run sets a ThreadLocal flag while the
 * function runs and removes it in finally, even when the function throws. isSyncUpdate returns
 * false when the flag is unset.
 */
package cn.lanvotor.elcube.docengine.cloud;

public class NkCloudDocEngineSyncHelper {

    private NkCloudDocEngineSyncHelper(){}

    private final static ThreadLocal<Boolean> noLock = new ThreadLocal<>();

    public static void run(NkCloudDocEngineSyncHelper.Function function) {
        try {
            noLock.set(true);
            function.apply();
        } finally {
            // A nested run also clears the flag for the rest of the outer call.
            noLock.remove();
        }
    }

    public static boolean isSyncUpdate() {
        return noLock.get() == null ? false : noLock.get();
    }

    @FunctionalInterface
    public interface Function {
        void apply();
    }
}
