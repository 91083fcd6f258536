/*
 * Serializable holder for a production and a feature-flagged MyQHealthStatus, read through getters
 * only; no setter or constructor assigns the fields, so they stay null unless deserialization
 * fills them.
 */
package com.veldetro.myq.features.firebase.firestore.outage;

import java.io.Serializable;

public class MyQStatus implements Serializable {

    private MyQHealthStatus Production;

    private MyQHealthStatus FeatureFlagged;


    //*********************************************************************
    //****************** Begin getters/checks for fields ******************
    //*********************************************************************
    public MyQHealthStatus getFeatureFlagged() { return FeatureFlagged; }
    public MyQHealthStatus getProduction() { return Production; }

}
