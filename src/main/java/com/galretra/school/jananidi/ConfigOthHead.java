package com.galretra.school.jananidi;

public class ConfigOthHead {

    //URL to our JSON data
    public static final String URL = "https://schoolportal.example/SchoolApp/apptest/otherFeeHeadGet.php";


    //Tags used in the JSON String
    public static final String JSON_ARRAY = "feeHead";

    /**
     * Field name read from each object in the feeHead array.
     */
    public static final String TAG_NAME = "head";
}
