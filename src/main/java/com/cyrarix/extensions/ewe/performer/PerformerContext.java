package com.cyrarix.extensions.ewe.performer;

import java.util.HashMap;

/**
 * Named values handed to a {@link Performer}, e.g. "__caller__", "__input_data__", and written
 * back by it, e.g. "__errormessage__", "__exception__".
 */
public class PerformerContext extends HashMap<String, Object> {

}
