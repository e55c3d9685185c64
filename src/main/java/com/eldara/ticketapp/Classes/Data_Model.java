/*
 * Keeps the login username, password, entity id and REST base URI as app-wide strings on the
 * Application object. Each starts empty and changes only through its setter or same-package code,
 * since the fields are package-private.
 */
package com.eldara.ticketapp.Classes;

import android.app.Application;

public class Data_Model extends Application{
    String user_n = "";
    String user_p = "";
    String entity_id = "";
    public String getRest_uri() {
        return rest_uri;
    }
    public void setRest_uri(String rest_uri) {
        this.rest_uri = rest_uri;
    }
    String rest_uri = "";

    /**
     * Only calls the superclass, so every field keeps its empty default until something sets it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    public String getUser_n() {
        return user_n;
    }

    public void setUser_n(String user_n) {
        this.user_n = user_n;
    }

    public String getUser_p() {
        return user_p;
    }

    public void setUser_p(String user_p) {
        this.user_p = user_p;
    }
    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }
}
