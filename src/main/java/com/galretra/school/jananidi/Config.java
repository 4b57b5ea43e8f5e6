package com.galretra.school.jananidi;

public class Config {

    //URL to our JSON data
    public static final String SERVER = "https://schoolportal.example/SchoolApp/apptest/";

    /**
     * Both parts are constants, so this path follows any change to SERVER.
     */
    public static final String DATA_URL = Config.SERVER + "gettingClass.php";


    //Tags used in the JSON String
    public static final String JSON_ARRAY = "Section";
    public static final String TAG_USERNAME = "class_title";
    public static final String TAG_NAME = "section";
}
