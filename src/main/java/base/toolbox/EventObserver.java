package base.toolbox;

/** Told of a sender's messages, e.g. a Section's load progress. */
public interface EventObserver<S, M, A> {
    void onEvent(S sender, M message, A arg);
}
