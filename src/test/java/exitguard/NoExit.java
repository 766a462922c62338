package exitguard;

import java.security.Permission;

/** Blocks System.exit while installed, so a test can go on after the app asks to end the process. */
@SuppressWarnings("removal")
public class NoExit extends SecurityManager {
    public static class ExitBlocked extends SecurityException {
        ExitBlocked() {
            super("System.exit blocked");
        }
    }

    @Override
    public void checkExit(int status) {
        throw new ExitBlocked();
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
