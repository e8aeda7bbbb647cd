package flipboard.app.flipping;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** Flip events of all flip views. */
public class FlipEventBus {
    public enum Type { FLIP_WILL_COMPLETE, FLIP_FINISHED, FLIPS_IDLE, OVERFLIP }

    public static class Event {
        public final Object source;
        public final Type type;
        public final FlipPage page;

        public Event(Object source, Type type, FlipPage page) {
            this.source = source;
            this.type = type;
            this.page = page;
        }
    }

    private static final Subject<Event> subject = PublishSubject.<Event>create().toSerialized();

    public static Observable<Event> events() {
        return subject;
    }

    public static void post(Event event) {
        subject.onNext(event);
    }
}
