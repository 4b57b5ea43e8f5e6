package com.galretra.school.jananidi;

public class Configsect {

    //URL to our JSON data
    public static final String DATA_URL1 = "https://schoolportal.example/SchoolApp/apptest/gettingSection.php";


    //Tags used in the JSON String
    public static final String JSON_ARRAY1 = "classSection";

    /**
     * Shares the classSection array name with ConfigHead but reads class_title.
     */
    public static final String TAG_NAME = "class_title";
}
