package i.love.lyric;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
