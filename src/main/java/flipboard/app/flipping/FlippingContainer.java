package flipboard.app.flipping;

/** A view that shows one of its pages at a time. */
public interface FlippingContainer {
    int getCurrentViewIndex();
}
