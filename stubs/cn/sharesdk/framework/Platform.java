package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's platform (a sign-in service, not served): it keeps the signed-in
 * user in its db and reports to its listener.
 */
public abstract class Platform {

    protected PlatformActionListener listener;
    private final PlatformDb db = new PlatformDb();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean clearDb) {
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    /**
     * Signs the user in if needed and answers through the listener.
     */
    public abstract void showUser(String account);
}
