package flipboard.model;

import java.util.List;

/** First-launch settings; its sections are added for a new user. */
public class FirstLaunchConfig {
    public List<TocSection> TopicPickerDefaultSections;
}
