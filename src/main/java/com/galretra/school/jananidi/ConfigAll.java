package com.galretra.school.jananidi;

/**
 * Holds the same JSON keys as Config, without any server URL.
 */
public class ConfigAll {

    //Tags used in the JSON String
    public static final String JSON_ARRAY = "Section";

    public static final String TAG_USERNAME = "class_title";
    public static final String TAG_NAME = "section";

}
