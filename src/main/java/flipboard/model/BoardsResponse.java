package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/** The content server's answer about boards. */
public class BoardsResponse {
    public List<TocSection> results = new ArrayList<>();
}
