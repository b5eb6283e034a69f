package il.dallemex.doch1;

/**
 * The id is a literal and not an R reference, so it won't follow resource changes.
 */
public final class IconResources {
    // Raw resource id.
    public static final int iconResId = 2131165379;

}
