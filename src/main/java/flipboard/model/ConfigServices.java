package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/** The contents of services.json. */
public class ConfigServices {
    public List<ConfigService> services = new ArrayList<>();
}
