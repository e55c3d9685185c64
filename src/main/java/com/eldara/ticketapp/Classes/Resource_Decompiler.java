/*
 * Groups shared string constants: storage and cache key names, plus default login username,
 * password, REST base URI and entity id.
 */
package com.eldara.ticketapp.Classes;

public class Resource_Decompiler {

    /**
     * The fields are static but not final, so any code can reassign them. The entity id is kept as
     * a string to match the string entity id stored elsewhere.
     */
    public static String
            Request_URI_DB = "uri",
            Request_DB = "scanner_db",
            Request_CDB = "is_createdb",
            Request_Audio = "is_enable",
            Request_TDB = "user_db",
            Request_TDB_Cache = "user_cache",
            Request_DB_Date = "cache_date",
            Request_IS_Date = "is_date",
            Request_Pref = "scanner",
            Request_Username = "scanner",
            Request_Password = "YOUR_API_SECRET",
            Request_URI_API_REST = "http://203.0.113.10/app/wp-json/api/v1/",
            Request_Username_DB = "username",
            Request_Password_DB = "password",
            Request_Entity_ID = "6",
            Request_Entity_ID_DB = "entity_id";

}
