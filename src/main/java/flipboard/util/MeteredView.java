package flipboard.util;

/** A view shown in place of metered content; it remembers how the user left it. */
public interface MeteredView {
    MeteringHelper.ViewType getViewType();

    void setExitPath(MeteringHelper.ExitPath exitPath);
}
