package flipboard.model;

/** One request the app sent, as the request log keeps it. status is 0 when no response came. */
public class RequestLogEntry {
    public String url;
    public long startTimeUTC;
    public String method;
    public int status;
    public String requestBody;
    public String responseBody;
}
