package com.galretra.school.jananidi;

public class ConfigHead {

    //URL to our JSON data
    public static final String URL = "https://schoolportal.example/SchoolApp/apptest/feeHead.php";


    //Tags used in the JSON String
    public static final String JSON_ARRAY = "classSection";

   /**
    * Field name read from each object in the classSection array.
    */
   public static final String TAG_NAME = "fee_h";
}
