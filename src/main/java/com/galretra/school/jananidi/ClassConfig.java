package com.galretra.school.jananidi;

/**
 * Constant names and values for one endpoint; Clerksms reads only TAG_USERNAME from here.
 */
public class ClassConfig {

    //URL to our JSON data
    public static final String SERVER = "https://schoolportal.example/SchoolApp/json/";

    /**
     * Both parts are constants, so this path follows any change to SERVER.
     */
    public static final String DATA_URL = ClassConfig.SERVER + "newClassOnly.php";

    public static final String JSON_ARRAY = "Classes";

    //Tags used in the JSON String
    public static final String TAG_USERNAME = "class_title";


}
