/*
 * Supplies one lazily created, shared SeqGentor through getInstance.
 */
package cn.nortavik.pub.itf;

/**
 * <pre>
 * 序列生成器
 * </pre>
 */
public class SeqGentorImpl implements SeqGentor {

    private static final long serialVersionUID = -8164005566289566984L;

    static SeqGentorImpl instance = null;
    static Object         lock     = new Object();

    SeqGentorImpl() {
    }

    /**
     * The second null test inside the lock stops threads that waited on it from creating a second
     * instance.
     */
    public static SeqGentor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SeqGentorImpl();
                }
            }
        }

        return instance;
    }

    @Override
    public String getNextVal(String sequenceName) {
        return "";
    }

}
