/*
 * Holds a response made of a numeric code, an error text, and a ReturnValue carrying a user name
 * and position.
 */
package com.eltelix.twolearnonedo.bean;

public class WorkDailySelfIndroctionBean {

    public  int  code;
    public  String  error;
    public ReturnValue returnValue;
    public class ReturnValue{
        public  String  UserName;
        public  String  Position;
    }
 }
